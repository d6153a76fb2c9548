/*
 * Record types for result sets, stamped with a time the caller passes. CloseResultSet also takes
 * the number of rows read.
 */
package com.prinevo.ydd.monitor.data.optrecdata;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

/**
 * Result set records, stamped with the time of the statement that opened the result set.
 */
public class ResultSetOptRecData extends OptRecData {
	protected ResultSetOptRecData(MonitorDataProcessor p, long time, Object... namesAndValues) {
		super(p, time, namesAndValues);
	}

	public static class OpenResultSet extends ResultSetOptRecData {
		public OpenResultSet(MonitorDataProcessor p, long time, String sql) {
			super(p, time, "sql", sql);
		}
	}

	public static class CloseResultSet extends ResultSetOptRecData {
		/**
		 * The record's time is executeSqlTime, not the moment of closing.
		 */
		public CloseResultSet(MonitorDataProcessor p, long executeSqlTime, String sql, int retrieveRowCount) {
			super(p, executeSqlTime, "sql", sql, "retrieveRowCount", retrieveRowCount);
		}
	}
}
