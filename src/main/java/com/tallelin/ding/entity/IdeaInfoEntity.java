/*
 * Gson target for an idea's detail: title, thumb and content, with getters only.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class IdeaInfoEntity extends BaseEntity {
	private String title;
	private String thumb;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getContent() {
		return content;
	}
}
