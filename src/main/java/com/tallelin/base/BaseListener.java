package com.tallelin.base;

/**
 * Callbacks the base classes drive: loadData on retry, and initView and setData on message 1.
 */
public interface BaseListener {
	/** 初始化View */
	void initView();


	/** 初始化标头 */
	void initHeaderView();

	/** 加载数据 */
	void loadData();

	/** 填充数据 */
	void setData();

	
}
