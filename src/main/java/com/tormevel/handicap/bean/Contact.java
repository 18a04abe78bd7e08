/*
 * Simple serializable contact holder; name defaults to a fixed placeholder string.
 */
package com.tormevel.handicap.bean;

/**
 * 联系人
 */
public class Contact extends Base {

	public String name = "未知名";
	public String conatactId = "";
	public String phone = "";

	public Contact() {
	}
}
