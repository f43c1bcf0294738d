/*
 * Static helpers that turn a table name and an ordered column array into insert, update, select
 * and count SQL with ? placeholders, returned as StringBuffers so callers can append clauses.
 */
package com.selleno.outplay.service;

/**
 * 寝室数据库服务
 * 
 */
public class BedroomService {
	public final static float BED_THEME_SIZE = 0.4f;

	public static StringBuffer createInsertSql(String[] str, String table) {
		StringBuffer sqlInsert = new StringBuffer(String.format(
				"insert into %s (", table));
		// Sized for one "?," per column plus the opening parenthesis.
		StringBuffer sqlQuestionMark = new StringBuffer(str.length * 2 + 1);
		sqlQuestionMark.append('(');
		for (String string : str) {
			sqlInsert.append(string);
			sqlInsert.append(',');
			sqlQuestionMark.append("?,");
		}
		// Both trailing commas become ')': {"id","name"} and T give "insert into T
		// (id,name)values(?,?)".
		sqlInsert.setCharAt(sqlInsert.length() - 1, ')');
		sqlQuestionMark.setCharAt(sqlQuestionMark.length() - 1, ')');
		sqlInsert.append("values");
		sqlInsert.append(sqlQuestionMark);
		return sqlInsert;
	}

	public static StringBuffer createUpdateSql(String[] str, String table) {
		StringBuffer sqlUpdate = new StringBuffer("update ");
		sqlUpdate.append(table);
		sqlUpdate.append(" set ");
		// Starts at 1 because the first column is the key: {"id","name"} gives "update T set
		// name=? where id=?", so binders put the key last.
		for (int i = 1, length = str.length; i < length; i++) {
			sqlUpdate.append(str[i]);
			sqlUpdate.append("=?,");
		}
		sqlUpdate.deleteCharAt(sqlUpdate.length() - 1);
		sqlUpdate.append(" where ");
		sqlUpdate.append(str[0]);
		sqlUpdate.append("=?");
		return sqlUpdate;
	}

	public static StringBuffer createSelectSql(String[] str, String tabel) {
		StringBuffer sqlSelect = new StringBuffer("select ");
		for (String string : str) {
			sqlSelect.append(string);
			sqlSelect.append(',');
		}
		// Replacing the last comma with a space gives "select id,name from T".
		sqlSelect.setCharAt(sqlSelect.length() - 1, ' ');
		sqlSelect.append("from ");
		sqlSelect.append(tabel);
		return sqlSelect;
	}
	
	public static String createCountSql(String table,String id){
		// Ends in a space so a condition can be appended directly.
		return String.format("select count(%s) from %s ", id,table);
	}
}
