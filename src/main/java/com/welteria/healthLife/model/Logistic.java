/*
 * One logistics tracking entry made of four strings, two of them times; no time is parsed here.
 */
package com.welteria.healthLife.model;

public class Logistic {
	private String opInfo;
	private String createTime;
	private String context;
	private String time;

	public String getOpInfo() {
		return opInfo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContext() {
		return context;
	}

	public String getTime() {
		return time;
	}

}
