/*
 * Pairs an insert statement with reflected fields, bound to its parameters in order.
 */
package com.example.baseprojct.model;

import java.lang.reflect.Field;

/**
 * 数据库表模板：插入语句和按顺序绑定的属性
 */
public class DBModel {
	public String insertSql;
	public Field[] fields;
}
