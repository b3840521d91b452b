package com.common.bean;

/**
 * 短信格式
 * 
 */

public class CSms {

	/**
	 * Plain holder; dateTime is a long, unlike the string date kept in CCallLog.
	 */
	public int type;// 类型
	public String address;// 发件人地址，即手机号码
	public String person;// 发件人的信息
	public String body;// 短信具体内容
	public long dateTime;// 时间

}
