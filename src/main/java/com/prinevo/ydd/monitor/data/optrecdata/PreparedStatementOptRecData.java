/*
 * Record types for prepared statements, each fixing which name and value pairs it passes on. sql
 * always comes first, then lastTime, a result count or counts, an SQLException or the parameter
 * values, as the case needs. The caller supplies the time. The subclass's simple name starts each
 * toString and is all that tells apart classes with the same fields.
 */
package com.prinevo.ydd.monitor.data.optrecdata;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.SQLException;
import java.util.List;

/**
 * Records of prepared statements; the slow and failed ones carry the parameter values.
 */
public class PreparedStatementOptRecData extends OptRecData {
	protected PreparedStatementOptRecData(MonitorDataProcessor p, long time, Object... namesAndValues) {
		super(p, time, namesAndValues);
	}

	/**
	 * Only the SQL text, with no timing or values.
	 */
	public static class ExecutePreparedStmt extends PreparedStatementOptRecData {
		public ExecutePreparedStmt(MonitorDataProcessor p, long time, String sql) {
			super(p, time, "sql", sql);
		}
	}

	/**
	 * FinishQueryPreparedStmt and FinishQueryPreparedStmtTimeout carry the same fields; only the
	 * class name in toString differs.
	 */
	public static class FinishQueryPreparedStmt extends PreparedStatementOptRecData {
		public FinishQueryPreparedStmt(MonitorDataProcessor p, long time, String sql, long lastTime) {
			super(p, time, "sql", sql, "lastTime", lastTime);
		}
	}

	public static class FinishQueryPreparedStmtTimeout extends PreparedStatementOptRecData {
		public FinishQueryPreparedStmtTimeout(MonitorDataProcessor p, long time, String sql, long lastTime) {
			super(p, time, "sql", sql, "lastTime", lastTime);
		}
	}

	public static class FinishQueryPreparedStmtTimeoutErr extends PreparedStatementOptRecData {
		/**
		 * params is one table as setParameterAdvice builds it, shown as [[setString, a], null] for
		 * a table whose second slot was never set.
		 */
		public FinishQueryPreparedStmtTimeoutErr(MonitorDataProcessor p, long time, String sql, Object[][] params, long lastTime) {
			super(p, time, "sql", sql, "params", params, "lastTime", lastTime);
		}
	}

	public static class PreparedStmt extends PreparedStatementOptRecData {
		/**
		 * The exception is kept only as its message and SQL state, not its stack trace.
		 */
		public PreparedStmt(MonitorDataProcessor p, long time, String sql, SQLException e) {
			super(p, time, "sql", sql, "e", e);
		}
	}

	public static class PreparedStmtErr extends PreparedStatementOptRecData {
		/**
		 * The same as PreparedStmt plus the parameter table, named "params" and placed after "e".
		 */
		public PreparedStmtErr(MonitorDataProcessor p, long time, String sql, SQLException e, Object[][] params) {
			super(p, time, "sql", sql, "e", e, "params", params);
		}
	}

	public static class FinishUpdatePreparedStmt extends PreparedStatementOptRecData {
		public FinishUpdatePreparedStmt(MonitorDataProcessor p, long time, String sql, long lastTime) {
			super(p, time, "sql", sql, "lastTime", lastTime);
		}

		/**
		 * The overload with result adds result after lastTime; the shorter one leaves the key out
		 * altogether rather than writing a placeholder.
		 */
		public FinishUpdatePreparedStmt(MonitorDataProcessor p, long time, String sql, long lastTime, int result) {
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result);
		}
	}

	public static class FinishUpdatePreparedStmtTimeout extends PreparedStatementOptRecData {
		public FinishUpdatePreparedStmtTimeout(MonitorDataProcessor p, long time, String sql, long lastTime) {
			super(p, time, "sql", sql, "lastTime", lastTime);
		}

		public FinishUpdatePreparedStmtTimeout(MonitorDataProcessor p, long time, String sql, long lastTime, int result) {
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result);
		}
	}

	public static class FinishUpdatePreparedStmtTimeoutErr extends PreparedStatementOptRecData {
		public FinishUpdatePreparedStmtTimeoutErr(MonitorDataProcessor p, long time, String sql, Object[][] params, long lastTime) {
			super(p, time, "sql", sql, "params", params, "lastTime", lastTime);
		}

		/**
		 * The longest form keeps sql, params, lastTime and result, in that order.
		 */
		public FinishUpdatePreparedStmtTimeoutErr(MonitorDataProcessor p, long time, String sql, Object[][] params, long lastTime, int result) {
			super(p, time, "sql", sql, "params", params, "lastTime", lastTime, "result", result);
		}
	}

	public static class ExecuteBatchPreparedStmt extends PreparedStatementOptRecData {
		public ExecuteBatchPreparedStmt(MonitorDataProcessor p, long time, String sql, int count) {
			// count is stored as given, with no link to the length of any result array.
			super(p, time, "sql", sql, "count", count);
		}
	}

	public static class FinishBatchPreparedStmt extends PreparedStatementOptRecData {
		public FinishBatchPreparedStmt(MonitorDataProcessor p, long time, String sql, long lastTime, int[] result) {
			// result is an int[] and prints as, for example, [1, 1, 0].
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result);
		}
	}

	public static class FinishBatchPreparedStmtTimeout extends PreparedStatementOptRecData {
		public FinishBatchPreparedStmtTimeout(MonitorDataProcessor p, long time, String sql, long lastTime, int[] result) {
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result);
		}
	}

	public static class FinishBatchPreparedStmtTimeoutErr extends PreparedStatementOptRecData {
		public FinishBatchPreparedStmtTimeoutErr(MonitorDataProcessor p, long time, String sql, List<Object[][]> paramList, long lastTime, int[] result) {
			// paramList is the proxy's list of tables, one per parameter set. After one batch
			// entry and an empty pending set it prints as [[[setInt, 5]], []].
			super(p, time, "sql", sql, "paramList", paramList, "lastTime", lastTime, "result", result);
		}
	}

	public static class BatchPreparedStmtPartialSuc extends PreparedStatementOptRecData {
		public BatchPreparedStmtPartialSuc(MonitorDataProcessor p, long time, String sql, long lastTime, int[] result, SQLException e) {
			// Both the counts and the exception are kept.
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result, "e", e);
		}
	}

	public static class BatchPreparedStmtPartialSucErr extends PreparedStatementOptRecData {
		public BatchPreparedStmtPartialSucErr(MonitorDataProcessor p, long time, String sql, long lastTime, int[] result, List<Object[][]> paramList, SQLException e) {
			// Unlike BatchPreparedStmtPartialSuc, this record places the parameter list between
			// result and e.
			super(p, time, "sql", sql, "lastTime", lastTime, "result", result, "paramList", paramList, "e", e);
		}
	}

	public static class BatchPreparedStmtErr extends PreparedStatementOptRecData {
		public BatchPreparedStmtErr(MonitorDataProcessor p, long time, String sql, long lastTime, List<Object[][]> paramList, SQLException e) {
			// No result counts, only lastTime, the parameter list and the exception.
			super(p, time, "sql", sql, "lastTime", lastTime, "paramList", paramList, "e", e);
		}
	}
}
