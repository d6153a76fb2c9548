/*
 * Wraps the JDBC objects produced by the monitoring proxies and records connection and transaction
 * events into a MonitorDataProcessor. Driver connects are wrapped in
 * PhysicalConnectionMonitorProxy. getConnectionWithLock calls made from DynamicDataSource are
 * wrapped in ProxyedConnectionMonitorProxy. Statements created on a physical proxy come back as
 * statement proxies that carry the same processor and the SQL text. Each recording advice reads
 * the "dssdSwitch" entry from the processor's switch properties and records only when it is true.
 * With no processor, the call proceeds unwrapped and nothing is recorded. Throwables from proceed
 * are rethrown unchanged.
 */
package com.prinevo.ydd.monitor.aspectj;

import com.prinevo.ydd.AbstractDataSource;
import com.prinevo.ydd.monitor.data.optrecdata.ConnectionOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.proxy.CallableStatementMonitorProxy;
import com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy;
import com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy;
import com.prinevo.ydd.monitor.proxy.ProxyedConnectionMonitorProxy;
import com.prinevo.ydd.monitor.proxy.StatementMonitorProxy;
import com.prinevo.ydd.monitor.proxy.driver.JdbcDriverMonitorProxy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ConnectionMonitorAspectJ {
	
	//wrap create statement to statement proxy
	@Around("execution(Statement com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.createStatement(..)) && target(cmp)")
	public Statement aroundCreateStatement(ProceedingJoinPoint jp,PhysicalConnectionMonitorProxy cmp){
		try {
			// proceed runs the real createStatement; the wrapper routes later statement activity
			// to the creating connection's processor.
			Statement originStmt = (Statement)jp.proceed();
			return new StatementMonitorProxy(originStmt, cmp.getMonitorDataProcessor());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	//wrap create prepared statement
	@Around("execution(PreparedStatement com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.prepareStatement(String, ..)) && target(cmp) && args(sql, ..)")
	public PreparedStatement aroundPrepareStatement(ProceedingJoinPoint jp,PhysicalConnectionMonitorProxy cmp,String sql){
		try {
			PreparedStatement originPstmt = (PreparedStatement)jp.proceed();
			// The SQL text is bound from the first argument by args(sql, ..) and handed to the
			// proxy along with the processor.
			return new PreparedStatementMonitorProxy(originPstmt, cmp.getMonitorDataProcessor(),sql);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	//wrap prepare call
	@Around("execution(CallableStatement com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.prepareCall(String, ..)) && target(cmp) && args(sql, ..)")
	public CallableStatement aroundPrepareCall(ProceedingJoinPoint jp,PhysicalConnectionMonitorProxy cmp,String sql){
		try {
			CallableStatement originCstmt = (CallableStatement)jp.proceed();
			// Same pattern as prepareStatement: the callable statement keeps its SQL text and the
			// connection's processor.
			return new CallableStatementMonitorProxy(originCstmt, cmp.getMonitorDataProcessor(),sql);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	//Connection connect(..) record create physical conn
	@Pointcut("execution(java.sql.Connection com.prinevo.ydd.monitor.proxy.driver.JdbcDriverMonitorProxy.connect(..)) && target(jdmp)")
	void recordPCreateConnection(JdbcDriverMonitorProxy jdmp){}
	
	@Around("recordPCreateConnection(jdmp)")
	public Connection aroundConnect(ProceedingJoinPoint jp,JdbcDriverMonitorProxy jdmp) throws SQLException{
		try {
			// The driver proxy supplies the processor; without one, the connection is returned
			// unwrapped at the else branch.
			MonitorDataProcessor mdp = jdmp.getCurMDP();
			if(mdp!=null){
				Properties switchPro = mdp.getSwitchPro();
				Boolean dssdSwitch = false;
				if(switchPro != null){
					dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
				}
				if(dssdSwitch){
					// The attempt is recorded before proceed, so each monitored connect yields an
					// attempt record followed by a success or an error record.
					mdp.putOperationRecord(new ConnectionOptRecData.PhyCreateConn(mdp));
				}
				try {
					Connection originConn = (Connection)jp.proceed();
					// Wrapping makes later createStatement, prepareStatement, setAutoCommit,
					// commit, rollback and close calls on this connection reach the advice in this
					// aspect.
					Connection connectionMonitorProxy = new PhysicalConnectionMonitorProxy(originConn, mdp);
					if(dssdSwitch){
						mdp.putOperationRecord(new ConnectionOptRecData.PhyCreateConnSuc(mdp));
					}
					return connectionMonitorProxy;
				} catch (SQLException e) {
					if(dssdSwitch){
						mdp.putOperationRecord(new ConnectionOptRecData.PhyCreateConnErr(mdp));
					}
					// Only SQLException gets an error record; other throwables skip it and reach
					// the outer catch.
					throw e;
				}
			}else{
				return (Connection)jp.proceed();
			}
		} catch (Throwable e) {
			// rethrow passes the throwable on as is, including checked ones such as SQLException.
			throw rethrow(e);
		}
	}
	
	//PhysicalConnectionMonitorProxy close()
	@Before("execution(void com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.close()) && target(cmp)")
	public void beforePhysicalClose(PhysicalConnectionMonitorProxy cmp){
		MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean dssdSwitch = false;
			if(switchPro != null){
				dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
			}
			if(dssdSwitch){
				// Recorded before close runs, so the record exists even if close then throws.
				mdp.putOperationRecord(new ConnectionOptRecData.PhyCloseConn(mdp));
			}
		}
	}
	
	//record get conn
	@Pointcut("call(java.sql.Connection com.prinevo.ydd.AbstractDataSource.getConnectionWithLock(..)) " +
			"&& target(ads) && within(com.prinevo.ydd.DynamicDataSource)")
	void recordCreateConnection(AbstractDataSource ads){}
	
	/**
	 * The pointcut combines call with within, so only getConnectionWithLock calls made inside
	 * DynamicDataSource code are matched.
	 */
	@Around("recordCreateConnection(ads)")
	public Connection aroundGetConnection(ProceedingJoinPoint jp,AbstractDataSource ads) throws SQLException{
		try {
			MonitorDataProcessor mdp = ads.getMonitorDataProcessor();
			if(mdp!=null){
				Properties switchPro = mdp.getSwitchPro();
				Boolean dssdSwitch = false;
				if(switchPro != null){
					dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
				}
				Connection originConn = null;
				// startRequestTime is stored in every record for this request. startTime is read
				// separately to measure the wait: a call starting at 1000 ms that returns at 1035
				// ms gives GetConnSuc an elapsed value of 35.
				long startRequestTime = System.currentTimeMillis();
				if(dssdSwitch)
					mdp.putOperationRecord(new ConnectionOptRecData.GetConn(mdp,startRequestTime));
				long startTime = System.currentTimeMillis();
				try {
					originConn = (Connection)jp.proceed();
					if(dssdSwitch)
						mdp.putOperationRecord(new ConnectionOptRecData.GetConnSuc(mdp,startRequestTime,System.currentTimeMillis()-startTime));
					// Wrapped as ProxyedConnectionMonitorProxy so that its close triggers
					// beforeProxyedClose.
					return new ProxyedConnectionMonitorProxy(originConn, mdp);
				} catch (SQLException e) {
					if(dssdSwitch){
						mdp.putOperationRecord(new ConnectionOptRecData.GetConnErr(mdp,startRequestTime));
					}
					throw e;
				}
			}else{
				return (Connection)jp.proceed();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	//ProxyedConnectionMonitorProxy close()
	@Before("execution(void com.prinevo.ydd.monitor.proxy.ProxyedConnectionMonitorProxy.close()) && target(cmp)")
	public void beforeProxyedClose(ProxyedConnectionMonitorProxy cmp){
		MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean dssdSwitch = false;
			if(switchPro != null){
				dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
			}
			if(dssdSwitch){
				// Recorded before the proxied close runs.
				mdp.putOperationRecord(new ConnectionOptRecData.CloseConn(mdp));
			}
		}
	}
	
	//PhysicalConnectionMonitorProxy setAutoCommit(boolean)
	//add this change tran record
	@Before("execution(void com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.setAutoCommit(boolean)) && args(autoCommit) && target(cmp)")
	public void beforeSetAutoCommit(PhysicalConnectionMonitorProxy cmp,boolean autoCommit){
		// Runs before the change, so getAutoCommit still reports the old mode. Only a switch from
		// true to false records a new transaction, so a repeated setAutoCommit(false) records
		// nothing. An SQLException from getAutoCommit is swallowed, so the real setAutoCommit
		// still runs.
		try {
			if(autoCommit==false&&cmp.getAutoCommit()){
				MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
				if(mdp!=null){
					Properties switchPro = mdp.getSwitchPro();
					Boolean dssdSwitch = false;
					if(switchPro != null){
						dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
					}
					if(dssdSwitch){
						mdp.putOperationRecord(new ConnectionOptRecData.CreateTrans(mdp));
					}
				}
			}
		} catch (SQLException e) {
		}
	}
	
	//PhysicalConnectionMonitorProxy commit()
	@Pointcut("execution(void com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.commit()) && target(cmp)")
	void recordCommitTrans(PhysicalConnectionMonitorProxy cmp){}
	
	/**
	 * The commit record is written before commit runs. If commit then throws, afterThrowingCommit
	 * adds ErrTrans, so a failed commit leaves CommitTrans followed by ErrTrans.
	 */
	@Before("recordCommitTrans(cmp)")
	public void beforeCommit(PhysicalConnectionMonitorProxy cmp){
		MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean dssdSwitch = false;
			if(switchPro != null){
				dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
			}
			if(dssdSwitch){
				mdp.putOperationRecord(new ConnectionOptRecData.CommitTrans(mdp));
			}
		}
	}
	
	/**
	 * Fires only when commit throws. argNames binds cmp to the target captured by the pointcut.
	 */
	@AfterThrowing(pointcut="recordCommitTrans(cmp)",argNames="cmp")
	public void afterThrowingCommit(PhysicalConnectionMonitorProxy cmp){
		MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean dssdSwitch = false;
			if(switchPro != null){
				dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
			}
			if(dssdSwitch){
				mdp.putOperationRecord(new ConnectionOptRecData.ErrTrans(mdp));
			}
		}
	}
	
	//PhysicalConnectionMonitorProxy rollback
	@Before("execution(void com.prinevo.ydd.monitor.proxy.PhysicalConnectionMonitorProxy.rollback()) && target(cmp)")
	public void beforeRollback(PhysicalConnectionMonitorProxy cmp){
		// Recorded before rollback runs, whether or not rollback then succeeds.
		MonitorDataProcessor mdp = cmp.getMonitorDataProcessor();
		if(mdp!=null){
			Properties switchPro = mdp.getSwitchPro();
			Boolean dssdSwitch = false;
			if(switchPro != null){
				dssdSwitch = (Boolean)switchPro.get("dssdSwitch");
			}
			if(dssdSwitch){
				mdp.putOperationRecord(new ConnectionOptRecData.RollbackTrans(mdp));
			}
		}
	}
	
	//rethrow the original throwable unchanged, even if checked and undeclared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so no ClassCastException occurs and the original
		// throwable escapes undeclared. The method never returns; the RuntimeException return type
		// lets callers write "throw rethrow(e)" so the compiler sees every path end.
		throw (T) thrown;
	}
	
}
