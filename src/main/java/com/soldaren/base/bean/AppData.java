/*
 * Plain holder of one app's string fields, all empty by default, plus an id.
 */
package com.soldaren.base.bean;

/**
 * 应用的信息
 */
public class AppData {
	public String name = "";
	public String pic = "";
	public String des = "";
	public String pkg = "";

	int id = 0;
}
