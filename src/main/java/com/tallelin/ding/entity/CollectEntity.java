/*
 * Gson target for one collected item: its id, title and thumb, read-only after parsing.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class CollectEntity extends BaseEntity {
	private int id;
	private String title;
	private String thumb;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}
}
