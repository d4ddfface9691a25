/*
 * Gson target for one idea, with its collected flag and an optional tip. id and is_collected have
 * setters, so code can change them after parsing. tip stays null when the answer lacks it.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class IdeaEntity extends BaseEntity {
	private int id;
	private String title;
	private String thumb;
	private int is_collected;
	private Tip tip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public int getIs_collected() {
		return is_collected;
	}

	public void setIs_collected(int is_collected) {
		this.is_collected = is_collected;
	}

	public Tip getTip() {
		return tip;
	}

	/** 提示语 */
	public static class Tip extends BaseEntity {
		private String text;

		public String getText() {
			return text;
		}
	}
}
