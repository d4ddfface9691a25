/*
 * Plain data holder for two counts, warning_count and hate_count, read and written through getters
 * and setters and printed by toString. It extends BaseEntity, and both counts start at zero.
 */
package com.tallelin.base.utils;

import com.tallelin.base.BaseEntity;

/**
 * 配置实体类
 *
 */
public class ConfigEntity extends BaseEntity {
	/** 警告帖子的提示次数 */
	private int warning_count;
	/** 讨厌帖子的提示次数 */
	private int hate_count;

	public ConfigEntity() {

	}

	public int getWarning_count() {
		return warning_count;
	}

	public void setWarning_count(int warning_count) {
		this.warning_count = warning_count;
	}

	public int getHate_count() {
		return hate_count;
	}

	public void setHate_count(int hate_count) {
		this.hate_count = hate_count;
	}

	@Override
	public String toString() {
		return "ConfigEntity [warning_count=" + warning_count + ", hate_count=" + hate_count + "]";
	}

}
