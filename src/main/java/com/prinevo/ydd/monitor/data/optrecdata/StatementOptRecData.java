/*
 * Record types for plain statements, each fixing the name and value pairs it passes on.
 * preparedSql or the batch SQL list comes first, then executeTime, row counts, the SQLException or
 * the SQL text, as the case needs. The caller gives the time. Classes with the same fields differ
 * only in the simple name that starts their toString.
 */
package com.prinevo.ydd.monitor.data.optrecdata;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.SQLException;
import java.util.List;

/**
 * Records of plain statements: executions, their finish, slow runs, errors and batches.
 */
public class StatementOptRecData extends OptRecData {
	protected StatementOptRecData(MonitorDataProcessor p, long time, Object... namesAndValues) {
		super(p, time, namesAndValues);
	}

	public static class ExecuteStmt extends StatementOptRecData {
		/**
		 * The key is "preparedSql" here, while prepared statement records use "sql".
		 */
		public ExecuteStmt(MonitorDataProcessor p, long time, String preparedSql) {
			super(p, time, "preparedSql", preparedSql);
		}
	}

	public static class FinishQueryStmt extends StatementOptRecData {
		public FinishQueryStmt(MonitorDataProcessor p, long time, String preparedSql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime);
		}
	}

	public static class FinishQueryStmtTimeout extends StatementOptRecData {
		public FinishQueryStmtTimeout(MonitorDataProcessor p, long time, String preparedSql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime);
		}
	}

	public static class FinishQueryStmtTimeoutErr extends StatementOptRecData {
		/**
		 * Carries two SQL strings, preparedSql and sql, each shown with its key.
		 */
		public FinishQueryStmtTimeoutErr(MonitorDataProcessor p, long time, String preparedSql, String sql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "sql", sql, "executeTime", executeTime);
		}
	}

	public static class FinishUpdateStmt extends StatementOptRecData {
		public FinishUpdateStmt(MonitorDataProcessor p, long time, String preparedSql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime);
		}

		/**
		 * Only this overload adds effectRowCount; the shorter one leaves the key out.
		 */
		public FinishUpdateStmt(MonitorDataProcessor p, long time, String preparedSql, long executeTime, int effectRowCount) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime, "effectRowCount", effectRowCount);
		}
	}

	public static class FinishUpdateStmtTimeout extends StatementOptRecData {
		public FinishUpdateStmtTimeout(MonitorDataProcessor p, long time, String preparedSql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime);
		}

		public FinishUpdateStmtTimeout(MonitorDataProcessor p, long time, String preparedSql, long executeTime, int effectRowCount) {
			super(p, time, "preparedSql", preparedSql, "executeTime", executeTime, "effectRowCount", effectRowCount);
		}
	}

	public static class FinishUpdateStmtTimeoutErr extends StatementOptRecData {
		/**
		 * The same fields as FinishQueryStmtTimeoutErr, apart from the class name.
		 */
		public FinishUpdateStmtTimeoutErr(MonitorDataProcessor p, long time, String preparedSql, String sql, long executeTime) {
			super(p, time, "preparedSql", preparedSql, "sql", sql, "executeTime", executeTime);
		}
	}

	public static class StmtErr extends StatementOptRecData {
		/**
		 * e is written as its message and SQL state when the record is built.
		 */
		public StmtErr(MonitorDataProcessor p, long time, String preparedSql, SQLException e) {
			super(p, time, "preparedSql", preparedSql, "e", e);
		}
	}

	public static class StmtErrErr extends StatementOptRecData {
		public StmtErrErr(MonitorDataProcessor p, long time, String preparedSql, SQLException e, String sql) {
			// The pair order is preparedSql, e, sql, so sql comes last in toString.
			super(p, time, "preparedSql", preparedSql, "e", e, "sql", sql);
		}
	}

	public static class ExecuteBatchStmt extends StatementOptRecData {
		public ExecuteBatchStmt(MonitorDataProcessor p, long time, List<String> batchSqlList) {
			// batchSqlList prints as a bracketed list of its strings, such as [a, b] for two
			// statements.
			super(p, time, "batchSqlList", batchSqlList);
		}
	}

	public static class FinishBatchStmt extends StatementOptRecData {
		public FinishBatchStmt(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, int[] effectRowCounts) {
			// effectRowCounts prints with Arrays.toString, one element per entry of the int[]
			// given.
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "effectRowCounts", effectRowCounts);
		}
	}

	public static class FinishBatchStmtTimeout extends StatementOptRecData {
		public FinishBatchStmtTimeout(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, int[] effectRowCounts) {
			// FinishBatchStmt, FinishBatchStmtTimeout and FinishBatchStmtTimeoutErr all keep the
			// same four pairs in the same order.
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "effectRowCounts", effectRowCounts);
		}
	}

	public static class FinishBatchStmtTimeoutErr extends StatementOptRecData {
		public FinishBatchStmtTimeoutErr(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, int[] effectRowCounts) {
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "effectRowCounts", effectRowCounts);
		}
	}

	public static class BatchStmtPartialSuc extends StatementOptRecData {
		public BatchStmtPartialSuc(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, SQLException e, int[] effectRowCounts) {
			// Here e comes before effectRowCounts, so toString shows the exception and then the
			// counts.
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "e", e, "effectRowCounts", effectRowCounts);
		}
	}

	public static class BatchStmtPartialSucErr extends StatementOptRecData {
		public BatchStmtPartialSucErr(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, SQLException e, int[] effectRowCounts) {
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "e", e, "effectRowCounts", effectRowCounts);
		}
	}

	public static class BatchStmt extends StatementOptRecData {
		public BatchStmt(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, SQLException e) {
			// BatchStmt and BatchStmtErr keep no counts, only the list, executeTime and the
			// exception.
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "e", e);
		}
	}

	public static class BatchStmtErr extends StatementOptRecData {
		public BatchStmtErr(MonitorDataProcessor p, long time, List<String> batchSqlList, long executeTime, SQLException e) {
			super(p, time, "batchSqlList", batchSqlList, "executeTime", executeTime, "e", e);
		}
	}

	public static class StmtUpdateCount extends StatementOptRecData {
		public StmtUpdateCount(MonitorDataProcessor p, long time, String preparedSql, int effectRowCount) {
			// PreparedStatementMonitorAspectJ.getUpdateCountAdvice builds this record with the
			// proxy's last execute time and prepared SQL.
			super(p, time, "preparedSql", preparedSql, "effectRowCount", effectRowCount);
		}
	}
}
