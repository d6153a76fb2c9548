/*
 * Turns SQL text into a form where the literal values are replaced, so that statements which
 * differ only in their values can be grouped together.
 */
package com.prinevo.ydd.monitor.util;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.util.regex.Pattern;

public class SqlUtils {
	/**
	 * A string literal ('' stands for a quote inside it), or a number that is not part of a name.
	 */
	private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'|(?<![\\w.])\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?(?![\\w.])");

	/**
	 * The statement's prepared form: each string and number literal becomes ?, so that statements
	 * that differ only in their values give the same text. Names that hold digits stay.
	 */
	public static String generatePreparedStatement(String sql, MonitorDataProcessor p) {
		// For example, "update stmt set name = 'x' where id > 1" becomes "update stmt set name = ?
		// where id > ?", and varchar(10) in DDL becomes varchar(?).
		return LITERAL.matcher(sql).replaceAll("?");
	}
}
