/*
 * Holds the single idea parsed from an idea info answer; CollectFragment reads it to fill its
 * popup.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class IdeaInfoListEntity extends BaseEntity {
	private IdeaInfoEntity idea;

	public IdeaInfoEntity getIdea() {
		return idea;
	}

	public void setIdea(IdeaInfoEntity idea) {
		this.idea = idea;
	}
}
