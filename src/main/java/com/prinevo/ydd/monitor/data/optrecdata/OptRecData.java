/*
 * Base of every monitoring record. The constructor turns the name and value pairs into one details
 * string at once. describe picks a readable form for exceptions, arrays and lists. toString joins
 * the class name, pool id, time and details.
 */
package com.prinevo.ydd.monitor.data.optrecdata;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * One monitored JDBC event of a pool: the pool id, the operation time and the record's details.
 * The details are written down when the record is made, so lists and arrays that the caller
 * clears afterwards stay in the record as they were.
 */
public abstract class OptRecData {
	private final String poolId;
	private final long time;
	private final String details;

	/**
	 * The details come as name and value pairs, for example "sql", sql, "executeTime", 3.
	 */
	protected OptRecData(MonitorDataProcessor p, long time, Object... namesAndValues) {
		// p must not be null, since its pool id is read here.
		this.poolId = p.getPoolId();
		this.time = time;
		StringBuilder sb = new StringBuilder();
		// The test i + 1 < length drops a name that has no value: ("sql", "x", "n") gives ",
		// sql=x".
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			sb.append(", ").append(namesAndValues[i]).append('=').append(describe(namesAndValues[i + 1]));
		}
		this.details = sb.toString();
	}

	/**
	 * An exception shows as its message and SQL state; lists and arrays show their elements.
	 */
	private static String describe(Object value) {
		if (value instanceof SQLException) {
			SQLException e = (SQLException) value;
			return e.getMessage() + " (SQLState " + e.getSQLState() + ")";
		} else if (value instanceof int[]) {
			return Arrays.toString((int[]) value);
		} else if (value instanceof Object[]) {
			return Arrays.deepToString((Object[]) value);
		} else if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object element : (List<?>) value) {
				// Each element goes through describe again, so a List<Object[][]> shows every
				// table in full.
				sb.append(sb.length() > 1 ? ", " : "").append(describe(element));
			}
			return sb.append(']').toString();
		}
		return String.valueOf(value);
	}

	public String toString() {
		return getClass().getSimpleName() + "[poolId=" + poolId + ", time=" + time + details + "]";
	}
}
