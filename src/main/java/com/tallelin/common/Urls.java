/*
 * Defines the server endpoint URLs as string constants, each formed by appending an API path to
 * HOST.
 */
package com.tallelin.common;

public class Urls {

	/**
	 * Each URL below is a constant expression built from this base, so its value is inlined into
	 * any class that reads it, and those classes need recompiling when it changes.
	 */
	public final static String HOST = "http://api.example:8080/dingCMS";
	
	/**获取模块的json*/
	public final static String MODULE_LIST=HOST+"/api/module/lists";

	/**创建UID*/
	public final static String USER_UID=HOST+"/api/user/uid";
	
	/**创建UID*/
	public final static String USER_UID1=HOST+"/api/i/i";
	
	/**获取更新的url*/
	public final static String UPDATE_VERSION=HOST+"/api/common/config";
	
	public final static String IDEA_RECORD=HOST+"/api/idea/record";
	
	public final static String IDEA_PICK=HOST+"/api/idea/pick";
	
	public final static String IDEA_INFO=HOST+"/api/idea/info";
	
	
	/**提交收藏*/
	public final static String COLLECT_ADD=HOST+"/api/collect/add";
	
	/**得到收藏*/
	public final static String COLLECT_LISTS=HOST+"/api/collect/lists";
	
	/**取消收藏*/
	public final static String COLLECT_DELETE=HOST+"/api/collect/delete";
}
