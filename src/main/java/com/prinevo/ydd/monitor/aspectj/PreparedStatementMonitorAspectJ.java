/*
 * Records a prepared statement's parameter values in the proxy's getParameterValueList, one
 * Object[][] per parameter set. getUpdateCountAdvice logs the update count when ssdSwitch is on.
 * The last table in the list is always the set being filled: setters write into it, addBatch opens
 * a new one, clearParameters empties it, and clearBatch drops every table.
 */
package com.prinevo.ydd.monitor.aspectj;

import com.prinevo.ydd.monitor.data.optrecdata.StatementOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.aspectj.lang.JoinPoint;

/**
 * The advice of PreparedStatementMonitorProxy, which calls these methods directly, as woven code
 * does. It is a plain class, not an @Aspect, so that ajc gives it no second aspectOf.
 */
public class PreparedStatementMonitorAspectJ {
	/**
	 * Holds no state; all of it lives in the proxy passed to each method.
	 */
	private static final PreparedStatementMonitorAspectJ INSTANCE = new PreparedStatementMonitorAspectJ();

	public static PreparedStatementMonitorAspectJ aspectOf() {
		return INSTANCE;
	}

	/**
	 * After every setter: slot parameterIndex-1 of the current (last) table gets the setter's name
	 * and its arguments after the index, so setString(2, "a") stores {"setString", "a"}.
	 */
	public void setParameterAdvice(PreparedStatementMonitorProxy psmp, int parameterIndex, JoinPoint.StaticPart part, JoinPoint point) {
		List<Object[][]> param = psmp.getParameterValueList();
		if (param.isEmpty()) {
			param.add(new Object[0][]);
		}
		Object[][] table = param.get(param.size() - 1);
		// The table grows to parameterIndex and is put back into the list, since copyOf makes a
		// new array. For example, after setInt(3, 7) a table of length 1 has length 3, index 2
		// holds {"setInt", 7}, and index 1 stays null.
		if (table.length < parameterIndex) {
			table = Arrays.copyOf(table, parameterIndex);
			param.set(param.size() - 1, table);
		}
		Object[] args = point.getArgs();
		Object[] row = new Object[args.length];
		// args[0] is the index, so the row reuses that place for the setter's name:
		// setTimestamp(1, ts, cal) stores {"setTimestamp", ts, cal}.
		row[0] = part.getSignature().getName();
		System.arraycopy(args, 1, row, 1, args.length - 1);
		table[parameterIndex - 1] = row;
	}

	/**
	 * After addBatch: a new table for the next parameter set.
	 */
	public void addBatchAdvice(PreparedStatementMonitorProxy psmp) {
		List<Object[][]> param = psmp.getParameterValueList();
		// After setInt(1, 5) and addBatch the list is [[[setInt, 5]], []], where the empty table
		// waits for the next set. An addBatch with no earlier setter gives two empty tables.
		if (param.isEmpty()) {
			param.add(new Object[0][]);
		}
		param.add(new Object[0][]);
	}

	/**
	 * After clearParameters: the current table is emptied.
	 */
	public void clearParametersAdvice(PreparedStatementMonitorProxy psmp) {
		List<Object[][]> param = psmp.getParameterValueList();
		if (!param.isEmpty()) {
			param.set(param.size() - 1, new Object[0][]);
		}
	}

	/**
	 * After clearBatch: no parameter set is left.
	 */
	public void clearBatchAdvice(PreparedStatementMonitorProxy psmp) {
		psmp.getParameterValueList().clear();
	}

	/**
	 * After getUpdateCount returns, as StatementMonitorAspectJ.getUpdateCountAdvice does for plain
	 * statements.
	 */
	public void getUpdateCountAdvice(PreparedStatementMonitorProxy psmp, int updateCount) {
		MonitorDataProcessor p = psmp.getMonitorDataProcessor();
		if (p != null) {
			Properties switchPro = p.getSwitchPro();
			Boolean ssdSwitch = false;
			if (switchPro != null) {
				ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
			}
			if (ssdSwitch) {
				// The record takes the statement's last execute time, not the current time.
				p.putOperationRecord(new StatementOptRecData.StmtUpdateCount(
						p, psmp.getLastExecuteSqlTime(), psmp.getPreparedSql(), updateCount));
			}
		}
	}
}
