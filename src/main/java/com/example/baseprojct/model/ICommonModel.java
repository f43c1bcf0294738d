/*
 * Common accessors (type, image, title and time text), implemented here by ExceptionModel.
 */
package com.example.baseprojct.model;

public interface ICommonModel {
	/**
	 * 获取类型
	 */
	public int getType();
	public String getImg();
	public String getTitle();
	public String getTime();
	
}
