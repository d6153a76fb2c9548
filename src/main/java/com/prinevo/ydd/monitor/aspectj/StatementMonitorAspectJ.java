/*
 * Times and records JDBC Statement calls made through StatementMonitorProxy. Around advice on
 * execute, executeUpdate, executeQuery and executeBatch reads the proxy's MonitorDataProcessor and
 * its switch properties. It records a start entry, runs the real call through a proceed helper,
 * then records a finish, slow or error entry by comparing elapsed time with the processor's
 * slow-SQL threshold. Query results are wrapped in ResultSetMonitorProxy so result-set activity is
 * recorded too. The proxy carries state between calls: execute stores the last prepared SQL and
 * its time for getResultSet and getUpdateCount to reuse, and addBatch and clearBatch keep the
 * batched SQL list that executeBatch reports and then empties.
 */
package com.prinevo.ydd.monitor.aspectj;

import com.prinevo.ydd.monitor.data.optrecdata.ResultSetOptRecData;
import com.prinevo.ydd.monitor.data.optrecdata.StatementOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.proxy.ResultSetMonitorProxy;
import com.prinevo.ydd.monitor.proxy.StatementMonitorProxy;
import com.prinevo.ydd.monitor.util.SqlUtils;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class StatementMonitorAspectJ {
	
	/**
	 * Matches only the proxy's own execute(String, ...) body, binding the proxy as smp and the
	 * first argument as sql; within limits the match to code in that class.
	 */
	@Pointcut("execution(boolean com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.execute(java.lang.String,..)) && args(sql,..) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	void recordExecute(StatementMonitorProxy smp, String sql) {}

	@Around("recordExecute(smp, sql)")
	public boolean executeAdvice(
			ProceedingJoinPoint joinPoint, 
			StatementMonitorProxy smp, 
			String sql) throws SQLException {
		// Holds the driver's execute result: true means the first result is a ResultSet, false an
		// update count or no result; it picks between the query and update finish records.
		boolean isQuery = false;
		String preparedSql = "";
		
		// One timestamp, taken before any work, tags every record of this call, so the start,
		// finish and error entries can be matched to each other.
		long operationRecordTime = System.currentTimeMillis();
		MonitorDataProcessor p=smp.getMonitorDataProcessor();
		Properties switchPro;
		// Both switches default to off and stay off when the processor has no switch properties.
		// ssdSwitch enables the full trail of records; asrdSwitch enables only the slow and failed
		// ones, which also carry the raw sql.
		Boolean ssdSwitch = false;
		Boolean asrdSwitch = false;
		// Without a processor nothing is recorded or stored, and the call simply proceeds.
		if (p != null) {
			// SqlUtils turns the raw SQL into its prepared form using the processor; records carry
			// that form, and asrd records add the raw text beside it.
			preparedSql = SqlUtils.generatePreparedStatement(sql, p);

			// getResultSetAdvice and getUpdateCountAdvice read these two values back later, and
			// this advice is the only code in the file that sets them.
			smp.setLastPreparedSql(preparedSql);
			smp.setLastExecuteSqlTime(operationRecordTime);
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
				asrdSwitch = (Boolean)switchPro.get("asrdSwitch");
			}
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.ExecuteStmt(
						p, operationRecordTime, 
						preparedSql));
			}
			
		} else
			return proceedExecute(joinPoint, smp, sql);

		
		// Timing starts here, after the SQL is prepared and the start record is written, so
		// executeTime covers the proceeded call alone.
		long startTime = System.currentTimeMillis();
		try {
			isQuery = proceedExecute(joinPoint, smp, sql);

			// finish record
			long endTime = System.currentTimeMillis();
			long executeTime = endTime - startTime;
			// A call exactly at the threshold counts as normal: with a threshold of 500, a 500 ms
			// call takes this branch and a 501 ms call takes the timeout branch.
			if(executeTime <= p.getSlowSqlThreshold()) {
				if (isQuery) {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishQueryStmt(
								p, operationRecordTime,
								preparedSql, executeTime));
					}
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishUpdateStmt(
								p, operationRecordTime, 
								preparedSql, executeTime));
					}
				}
			} else {
				if (isQuery) {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishQueryStmtTimeout(
								p, operationRecordTime,
								preparedSql, executeTime));
					}
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.FinishQueryStmtTimeoutErr(
									p, operationRecordTime,
									preparedSql, sql, executeTime));
					}
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishUpdateStmtTimeout(
								p, operationRecordTime, 
								preparedSql, executeTime));
					}
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.FinishUpdateStmtTimeoutErr(
									p, operationRecordTime, 
									preparedSql, sql, executeTime));
					}
				}
			}
		} catch(SQLException e) {
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.StmtErr(
						p, operationRecordTime, 
						preparedSql, e));
			}
			
			if(asrdSwitch){
				p
					.putOperationRecord(new StatementOptRecData.StmtErrErr(
							p, operationRecordTime, 
							preparedSql, e, sql));
			}
			
			// Recording does not swallow the failure; the same exception reaches the caller after
			// the error records are written.
			throw e;
		}

		return isQuery;
	}

	static boolean proceedExecute(ProceedingJoinPoint joinPoint, StatementMonitorProxy smp, String sql) throws SQLException {
        try {
            // When proceeding with explicit values, AspectJ expects the bound target first and
            // then the bound arguments in pointcut order; passing smp and sql unchanged runs the
            // original call.
            return (Boolean) joinPoint.proceed(new Object[] { smp, sql });
        } catch (Throwable t) {
            // Any Throwable, checked or not, is rethrown as is through sneakyThrow, so callers see
            // the driver's own exception rather than a wrapper.
            throw sneakyThrow(t);
        }
    }

	@Pointcut("execution(int com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.executeUpdate(java.lang.String,..)) && args(sql,..) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	void recordExecuteUpdate(StatementMonitorProxy smp, String sql) {}

	@Around("recordExecuteUpdate(smp, sql)")
	public int executeUpdateAdvice(
			ProceedingJoinPoint joinPoint, 
			StatementMonitorProxy smp, 
			String sql) throws SQLException {
		int effectRowCount = -1;
		
		long operationRecordTime = System.currentTimeMillis();
		MonitorDataProcessor p=smp.getMonitorDataProcessor();
		Properties switchPro;
		Boolean ssdSwitch = false;
		Boolean asrdSwitch = false;
		if (p!=null) {
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
				asrdSwitch = (Boolean)switchPro.get("asrdSwitch");
			}
			String preparedSql = SqlUtils.generatePreparedStatement(sql, p);
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.ExecuteStmt(
						p, operationRecordTime, 
						preparedSql));
			}
			
			long startTime = System.currentTimeMillis();
			try {
				// The returned row count goes into both the normal and the slow update records,
				// unlike execute, where no count is known at that point.
				effectRowCount = proceedExecuteUpdate(joinPoint, smp, sql);

				// finish record
				long endTime = System.currentTimeMillis();
				long executeTime = endTime - startTime;
				if(executeTime <= p.getSlowSqlThreshold()) {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishUpdateStmt(
								p, operationRecordTime, 
								preparedSql, executeTime, effectRowCount));
					}
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishUpdateStmtTimeout(
								p, operationRecordTime, 
								preparedSql, executeTime, effectRowCount));
					}
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.FinishUpdateStmtTimeoutErr(
									p, operationRecordTime, 
									preparedSql, sql, executeTime));
					}
				}					

			} catch(SQLException e) {
				if(ssdSwitch){
					p.putOperationRecord(new StatementOptRecData.StmtErr(
							p, operationRecordTime, 
							preparedSql, e));
				}
				
				if(asrdSwitch){
					p
					.putOperationRecord(new StatementOptRecData.StmtErrErr(
							p, operationRecordTime, 
							preparedSql, e, sql));
				}
				
				throw e;
			}

		} else {
			effectRowCount = proceedExecuteUpdate(joinPoint, smp, sql);
		}

		return effectRowCount;
	}

	static int proceedExecuteUpdate(ProceedingJoinPoint joinPoint, StatementMonitorProxy smp, String sql) throws SQLException {
        try {
            return (Integer) joinPoint.proceed(new Object[] { smp, sql });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	@Pointcut("execution(java.sql.ResultSet com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.executeQuery(java.lang.String,..)) && args(sql,..) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	void recordExecuteQuery(StatementMonitorProxy smp, String sql) {}

	@Around("recordExecuteQuery(smp, sql)")
	public ResultSet executeQueryAdvice(
			ProceedingJoinPoint joinPoint, 
			StatementMonitorProxy smp, 
			String sql) throws SQLException {
		ResultSet rs = null;
		
		long operationRecordTime = System.currentTimeMillis();
		MonitorDataProcessor p=smp.getMonitorDataProcessor();
		Properties switchPro;
		Boolean ssdSwitch = false;
		Boolean asrdSwitch = false;
		if (p!=null) {
			String preparedSql = SqlUtils.generatePreparedStatement(sql, p);
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
				asrdSwitch = (Boolean)switchPro.get("asrdSwitch");
			}
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.ExecuteStmt(
						p, operationRecordTime, 
						preparedSql));
			}
			
			long startTime = System.currentTimeMillis();
			try {
				// The driver's ResultSet is wrapped with the prepared SQL and this call's
				// timestamp so later result-set activity is tied to this statement; the wrapping
				// happens inside the timed span.
				rs = new ResultSetMonitorProxy(proceedExecuteQuery(joinPoint, smp, sql), preparedSql, operationRecordTime, p);

				// finish record
				long endTime = System.currentTimeMillis();
				long executeTime = endTime - startTime;
				if(executeTime <= p.getSlowSqlThreshold()) {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishQueryStmt(
								p, operationRecordTime,
								preparedSql, executeTime));
					}
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishQueryStmtTimeout(
								p, operationRecordTime,
								preparedSql, executeTime));
					}
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.FinishQueryStmtTimeoutErr(
									p, operationRecordTime, 
									preparedSql, sql, executeTime));
					}
				}
				// OpenResultSet is written after the finish record, so with ssdSwitch on the order
				// is start, then finish or slow, then open.
				if(ssdSwitch){
					p.putOperationRecord(new ResultSetOptRecData.OpenResultSet(
							p, operationRecordTime, preparedSql));
				}
				

			} catch(SQLException e) {
				if(ssdSwitch){
					p.putOperationRecord(new StatementOptRecData.StmtErr(
							p, operationRecordTime, preparedSql, e));
				}
				
				if(asrdSwitch){
					p
					.putOperationRecord(new StatementOptRecData.StmtErrErr(
							p, operationRecordTime, preparedSql, e, sql));
				}
				
				throw e;
			}

		} else {
			rs = proceedExecuteQuery(joinPoint, smp, sql);
		}

		return rs;
	}

	static ResultSet proceedExecuteQuery(ProceedingJoinPoint joinPoint, StatementMonitorProxy smp, String sql) throws SQLException {
        try {
            return (ResultSet) joinPoint.proceed(new Object[] { smp, sql });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
	
	/**
	 * Declared inline without a named pointcut; it binds only the proxy, since getResultSet takes
	 * no arguments.
	 */
	@Around("execution(java.sql.ResultSet com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.getResultSet()) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	public ResultSet getResultSetAdvice(
			ProceedingJoinPoint joinPoint, 
			StatementMonitorProxy smp) throws SQLException {
		ResultSet rs = null;
		MonitorDataProcessor p=null;	
		String preparedSql = null;
		Properties switchPro;
		Boolean ssdSwitch = false;
		// The result set is attributed to the SQL and time last stored by execute, since
		// getResultSet takes no SQL of its own.
		preparedSql = smp.getLastPreparedSql();
		p=smp.getMonitorDataProcessor();
		// The driver gives null when the current result is an update count or there are no more
		// results; that null is handed back unwrapped and unrecorded.
		rs = proceedGetResultSet(joinPoint, smp);
		if (p!=null && rs!=null) {
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
			}	
			// Unlike executeQuery, this path reads no asrdSwitch and writes no timing record; only
			// an OpenResultSet entry is written, under ssdSwitch.
			rs = new ResultSetMonitorProxy(rs, preparedSql, smp.getLastExecuteSqlTime(), p);
			if(ssdSwitch){
				p.putOperationRecord(new ResultSetOptRecData.OpenResultSet(
						p, smp.getLastExecuteSqlTime(), preparedSql));
			}
			

		}			

		
		return rs;
	}

	static ResultSet proceedGetResultSet(ProceedingJoinPoint joinPoint, StatementMonitorProxy smp) throws SQLException {
        try {
            return (ResultSet) joinPoint.proceed(new Object[] { smp });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
	
	/**
	 * Keeps a copy of each batched SQL string on the proxy, since executeBatch reports the whole
	 * batch and JDBC offers no way to read a statement's batch back; this runs whether or not a
	 * processor is set.
	 */
	@Before("execution(void com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.addBatch(String)) && args(sql,..) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	public void addBatchAdvice(
			StatementMonitorProxy smp, 
			String sql) {
		smp.getBatchSqlList().add(sql);		
	}
	
	@Before("execution(void com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.clearBatch()) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	public void clearBatchAdvice(StatementMonitorProxy smp) {
		// Mirrors the driver's clearBatch so the stored list matches what executeBatch will run.
		smp.getBatchSqlList().clear();	
	}

	@Pointcut("execution(int[] com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.executeBatch()) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)")
	void recordExecuteBatch(StatementMonitorProxy smp) {}

	@Around("recordExecuteBatch(smp)")
	public int[] executeBatchAdvice(
			ProceedingJoinPoint joinPoint, 
			StatementMonitorProxy smp) throws SQLException {		
		int[] effectRowCounts = null;
		
		long operationRecordTime = System.currentTimeMillis();
		MonitorDataProcessor p=smp.getMonitorDataProcessor();
		Properties switchPro;
		Boolean ssdSwitch = false;
		Boolean asrdSwitch = false;
		if (p!=null) {
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
				asrdSwitch = (Boolean)switchPro.get("asrdSwitch");
			}
			// The list passed to the records is also used for the slow threshold below and is
			// emptied in the finally block.
			List<String> batchSqlList = smp.getBatchSqlList();
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.ExecuteBatchStmt(
						p, operationRecordTime, batchSqlList));
			}
			
			long startTime = System.currentTimeMillis();
			try {
				effectRowCounts = proceedExecuteBatch(joinPoint, smp);

				// finish record
				long endTime = System.currentTimeMillis();
				long executeTime = endTime - startTime;
				// For example, a threshold of 200 ms and 5 batched statements give a 1000 ms
				// limit; an empty list gives a limit of 0, so a batch taking 1 ms or more takes
				// the slow branch.
				if(executeTime <= p.getSlowSqlThreshold() * batchSqlList.size()) {// 若超时阈值为x,则批处理阈值为x*batchSqlList.size()
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishBatchStmt(
								p, operationRecordTime,
								batchSqlList, executeTime, effectRowCounts));
					}
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.FinishBatchStmtTimeout(
								p, operationRecordTime,
								batchSqlList, executeTime, effectRowCounts));
					}
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.FinishBatchStmtTimeoutErr(
									p, operationRecordTime,
									batchSqlList, executeTime, effectRowCounts));
					}
				}
		
						

			} catch(SQLException e) {
				// Time is measured again here because the try block's endTime is out of scope;
				// failed batches also record how long they ran.
				long endTime = System.currentTimeMillis();
				long executeTime = endTime - startTime;
				if(e instanceof BatchUpdateException) {
					BatchUpdateException bue = (BatchUpdateException) e;
					// Under JDBC, BatchUpdateException carries update counts for the statements
					// the driver processed, so the failure is recorded as a partial success with
					// those counts.
					effectRowCounts = bue.getUpdateCounts();
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.BatchStmtPartialSuc(
								p, operationRecordTime, batchSqlList, 
								executeTime, e, effectRowCounts));
					}
					
					if(asrdSwitch){
						p
							.putOperationRecord(new StatementOptRecData.BatchStmtPartialSucErr(
									p, operationRecordTime, 
									batchSqlList, executeTime, e, effectRowCounts));
					}				
				} else {
					if(ssdSwitch){
						p.putOperationRecord(new StatementOptRecData.BatchStmt(
								p, operationRecordTime, 
								batchSqlList, executeTime, e));
					}					
					
					if(asrdSwitch){
						p
						.putOperationRecord(new StatementOptRecData.BatchStmtErr(
								p, operationRecordTime, 
								batchSqlList, executeTime, e));
					}
				}
				
				throw e;
			}
			finally {
				// Runs on success and on failure, in line with JDBC, where executeBatch leaves the
				// statement's batch empty; the next batch therefore starts from an empty list.
				batchSqlList.clear();
			}

		} else {
			effectRowCounts = proceedExecuteBatch(joinPoint, smp);
		}

		return effectRowCounts;
	}

	static int[] proceedExecuteBatch(ProceedingJoinPoint joinPoint, StatementMonitorProxy smp) throws SQLException {
        try {
            return (int[]) joinPoint.proceed(new Object[] { smp });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	/**
	 * Runs after getUpdateCount returns and receives its value; under JDBC that is -1 when the
	 * current result is a ResultSet or there are no more results, and it is recorded unchanged
	 * against the last stored SQL and time.
	 */
	@AfterReturning(pointcut="execution(int com.prinevo.ydd.monitor.proxy.StatementMonitorProxy.getUpdateCount()) && target(smp) && within(com.prinevo.ydd.monitor.proxy.StatementMonitorProxy)", returning="effectRowCount")
	public void getUpdateCountAdvice(StatementMonitorProxy smp, int effectRowCount) {
		
		MonitorDataProcessor p;
		Properties switchPro;
		Boolean ssdSwitch = false;
		p=smp.getMonitorDataProcessor();
		if (p!=null) {
			switchPro=p.getSwitchPro();
			if(switchPro!=null){
				ssdSwitch = (Boolean)switchPro.get("ssdSwitch");
			}	
			if(ssdSwitch){
				p.putOperationRecord(new StatementOptRecData.StmtUpdateCount(
						p, smp.getLastExecuteSqlTime(), smp.getLastPreparedSql(), effectRowCount));
			}
		}	
	}

	// Rethrows whatever the advised method threw, unchanged and unwrapped.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler asks for no throws
		// clause; the cast is erased and never fails, and the declared return type only lets
		// callers write throw, as nothing is ever returned.
		throw (T) thrown;
	}
}
