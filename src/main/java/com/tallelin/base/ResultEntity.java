/*
 * Wraps a server answer's status code; only the value zero counts as success.
 */
package com.tallelin.base;

/**
 * The envelope of every answer: {"error":0,"msg":"...","data":{...}}.
 */
public class ResultEntity extends BaseEntity {
	/** 0 is success; any other value is a refusal */
	private int error;

	public boolean isSuccess() {
		return error == 0;
	}
}
