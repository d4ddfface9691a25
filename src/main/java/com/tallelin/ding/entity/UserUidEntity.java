/*
 * Gson target that holds a user's uid as a long.
 */
package com.tallelin.ding.entity;

import com.tallelin.base.BaseEntity;

public class UserUidEntity extends BaseEntity {
	private long uid;

	public long getUid() {
		return uid;
	}
}
