/*
 * Gson target for one module: an id and a title.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class ModuleEntity extends BaseEntity {
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
