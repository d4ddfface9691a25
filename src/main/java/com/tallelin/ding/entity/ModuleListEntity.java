/*
 * Holds the list of modules parsed from a module list answer, on top of the fields of BaseEntity.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

import java.util.List;

public class ModuleListEntity extends BaseEntity {
	private List<ModuleEntity> list;

	public List<ModuleEntity> getList() {
		return list;
	}

	public void setList(List<ModuleEntity> list) {
		this.list = list;
	}

}
