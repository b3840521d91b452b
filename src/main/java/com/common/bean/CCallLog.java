package com.common.bean;

public class CCallLog {
	/**
	 * Plain holder with public fields; nothing here checks or fills them.
	 */
	public int id;// 通话的Id
	public String name;
	public String number;// 手机号码
	public int type;// 类型
	public String date;// 日期
	public long duration;// 时长

}
