/*
 * Gson target for one page of collected items, with has_more as the server's flag for further
 * pages.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

import java.util.List;

public class CollectListEntity extends BaseEntity {
	private List<CollectEntity> list;
	private int has_more;

	public List<CollectEntity> getList() {
		return list;
	}

	public int getHas_more() {
		return has_more;
	}
}
