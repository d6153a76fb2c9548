/*
 * Wraps a driver PreparedStatement so that parameter setters, batch calls and executions also
 * report to a monitoring aspect and, when one is present, to a MonitorDataProcessor. Each setter
 * builds an AspectJ join point from a static part made once at class initialization. After the
 * driver call, the setter passes that join point to the aspect's setParameterAdvice. The four
 * execute methods and getResultSet run static helpers that time the driver call and compare it
 * with the processor's slow-SQL threshold. Depending on two switches read from the processor's
 * properties, the helpers queue operation records carrying the prepared SQL and entries from
 * parameterValueList, and clear that list after each execution so one run's parameters are not
 * reported with the next.
 */
package com.prinevo.ydd.monitor.proxy;

import com.prinevo.ydd.monitor.aspectj.PreparedStatementMonitorAspectJ;
import com.prinevo.ydd.monitor.data.optrecdata.PreparedStatementOptRecData;
import com.prinevo.ydd.monitor.data.optrecdata.ResultSetOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Every PreparedStatement method declared here forwards to the wrapped statement; the rest come
 * from StatementMonitorProxy. Results from executeQuery are handed back wrapped in
 * ResultSetMonitorProxy when a processor is present. Results from getResultSet are wrapped only
 * when a processor is present and the driver returned a result set.
 */
public class PreparedStatementMonitorProxy extends StatementMonitorProxy implements PreparedStatement {
	/**
	 * Typed as PreparedStatement so the parameter setters and parameterless execute methods can be
	 * called without casting; the raw* helpers use it to reach the driver with no monitoring at
	 * all.
	 */
	private final PreparedStatement preparedStatement;
	/**
	 * Used as the SQL text of every operation record and of each ResultSetMonitorProxy built here,
	 * because the parameterless execute methods hand the driver no SQL string that could be
	 * captured at that point.
	 */
	private final String preparedSql;
	/**
	 * Each element is a two-dimensional array of parameter data. The execute helpers reshape the
	 * list before running and pass its first element, or for batches the whole list, to
	 * slow-statement and error records. They clear it in a finally block once execution is
	 * attempted.
	 */
	private final List<Object[][]> parameterValueList = new ArrayList<Object[][]>();
	
	/**
	 * The helpers are static and receive the proxy as an argument, so they read the SQL through
	 * this getter instead of the field.
	 */
	public String getPreparedSql() {
		return preparedSql;
	}

	/**
	 * Returns the live list rather than a copy, so whatever is added through it is exactly what
	 * the execute helpers later read, trim and clear.
	 */
	public List<Object[][]> getParameterValueList() {
		return parameterValueList;
	}

	/**
	 * Both the superclass and this class hold the same statement. The processor may be null, and
	 * in that case the monitored methods only call the driver.
	 */
	public PreparedStatementMonitorProxy(PreparedStatement statement, MonitorDataProcessor processor, String preparedSql) {
		// The superclass keeps the processor; every helper here reads it back with
		// getMonitorDataProcessor and takes the raw driver path when it is null.
		super(statement, processor);
		this.preparedStatement = statement;
		this.preparedSql = preparedSql;
	}

	/**
	 * Runs the static query helper with the aspect instance from aspectOf(). The helper times the
	 * driver call and, with a processor present, returns the driver's result set wrapped in
	 * ResultSetMonitorProxy.
	 */
	public ResultSet executeQuery() throws SQLException {
		 return executeQueryMonitored(PreparedStatementMonitorAspectJ.aspectOf(), this);
	}

	/**
	 * The driver's update count comes back unchanged; the helper only adds timing and records
	 * around the call.
	 */
	public int executeUpdate() throws SQLException {
		return executeUpdateMonitored(PreparedStatementMonitorAspectJ.aspectOf(), this);
	}

	/**
	 * Unlike the other execute paths, this helper also stores its start time on the proxy, and
	 * getResultSet later stamps its wrapper and open record with that time.
	 */
	public boolean execute() throws SQLException {
		return executeMonitored(PreparedStatementMonitorAspectJ.aspectOf(), this);
	}

	/**
	 * The helper reports how many parameter rows were batched and, on BatchUpdateException,
	 * records the partial update counts before rethrowing.
	 */
	public int[] executeBatch() throws SQLException {
		return executeBatchMonitored(PreparedStatementMonitorAspectJ.aspectOf(), this);
	}

	/**
	 * The driver runs first and the advice runs in finally, so the aspect learns of the addBatch
	 * even when the driver throws; the driver's exception still reaches the caller.
	 */
	public void addBatch() throws SQLException {
		try {
			preparedStatement.addBatch();
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.addBatchAdvice(this);
		}
	}

	/**
	 * Same order as addBatch: driver first, then clearBatchAdvice in finally, whatever the
	 * driver's outcome.
	 */
	public void clearBatch() throws SQLException {
		try {
			preparedStatement.clearBatch();
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.clearBatchAdvice(this);
		}
	}
	
	/**
	 * clearParametersAdvice sits in finally, so it also runs for calls where the driver rejected
	 * the clear.
	 */
	public void clearParameters() throws SQLException {
		try {
			preparedStatement.clearParameters();
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.clearParametersAdvice(this);
		}
	}
	
	/**
	 * Here the advice is not in a finally block. It runs only after the driver returns and
	 * receives the same count the caller gets back, so a driver exception skips it.
	 */
	public int getUpdateCount() throws SQLException {
		int res = preparedStatement.getUpdateCount();
		PreparedStatementMonitorAspectJ.aspectOf()
				.getUpdateCountAdvice(this, res);
		return res;
	}
	
	/**
	 * The helper asks the driver for its current result first and wraps it only when both a
	 * processor and a result set exist.
	 */
	public ResultSet getResultSet() throws SQLException {
		return getResultSetMonitored(PreparedStatementMonitorAspectJ.aspectOf(), this);
	}
	
	/**
	 * Pattern shared by every setter below: build a join point with this proxy as both this and
	 * target plus the arguments, call the driver, then pass the index, the static part and the
	 * join point to setParameterAdvice in finally. Each setter must use the part whose signature
	 * matches its own parameters, because overloads such as the two setNull methods have separate
	 * parts.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// Built before the driver call, so the arguments are captured even when the driver throws.
		// Primitives are boxed with Conversions because join point arguments are Objects.
		JoinPoint point = Factory.makeJP(setNullPart, this, this, Conversions.intObject(parameterIndex), Conversions.intObject(sqlType));
		try {
			preparedStatement.setNull(parameterIndex, sqlType);
		} finally {
			// In finally so the advice sees failed as well as successful sets; a driver
			// SQLException propagates once the advice has returned.
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNullPart, point);
		}
	}

	/**
	 * booleanObject boxes x. The part used is setBooleanPart, whose signature lists int:boolean.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBooleanPart, this, this, Conversions.intObject(parameterIndex), Conversions.booleanObject(x));
		try {
			preparedStatement.setBoolean(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBooleanPart, point);
		}
	}

	/**
	 * byteObject boxes x so the join point holds the byte value. The call pairs with setBytePart.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBytePart, this, this, Conversions.intObject(parameterIndex), Conversions.byteObject(x));
		try {
			preparedStatement.setByte(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBytePart, point);
		}
	}

	/**
	 * shortObject boxes the short. The join point must use setShortPart, whose signature lists
	 * int:short.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {
		JoinPoint point = Factory.makeJP(setShortPart, this, this, Conversions.intObject(parameterIndex), Conversions.shortObject(x));
		try {
			preparedStatement.setShort(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setShortPart, point);
		}
	}

	/**
	 * Both the index and the value are boxed with intObject. setIntPart lists int:int, the same
	 * parameter types as setNullPart but under a different method name.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException {
		JoinPoint point = Factory.makeJP(setIntPart, this, this, Conversions.intObject(parameterIndex), Conversions.intObject(x));
		try {
			preparedStatement.setInt(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setIntPart, point);
		}
	}

	/**
	 * longObject boxes the value with no narrowing, so the full 64-bit value reaches the join
	 * point.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		JoinPoint point = Factory.makeJP(setLongPart, this, this, Conversions.intObject(parameterIndex), Conversions.longObject(x));
		try {
			preparedStatement.setLong(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setLongPart, point);
		}
	}

	/**
	 * floatObject boxes the value as given. The matching part is setFloatPart.
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		JoinPoint point = Factory.makeJP(setFloatPart, this, this, Conversions.intObject(parameterIndex), Conversions.floatObject(x));
		try {
			preparedStatement.setFloat(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setFloatPart, point);
		}
	}

	/**
	 * doubleObject boxes the value. setDoublePart carries the int:double signature.
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException {
		JoinPoint point = Factory.makeJP(setDoublePart, this, this, Conversions.intObject(parameterIndex), Conversions.doubleObject(x));
		try {
			preparedStatement.setDouble(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setDoublePart, point);
		}
	}

	/**
	 * Reference arguments such as BigDecimal go into the join point without conversion. A null x
	 * is passed as null to both the join point and the driver.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBigDecimalPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setBigDecimal(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBigDecimalPart, point);
		}
	}

	/**
	 * The String goes into the join point by reference. setNString below has its own part even
	 * though its parameter types are the same.
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		JoinPoint point = Factory.makeJP(setStringPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setString(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setStringPart, point);
		}
	}

	/**
	 * The byte array reference goes into the join point. Its part declares the parameter as [B
	 * rather than byte[].
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBytesPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setBytes(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBytesPart, point);
		}
	}

	/**
	 * The two-argument setDate uses setDatePart; the Calendar overload further down uses
	 * setDateCalendarPart.
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException {
		JoinPoint point = Factory.makeJP(setDatePart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setDate(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setDatePart, point);
		}
	}

	/**
	 * Pairs with setTimePart, not setTimeCalendarPart; swapping them would hand the advice a
	 * signature that does not match this call.
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException {
		JoinPoint point = Factory.makeJP(setTimePart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setTime(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setTimePart, point);
		}
	}

	/**
	 * The Timestamp reference goes into the join point unchanged. setTimestampPart lists
	 * int:java.sql.Timestamp.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		JoinPoint point = Factory.makeJP(setTimestampPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setTimestamp(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setTimestampPart, point);
		}
	}

	/**
	 * With three values the arguments go into an Object[] for the array form of makeJP, as in
	 * every three- and four-value setter below. The int length is boxed, and the stream itself is
	 * not read here.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		JoinPoint point = Factory.makeJP(setAsciiStreamPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.intObject(length) });
		try {
			preparedStatement.setAsciiStream(parameterIndex, x, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setAsciiStreamPart, point);
		}
	}

	/**
	 * Same shape as setAsciiStream with an int length, reported through setUnicodeStreamPart.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		JoinPoint point = Factory.makeJP(setUnicodeStreamPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.intObject(length) });
		try {
			preparedStatement.setUnicodeStream(parameterIndex, x, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setUnicodeStreamPart, point);
		}
	}

	/**
	 * This is the int-length overload. The long-length and no-length setBinaryStream overloads
	 * below each have their own part.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		JoinPoint point = Factory.makeJP(setBinaryStreamPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.intObject(length) });
		try {
			preparedStatement.setBinaryStream(parameterIndex, x, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBinaryStreamPart, point);
		}
	}

	/**
	 * This setObject takes a target SQL type. It is told apart from the two- and four-value
	 * overloads by its own part, setObjectSqlTypePart.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		JoinPoint point = Factory.makeJP(setObjectSqlTypePart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.intObject(targetSqlType) });
		try {
			preparedStatement.setObject(parameterIndex, x, targetSqlType);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setObjectSqlTypePart, point);
		}
	}

	/**
	 * This setObject takes two values. The object goes into the join point as given, whatever its
	 * runtime type.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		JoinPoint point = Factory.makeJP(setObjectValuePart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setObject(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setObjectValuePart, point);
		}
	}

	/**
	 * The Reader and the boxed int length go into an Object[] and are reported through
	 * setCharacterStreamPart.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		JoinPoint point = Factory.makeJP(setCharacterStreamPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), reader, Conversions.intObject(length) });
		try {
			preparedStatement.setCharacterStream(parameterIndex, reader, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setCharacterStreamPart, point);
		}
	}

	/**
	 * The Ref is not inspected here; only its reference goes into the join point and to the
	 * driver.
	 */
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		JoinPoint point = Factory.makeJP(setRefPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setRef(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setRefPart, point);
		}
	}

	/**
	 * This is the Blob-object overload. The InputStream overloads of setBlob use
	 * setBlobStreamLengthPart and setBlobStreamPart.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBlobPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setBlob(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBlobPart, point);
		}
	}

	/**
	 * This is the Clob-object overload. The Reader overloads use setClobReaderLengthPart and
	 * setClobReaderPart.
	 */
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		JoinPoint point = Factory.makeJP(setClobPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setClob(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setClobPart, point);
		}
	}

	/**
	 * The Array reference is passed unchanged to both the join point and the driver.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		JoinPoint point = Factory.makeJP(setArrayPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setArray(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setArrayPart, point);
		}
	}

	/**
	 * Forwarded straight to the driver with no join point, advice or record, unlike the setters.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return preparedStatement.getMetaData();
	}

	/**
	 * The Calendar makes a third join point argument, so the values go through the Object[] form
	 * of makeJP.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		JoinPoint point = Factory.makeJP(setDateCalendarPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, cal });
		try {
			preparedStatement.setDate(parameterIndex, x, cal);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setDateCalendarPart, point);
		}
	}

	/**
	 * As with setDate, the Calendar is the third join point value, and the part is
	 * setTimeCalendarPart rather than setTimePart.
	 */
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		JoinPoint point = Factory.makeJP(setTimeCalendarPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, cal });
		try {
			preparedStatement.setTime(parameterIndex, x, cal);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setTimeCalendarPart, point);
		}
	}

	/**
	 * The Calendar overload of setTimestamp, reported through setTimestampCalendarPart.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		JoinPoint point = Factory.makeJP(setTimestampCalendarPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, cal });
		try {
			preparedStatement.setTimestamp(parameterIndex, x, cal);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setTimestampCalendarPart, point);
		}
	}

	/**
	 * Differs from the two-value setNull: three values including the type-name string, and its own
	 * part, setNullTypeNamePart.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		JoinPoint point = Factory.makeJP(setNullTypeNamePart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), Conversions.intObject(sqlType), typeName });
		try {
			preparedStatement.setNull(parameterIndex, sqlType, typeName);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNullTypeNamePart, point);
		}
	}

	/**
	 * The URL goes into the join point unchanged. setURLPart lists java.net.URL as the parameter
	 * type.
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException {
		JoinPoint point = Factory.makeJP(setURLPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setURL(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setURLPart, point);
		}
	}

	/**
	 * Like getMetaData, this is forwarded without any monitoring.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return preparedStatement.getParameterMetaData();
	}

	/**
	 * The RowId reference passes unchanged to the join point and the driver.
	 */
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		JoinPoint point = Factory.makeJP(setRowIdPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setRowId(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setRowIdPart, point);
		}
	}

	/**
	 * Same parameter types as setString but its own part, so the advice can tell the two methods
	 * apart by the signature's name.
	 */
	public void setNString(int parameterIndex, String value) throws SQLException {
		JoinPoint point = Factory.makeJP(setNStringPart, this, this, Conversions.intObject(parameterIndex), value);
		try {
			preparedStatement.setNString(parameterIndex, value);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNStringPart, point);
		}
	}

	/**
	 * The long length is boxed with longObject. This overload's part differs from the one used by
	 * the Reader-only setNCharacterStream.
	 */
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setNCharacterStreamLengthPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), value, Conversions.longObject(length) });
		try {
			preparedStatement.setNCharacterStream(parameterIndex, value, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNCharacterStreamLengthPart, point);
		}
	}

	/**
	 * This is the NClob-object overload. Each Reader overload of setNClob uses a separate part.
	 */
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		JoinPoint point = Factory.makeJP(setNClobValuePart, this, this, Conversions.intObject(parameterIndex), value);
		try {
			preparedStatement.setNClob(parameterIndex, value);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNClobValuePart, point);
		}
	}

	/**
	 * The Reader and the long length go into an Object[]. The part is setClobReaderLengthPart.
	 */
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setClobReaderLengthPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), reader, Conversions.longObject(length) });
		try {
			preparedStatement.setClob(parameterIndex, reader, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setClobReaderLengthPart, point);
		}
	}

	/**
	 * The InputStream and the long length go into an Object[], reported through
	 * setBlobStreamLengthPart.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setBlobStreamLengthPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), inputStream, Conversions.longObject(length) });
		try {
			preparedStatement.setBlob(parameterIndex, inputStream, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBlobStreamLengthPart, point);
		}
	}

	/**
	 * The Reader and the long length go into an Object[], reported through
	 * setNClobReaderLengthPart.
	 */
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setNClobReaderLengthPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), reader, Conversions.longObject(length) });
		try {
			preparedStatement.setNClob(parameterIndex, reader, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNClobReaderLengthPart, point);
		}
	}

	/**
	 * The SQLXML object goes by reference to both the join point and the driver.
	 */
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		JoinPoint point = Factory.makeJP(setSQLXMLPart, this, this, Conversions.intObject(parameterIndex), xmlObject);
		try {
			preparedStatement.setSQLXML(parameterIndex, xmlObject);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setSQLXMLPart, point);
		}
	}

	/**
	 * Four values, so the Object[] form again; targetSqlType and scaleOrLength are both boxed with
	 * intObject.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		JoinPoint point = Factory.makeJP(setObjectScalePart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.intObject(targetSqlType),
						Conversions.intObject(scaleOrLength) });
		try {
			preparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setObjectScalePart, point);
		}
	}

	/**
	 * This is the long-length overload, boxed with longObject and distinct from the int-length
	 * setAsciiStreamPart.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setAsciiStreamLongPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.longObject(length) });
		try {
			preparedStatement.setAsciiStream(parameterIndex, x, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setAsciiStreamLongPart, point);
		}
	}

	/**
	 * This is the long-length setBinaryStream, reported through setBinaryStreamLongPart.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setBinaryStreamLongPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), x, Conversions.longObject(length) });
		try {
			preparedStatement.setBinaryStream(parameterIndex, x, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBinaryStreamLongPart, point);
		}
	}

	/**
	 * This is the long-length setCharacterStream, reported through setCharacterStreamLongPart.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		JoinPoint point = Factory.makeJP(setCharacterStreamLongPart, this, this,
				new Object[] { Conversions.intObject(parameterIndex), reader, Conversions.longObject(length) });
		try {
			preparedStatement.setCharacterStream(parameterIndex, reader, length);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setCharacterStreamLongPart, point);
		}
	}

	/**
	 * No length argument, so only two values and the two-argument form of makeJP;
	 * setAsciiStreamStreamPart lists int and InputStream.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		JoinPoint point = Factory.makeJP(setAsciiStreamStreamPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setAsciiStream(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setAsciiStreamStreamPart, point);
		}
	}

	/**
	 * This is the stream-only setBinaryStream, using the two-argument makeJP form and
	 * setBinaryStreamStreamPart.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		JoinPoint point = Factory.makeJP(setBinaryStreamStreamPart, this, this, Conversions.intObject(parameterIndex), x);
		try {
			preparedStatement.setBinaryStream(parameterIndex, x);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBinaryStreamStreamPart, point);
		}
	}

	/**
	 * This is the Reader-only setCharacterStream, reported through setCharacterStreamReaderPart.
	 */
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		JoinPoint point = Factory.makeJP(setCharacterStreamReaderPart, this, this, Conversions.intObject(parameterIndex), reader);
		try {
			preparedStatement.setCharacterStream(parameterIndex, reader);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setCharacterStreamReaderPart, point);
		}
	}

	/**
	 * This is the Reader-only setNCharacterStream, using its own part rather than the long-length
	 * one.
	 */
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		JoinPoint point = Factory.makeJP(setNCharacterStreamReaderPart, this, this, Conversions.intObject(parameterIndex), value);
		try {
			preparedStatement.setNCharacterStream(parameterIndex, value);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNCharacterStreamReaderPart, point);
		}
	}

	/**
	 * This is the Reader-only setClob, reported through setClobReaderPart.
	 */
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		JoinPoint point = Factory.makeJP(setClobReaderPart, this, this, Conversions.intObject(parameterIndex), reader);
		try {
			preparedStatement.setClob(parameterIndex, reader);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setClobReaderPart, point);
		}
	}

	/**
	 * This is the stream-only setBlob, reported through setBlobStreamPart.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		JoinPoint point = Factory.makeJP(setBlobStreamPart, this, this, Conversions.intObject(parameterIndex), inputStream);
		try {
			preparedStatement.setBlob(parameterIndex, inputStream);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setBlobStreamPart, point);
		}
	}

	/**
	 * This is the Reader-only setNClob, reported through setNClobReaderPart.
	 */
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		JoinPoint point = Factory.makeJP(setNClobReaderPart, this, this, Conversions.intObject(parameterIndex), reader);
		try {
			preparedStatement.setNClob(parameterIndex, reader);
		} finally {
			PreparedStatementMonitorAspectJ.aspectOf()
					.setParameterAdvice(this, parameterIndex, setNClobReaderPart, point);
		}
	}
	
     /**
      * Direct driver call for the helper's unmonitored path and its timed section. Calling
      * executeQuery() from the helper instead would re-enter the helper without end.
      */
     private final ResultSet rawExecuteQuery() throws SQLException {
	       return this.preparedStatement.executeQuery();
	}

	/**
	 * Order of steps: take the timestamp, return the raw result with no processor, read the
	 * switches, normalize the parameter list, log the start, time the driver call plus wrapping,
	 * log the finish or slow-statement records, log the result set opening, then clear the
	 * parameters whatever the try's outcome.
	 */
	private static final ResultSet executeQueryMonitored(PreparedStatementMonitorAspectJ aspect, PreparedStatementMonitorProxy psmp) throws SQLException {   
		    ResultSet result = null;
	        // openTime stamps every record of this execution and the result set wrapper. It is
	        // taken before setup, while the duration uses the separate start value below.
	        long openTime = System.currentTimeMillis();
	        String sql = psmp.getPreparedSql();
	        MonitorDataProcessor processor = psmp.getMonitorDataProcessor();
	        // With no processor, nothing is recorded and the driver's result set is returned as it is.
	        if(processor == null) {
	        	return psmp.rawExecuteQuery();
	        }
	        // ssdSwitch gates the routine records (start, finish, open, failure). asrdSwitch gates
	        // records carrying parameter values, which are written only for slow statements and
	        // failures. Both stay false when the processor has no properties.
	        Properties switchPro = processor.getSwitchPro();
	        Boolean ssdSwitch = false;
	        Boolean asrdSwitch = false;
	        if(switchPro != null) {
	        	ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
	       		asrdSwitch = (Boolean) switchPro.get("asrdSwitch");
	        }
	        List<Object[][]> param = psmp.getParameterValueList();
	        // An empty list gets an empty placeholder so param.get(0) below has an element to hand
	        // to the records.
	        if(param.isEmpty()) {
	        	param.add(new Object[0][]);
	        } else if (param.size() == 1){
	        	Object[][] oneParam = param.get(0);
	        	int i = 0;
	        	// This loop has an empty body: it only advances i to the first null row or to the
	        	// array's length.
	        	for(; i<oneParam.length && oneParam[i] != null; i++);
	        	param.remove(0);
	        	param.add(0, Arrays.copyOf(oneParam, i));
	        }
			// The start record is queued before the driver runs, so it exists even when the
			// execution fails.
			if (ssdSwitch) {
				processor.putOperationRecord(new PreparedStatementOptRecData.ExecutePreparedStmt(processor, openTime, sql));
			}
			long start = System.currentTimeMillis();
			// The wrapping ResultSetMonitorProxy is built inside the timed section, so its
			// construction counts toward lastTime.
			try {
				// Execute the statement
				result = new ResultSetMonitorProxy(psmp.rawExecuteQuery(), sql,
						openTime, processor);
				// Computed how long did it last time.
				long lastTime = System.currentTimeMillis() - start;
				// A duration equal to the threshold counts as normal. Example: with a threshold of
				// 1000, 1000 ms logs FinishQueryPreparedStmt and 1001 ms logs the timeout records.
				if (lastTime <= processor.getSlowSqlThreshold()) {
					if (ssdSwitch) {
						processor.putOperationRecord(new PreparedStatementOptRecData.FinishQueryPreparedStmt(
								processor, openTime, sql, lastTime));
					}
				} else {
					if (ssdSwitch) {
						processor.putOperationRecord(
								new PreparedStatementOptRecData.FinishQueryPreparedStmtTimeout(processor,
										openTime, sql, lastTime));
					}
					// The slow-statement record carries the first parameter entry as trimmed
					// above.
					if (asrdSwitch) {
						processor
								.putOperationRecord(new PreparedStatementOptRecData.FinishQueryPreparedStmtTimeoutErr(
										processor, openTime, sql,
										param.get(0), lastTime));
					}
				}
				// The opening of the result set is logged after the finish or timeout record, with
				// the same openTime.
				if (ssdSwitch) {
					processor.putOperationRecord(new ResultSetOptRecData.OpenResultSet(processor,
							openTime, sql));
				}
			} catch (SQLException e) {
				// The failure records are queued first, then the same SQLException is rethrown, so
				// the caller sees the driver's exception unchanged.
				if (ssdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmt(processor,openTime, sql, e));
				}
				if (asrdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmtErr(processor,
							openTime, sql, e,param.get(0)));
				}
				throw e;
			}finally {
				// Runs on success and on failure, so the next execution of this statement starts
				// from an empty parameter list.
				param.clear();
			}
	        // Reaching here means the driver succeeded, so this is the wrapper, not the driver's
	        // own result set.
	        return result;
	}
	
     /**
      * Direct driver call; the update helper uses it instead of executeUpdate() to avoid calling
      * itself.
      */
     private final int rawExecuteUpdate() throws SQLException {
	       return this.preparedStatement.executeUpdate();
	}
	 
	/**
	 * Same flow as the query helper, except that the driver's update count is kept and passed into
	 * the finish, timeout and slow-statement records, and no result set is opened.
	 */
	private static final int executeUpdateMonitored(PreparedStatementMonitorAspectJ aspect, PreparedStatementMonitorProxy psmp) throws SQLException {   
		    // -1 is only a starting value: the method either returns the driver's count or throws.
		    int result = -1;
	        // startTime stamps every record of this execution, the role openTime plays in the
	        // query helper.
	        long startTime = System.currentTimeMillis();
	        String sql = psmp.getPreparedSql();
	        MonitorDataProcessor processor = psmp.getMonitorDataProcessor();
	        // With no processor, nothing is recorded and the parameter list is returned to the
	        // caller untouched, not cleared.
	        if(processor == null) {
	        	return psmp.rawExecuteUpdate();
	        }
	        Properties switchPro = processor.getSwitchPro();
	        Boolean ssdSwitch = false;
	        Boolean asrdSwitch = false;
	        if(switchPro != null) {
	        	ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
	       		asrdSwitch = (Boolean) switchPro.get("asrdSwitch");
	        }
	        // Same normalization as for queries: a placeholder when the list is empty, and
	        // trimming to the first null row when there is one entry.
	        List<Object[][]> param = psmp.getParameterValueList();
	        if(param.isEmpty()) {
	        	param.add(new Object[0][]);
	        } else if (param.size() == 1){
	        	Object[][] oneParam = param.get(0);
	        	int i = 0;
	        	for(; i<oneParam.length && oneParam[i] != null; i++);
	        	param.remove(0);
	        	param.add(0, Arrays.copyOf(oneParam, i));
	        }
			if (ssdSwitch) {
				processor.putOperationRecord(new PreparedStatementOptRecData.ExecutePreparedStmt(processor, startTime, sql));
			}
			long start = System.currentTimeMillis();
			try {
				// Execute the statement
				result = psmp.rawExecuteUpdate();
				// Computed how long did it last time.
				long lastTime = System.currentTimeMillis() - start;
				// Compared with the same per-statement threshold as queries, and a duration equal
				// to the threshold counts as normal.
				if (lastTime <= processor.getSlowSqlThreshold()) {
					if (ssdSwitch) {
						processor.putOperationRecord(
								new PreparedStatementOptRecData.FinishUpdatePreparedStmt(processor, startTime,
										sql, lastTime, result));
					}
				} else {
					if (ssdSwitch) {
						processor.putOperationRecord(
								new PreparedStatementOptRecData.FinishUpdatePreparedStmtTimeout(processor,
										startTime, sql, lastTime, result));
					}
					// A slow update with asrdSwitch on gets a record holding the first parameter
					// entry and the update count.
					if (asrdSwitch) {
						processor.putOperationRecord(
								new PreparedStatementOptRecData.FinishUpdatePreparedStmtTimeoutErr(processor,
										startTime, sql, param.get(0), lastTime,
										result));
					}
				}
			} catch (SQLException e) {
				// Failure records use the same types as in the query helper, then the exception is
				// rethrown unchanged.
				if (ssdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmt(processor,startTime, sql, e));
				}
				if (asrdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmtErr(processor,
							startTime, sql, e, param.get(0)));
				}
				throw e;
			}finally {
				// Cleared on every exit of the try, matching the query helper.
				param.clear();
			}
	        return result;
	}
	 
     /**
      * Direct driver call, used so the execute helper does not re-enter itself.
      */
     private final boolean rawExecute() throws SQLException {
	       return this.preparedStatement.execute();
	}
	 
	/**
	 * The boolean from execute() picks between query and update records: true means the first
	 * result is a result set.
	 */
	private static final boolean executeMonitored(PreparedStatementMonitorAspectJ aspect, PreparedStatementMonitorProxy psmp) throws SQLException {
			boolean result = false;
			long startTime = System.currentTimeMillis();
			// Stored before the processor check, so the proxy's last execution time is refreshed
			// on both paths. getResultSet later stamps its wrapper and open record with it.
			psmp.setLastExecuteSqlTime(startTime);
			String sql = psmp.getPreparedSql();
			MonitorDataProcessor processor = psmp.getMonitorDataProcessor();
			if (processor == null) {
				return psmp.rawExecute();
			}
			Properties switchPro = processor.getSwitchPro();
			Boolean ssdSwitch = false;
			Boolean asrdSwitch = false;
			if (switchPro != null) {
				ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
				asrdSwitch = (Boolean) switchPro.get("asrdSwitch");
			}
			// Same normalization as in the other helpers: a placeholder when the list is empty,
			// and trimming when there is one entry.
			List<Object[][]> param = psmp.getParameterValueList();
			if (param.isEmpty()) {
				param.add(new Object[0][]);
			} else if (param.size() == 1) {
				Object[][] oneParam = param.get(0);
				int i = 0;
				for (; i < oneParam.length && oneParam[i] != null; i++)
					;
				param.remove(0);
				param.add(0, Arrays.copyOf(oneParam, i));
			}
			if (ssdSwitch) {
				processor.putOperationRecord(new PreparedStatementOptRecData.ExecutePreparedStmt(processor,
						startTime, sql));
			}
			long start = System.currentTimeMillis();
			try {
				// Execute the statement
				result = psmp.rawExecute();
				// Computed how long did it last time.
				long lastTime = System.currentTimeMillis() - start;
				if (lastTime <= processor.getSlowSqlThreshold()) {
					// A true result writes query finish records. The result set itself is neither
					// fetched nor wrapped here; getResultSet does that.
					if (result) {
						if (ssdSwitch) {
							processor.putOperationRecord(new PreparedStatementOptRecData.FinishQueryPreparedStmt(processor,
									startTime, sql, lastTime));
						}
					} else {
						// A false result means an update count or no result. The update record
						// carries no count, because execute() returns only a boolean.
						if (ssdSwitch) {
							processor.putOperationRecord(new PreparedStatementOptRecData.FinishUpdatePreparedStmt(
									processor, startTime, sql, lastTime));
						}
					}
				} else {
					// The slow path mirrors the split above; asrdSwitch adds the first parameter
					// entry to the query or the update error record.
					if (result) {
						if (ssdSwitch) {
							processor.putOperationRecord(
									new PreparedStatementOptRecData.FinishQueryPreparedStmtTimeout(processor,
											startTime, sql, lastTime));
						}
						if (asrdSwitch) {
							processor
									.putOperationRecord(new PreparedStatementOptRecData.FinishQueryPreparedStmtTimeoutErr(
											processor, startTime, sql,
											param.get(0), lastTime));
						}
					} else {
						if (ssdSwitch) {
							processor.putOperationRecord(
									new PreparedStatementOptRecData.FinishUpdatePreparedStmtTimeout(processor,
											startTime, sql, lastTime));
						}
						if (asrdSwitch) {
							processor
									.putOperationRecord(new PreparedStatementOptRecData.FinishUpdatePreparedStmtTimeoutErr(
											processor, startTime, sql,
											param.get(0), lastTime));
						}
					}
				}
			} catch (SQLException e) {
				// Same failure records as the other helpers, then the exception is rethrown
				// unchanged.
				if (ssdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmt(processor,startTime, sql, e));
				}
				if (asrdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.PreparedStmtErr(processor,
							startTime, sql, e, param.get(0)));
				}
				throw e;
			}finally {
				// Cleared on every exit of the try so parameters do not carry over into the next
				// run.
				param.clear();
			}
			return result;
	 }
     /**
      * Direct driver call, used so the batch helper does not re-enter itself.
      */
     private final int[] rawExecuteBatch() throws SQLException {
	       return this.preparedStatement.executeBatch();
	 }  
	 
	/**
	 * Reports how many parameter rows were batched and scales the slow threshold by that number.
	 * Slow and error records receive the whole parameter list rather than one entry.
	 */
	private static final int[] executeBatchMonitored(
			PreparedStatementMonitorAspectJ aspect,
			PreparedStatementMonitorProxy psmp) throws SQLException {
		int[] result = null;
		long startTime = System.currentTimeMillis();
		String sql = psmp.getPreparedSql();
		MonitorDataProcessor processor = psmp.getMonitorDataProcessor();
		if (processor == null) {
			return psmp.rawExecuteBatch();
		}
		Properties switchPro = processor.getSwitchPro();
		Boolean ssdSwitch = false;
		Boolean asrdSwitch = false;
		if (switchPro != null) {
			ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
			asrdSwitch = (Boolean) switchPro.get("asrdSwitch");
		}
		// Normalization differs from the single-statement helpers in the else branch below.
		List<Object[][]> param = psmp.getParameterValueList();
		if (param.isEmpty()) {
			param.add(new Object[0][]);
		} else if (param.size() == 1) {
			Object[][] oneParam = param.get(0);
			int i = 0;
			for (; i < oneParam.length && oneParam[i] != null; i++)
				;
			param.remove(0);
			param.add(0, Arrays.copyOf(oneParam, i));
		} else {
			// With two or more entries the last one is dropped and the rest kept. Example: four
			// entries become three, so count is 3.
			param.remove(param.size() - 1);
		}
		// count is at least 1: an empty list gains a placeholder, a single entry stays single, and
		// two or more lose only one entry.
		int count = param.size();
		if (ssdSwitch) {
			processor.putOperationRecord(new PreparedStatementOptRecData.ExecuteBatchPreparedStmt(processor,
					startTime, sql, count));
		}
		long start = System.currentTimeMillis();
		try {
			// Execute the statement
			result = psmp.rawExecuteBatch();
			// Computed how long did it last time.
			long lastTime = System.currentTimeMillis() - start;
			// The threshold scales with count. Example: a threshold of 500 and a count of 3 allow
			// 1500 ms; 1501 ms logs the timeout records.
			if (lastTime <= processor.getSlowSqlThreshold() * count) {
				if (ssdSwitch) {
					processor.putOperationRecord(new PreparedStatementOptRecData.FinishBatchPreparedStmt(
							processor, startTime, sql, lastTime, result));
				}
			} else {
				if (ssdSwitch) {
					processor.putOperationRecord(
							new PreparedStatementOptRecData.FinishBatchPreparedStmtTimeout(processor,
									startTime, sql, lastTime, result));
				}
				// Unlike the single-statement helpers, the slow-batch record carries the whole
				// parameter list.
				if (asrdSwitch) {
					processor.putOperationRecord(
							new PreparedStatementOptRecData.FinishBatchPreparedStmtTimeoutErr(processor,
									startTime, sql, param, lastTime, result));
				}
			}
		} catch (SQLException e) {
			// Computed how long did it
			// last time.
			long lastTime = System.currentTimeMillis() - start;
			// The duration is measured again because the try block's lastTime is out of scope
			// here. Both partial-success records include it.
			if (e instanceof BatchUpdateException) {
				BatchUpdateException bue = (BatchUpdateException) e;
				// The counts the driver reached before failing are taken from the exception. They
				// feed only the records, since the exception is rethrown below.
				result = bue.getUpdateCounts();
				if (ssdSwitch) {
					processor.putOperationRecord(
							new PreparedStatementOptRecData.BatchPreparedStmtPartialSuc(processor,
									startTime, sql, lastTime, result, e));
				}
				if (asrdSwitch) {
					processor.putOperationRecord(
							new PreparedStatementOptRecData.BatchPreparedStmtPartialSucErr(processor,
									startTime, sql, lastTime, result, param, e));
				}
			} else {
				// other unexpected error
				if (asrdSwitch) {
					// A non-batch SQLException writes no routine record even with ssdSwitch on;
					// only asrdSwitch produces one, holding the full parameter list.
					processor.putOperationRecord(
							new PreparedStatementOptRecData.BatchPreparedStmtErr(processor, startTime, sql,
									lastTime, param, e));
				}
			}
			throw e;
		} finally {
			// Cleared on every exit of the try, as in the other helpers.
			param.clear();
		}
		return result;
     }
   
	 
     /**
      * Direct driver call; the helper uses it instead of getResultSet() so it does not call
      * itself.
      */
     private final ResultSet rawGetResultSet() throws SQLException {
	       return this.preparedStatement.getResultSet();
	 }
	 
	/**
	 * Reads only ssdSwitch, since no parameter records are written here. The wrapper and the open
	 * record take getLastExecuteSqlTime(), which execute() in this class refreshes.
	 */
	private static final ResultSet getResultSetMonitored(PreparedStatementMonitorAspectJ aspect, PreparedStatementMonitorProxy psmp) throws SQLException {
			ResultSet result = null;
	        String sql = psmp.getPreparedSql();
	        MonitorDataProcessor processor = psmp.getMonitorDataProcessor();
	        // The driver gives null when the current result is an update count or there are no
	        // more results; that null is handed back unwrapped and unrecorded.
	        result = psmp.rawGetResultSet();
	        if(processor == null || result == null) {
	        	return result;
	        }
	        Properties switchPro = processor.getSwitchPro();
	        Boolean ssdSwitch = false;
	        if(switchPro != null) {
	        	ssdSwitch = (Boolean) switchPro.get("ssdSwitch");
	        }
			// Each call that gets this far builds a new wrapper around whatever the driver
			// returned.
			result = new ResultSetMonitorProxy(result, sql,
					psmp.getLastExecuteSqlTime(), processor);
			// The open record depends on ssdSwitch, but the wrapper is returned either way.
			if (ssdSwitch) {
				processor.putOperationRecord(new ResultSetOptRecData.OpenResultSet(processor,
						psmp.getLastExecuteSqlTime(), sql));
			}
	        return result;
	 }
	 
    /**
     * Static parts describing each setter's signature for its join point. They are declared null
     * and filled by the static block below. That block must stay after these declarations, because
     * field initializers and static blocks run in textual order and a later = null would undo the
     * assignments.
     */
    private static JoinPoint.StaticPart setNullPart = null;
    private static JoinPoint.StaticPart setBooleanPart = null;
    private static JoinPoint.StaticPart setBytesPart = null;
    private static JoinPoint.StaticPart setDatePart = null;
    private static JoinPoint.StaticPart setTimePart = null;
    private static JoinPoint.StaticPart setTimestampPart = null;
    private static JoinPoint.StaticPart setAsciiStreamPart = null;
    private static JoinPoint.StaticPart setUnicodeStreamPart = null;
    private static JoinPoint.StaticPart setBinaryStreamPart = null;
    private static JoinPoint.StaticPart setObjectSqlTypePart = null;
    private static JoinPoint.StaticPart setObjectValuePart = null;
    private static JoinPoint.StaticPart setCharacterStreamPart = null;
    private static JoinPoint.StaticPart setRefPart = null;
    private static JoinPoint.StaticPart setBlobPart = null;
    private static JoinPoint.StaticPart setClobPart = null;
    private static JoinPoint.StaticPart setArrayPart = null;
    private static JoinPoint.StaticPart setDateCalendarPart = null;
    private static JoinPoint.StaticPart setTimeCalendarPart = null;
    private static JoinPoint.StaticPart setTimestampCalendarPart = null;
    private static JoinPoint.StaticPart setNullTypeNamePart = null;
    private static JoinPoint.StaticPart setURLPart = null;
    private static JoinPoint.StaticPart setRowIdPart = null;
    private static JoinPoint.StaticPart setNStringPart = null;
    private static JoinPoint.StaticPart setNCharacterStreamLengthPart = null;
    private static JoinPoint.StaticPart setNClobValuePart = null;
    private static JoinPoint.StaticPart setClobReaderLengthPart = null;
    private static JoinPoint.StaticPart setBlobStreamLengthPart = null;
    private static JoinPoint.StaticPart setNClobReaderLengthPart = null;
    private static JoinPoint.StaticPart setSQLXMLPart = null;
    private static JoinPoint.StaticPart setObjectScalePart = null;
    private static JoinPoint.StaticPart setAsciiStreamLongPart = null;
    private static JoinPoint.StaticPart setBinaryStreamLongPart = null;
    private static JoinPoint.StaticPart setCharacterStreamLongPart = null;
    private static JoinPoint.StaticPart setAsciiStreamStreamPart = null;
    private static JoinPoint.StaticPart setBinaryStreamStreamPart = null;
    private static JoinPoint.StaticPart setCharacterStreamReaderPart = null;
    private static JoinPoint.StaticPart setNCharacterStreamReaderPart = null;
    private static JoinPoint.StaticPart setClobReaderPart = null;
    private static JoinPoint.StaticPart setBlobStreamPart = null;
    private static JoinPoint.StaticPart setNClobReaderPart = null;
    private static JoinPoint.StaticPart setBytePart = null;
    private static JoinPoint.StaticPart setIntPart = null;
    private static JoinPoint.StaticPart setLongPart = null;
    private static JoinPoint.StaticPart setFloatPart = null;
    private static JoinPoint.StaticPart setDoublePart = null;
    private static JoinPoint.StaticPart setBigDecimalPart = null;
    private static JoinPoint.StaticPart setStringPart = null;
    private static JoinPoint.StaticPart setShortPart = null;
    
	static {
		// Runs once during class initialization, before any instance can call a setter, so each
		// setter finds its part already assigned.
		initStaticParts();
	}
	
	/**
	 * Creates one method-execution static part per setter from a single Factory. Each signature is
	 * given as strings: modifiers, method name, declaring type, colon-separated parameter types
	 * and names, exception and return type. The type strings must match the method they belong to,
	 * because that is how overloads such as the three setBlob parts differ.
	 */
	private static void initStaticParts() {
		// The file name and this class are handed to the Factory, which uses them for every part
		// built from it.
		Factory factory = new Factory("PreparedStatementMonitorProxy.java", PreparedStatementMonitorProxy.class);
		// The type string int:int is shared with setInt's part; only the method name separates the
		// two.
		setNullPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setNull", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:int", "parameterIndex:sqlType", "java.sql.SQLException", "void"), 95);
		setBooleanPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBoolean", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:boolean", "parameterIndex:x", "java.sql.SQLException", "void"), 100);
		// [B is the JVM type name for byte[], the form makeMethodSig takes for array types.
		setBytesPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBytes", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:[B", "parameterIndex:x", "java.sql.SQLException", "void"), 145);
		setDatePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setDate", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Date", "parameterIndex:x", "java.sql.SQLException", "void"), 150);
		setTimePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setTime", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Time", "parameterIndex:x", "java.sql.SQLException", "void"), 155);
		setTimestampPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setTimestamp", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Timestamp", "parameterIndex:x", "java.sql.SQLException", "void"), 160);
		setAsciiStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setAsciiStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:int", "parameterIndex:x:length", "java.sql.SQLException", "void"), 165);
		setUnicodeStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setUnicodeStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:int", "parameterIndex:x:length", "java.sql.SQLException", "void"), 173);
		setBinaryStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBinaryStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:int", "parameterIndex:x:length", "java.sql.SQLException", "void"), 178);
		// This is the three-value setObject. The next part is the two-value one, and
		// setObjectScalePart is the four-value one.
		setObjectSqlTypePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setObject", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.lang.Object:int", "parameterIndex:x:targetSqlType", "java.sql.SQLException", "void"), 183);
		setObjectValuePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setObject", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.lang.Object", "parameterIndex:x", "java.sql.SQLException", "void"), 188);
		setCharacterStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setCharacterStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader:int", "parameterIndex:reader:length", "java.sql.SQLException", "void"), 193);
		// Assignments are not in declaration order. This makes no difference, because each part is
		// built on its own.
		setBytePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setByte", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:byte", "parameterIndex:x", "java.sql.SQLException", "void"), 105);
		setRefPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setRef", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Ref", "parameterIndex:x", "java.sql.SQLException", "void"), 198);
		setBlobPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBlob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Blob", "parameterIndex:x", "java.sql.SQLException", "void"), 203);
		setClobPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Clob", "parameterIndex:x", "java.sql.SQLException", "void"), 208);
		setArrayPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setArray", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Array", "parameterIndex:x", "java.sql.SQLException", "void"), 213);
		setDateCalendarPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setDate", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Date:java.util.Calendar", "parameterIndex:x:cal", "java.sql.SQLException", "void"), 223);
		setTimeCalendarPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setTime", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Time:java.util.Calendar", "parameterIndex:x:cal", "java.sql.SQLException", "void"), 228);
		setTimestampCalendarPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setTimestamp", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.Timestamp:java.util.Calendar", "parameterIndex:x:cal", "java.sql.SQLException", "void"), 233);
		// This is the second setNull part, with the type-name String as a third parameter.
		setNullTypeNamePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNull", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:int:java.lang.String", "parameterIndex:sqlType:typeName", "java.sql.SQLException", "void"), 238);
		setURLPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setURL", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.net.URL", "parameterIndex:x", "java.sql.SQLException", "void"), 243);
		setRowIdPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setRowId", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.RowId", "parameterIndex:x", "java.sql.SQLException", "void"), 253);
		setShortPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setShort", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:short", "parameterIndex:x", "java.sql.SQLException", "void"), 110);
		// Same parameter types as setStringPart, so only the method name tells the two apart.
		setNStringPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNString", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.lang.String", "parameterIndex:value", "java.sql.SQLException", "void"), 258);
		setNCharacterStreamLengthPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNCharacterStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader:long", "parameterIndex:value:length", "java.sql.SQLException", "void"), 263);
		setNClobValuePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.NClob", "parameterIndex:value", "java.sql.SQLException", "void"), 268);
		setClobReaderLengthPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader:long", "parameterIndex:reader:length", "java.sql.SQLException", "void"), 273);
		setBlobStreamLengthPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBlob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:long", "parameterIndex:inputStream:length", "java.sql.SQLException", "void"), 278);
		setNClobReaderLengthPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader:long", "parameterIndex:reader:length", "java.sql.SQLException", "void"), 283);
		setSQLXMLPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setSQLXML", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.sql.SQLXML", "parameterIndex:xmlObject", "java.sql.SQLException", "void"), 288);
		// This is the only part here with four parameters, matching setObject with a scale or
		// length.
		setObjectScalePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setObject", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.lang.Object:int:int", "parameterIndex:x:targetSqlType:scaleOrLength", "java.sql.SQLException", "void"), 293);
		setAsciiStreamLongPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setAsciiStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:long", "parameterIndex:x:length", "java.sql.SQLException", "void"), 298);
		setBinaryStreamLongPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBinaryStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream:long", "parameterIndex:x:length", "java.sql.SQLException", "void"), 303);
		setIntPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setInt", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:int", "parameterIndex:x", "java.sql.SQLException", "void"), 115);
		setCharacterStreamLongPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setCharacterStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader:long", "parameterIndex:reader:length", "java.sql.SQLException", "void"), 308);
		// Stream-only overloads start here; each lists just the int index and the stream or reader
		// type.
		setAsciiStreamStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setAsciiStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream", "parameterIndex:x", "java.sql.SQLException", "void"), 313);
		setBinaryStreamStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBinaryStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream", "parameterIndex:x", "java.sql.SQLException", "void"), 318);
		setCharacterStreamReaderPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setCharacterStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader", "parameterIndex:reader", "java.sql.SQLException", "void"), 323);
		setNCharacterStreamReaderPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNCharacterStream", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader", "parameterIndex:value", "java.sql.SQLException", "void"), 328);
		setClobReaderPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader", "parameterIndex:reader", "java.sql.SQLException", "void"), 333);
		setBlobStreamPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBlob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.InputStream", "parameterIndex:inputStream", "java.sql.SQLException", "void"), 338);
		setNClobReaderPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setNClob", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.io.Reader", "parameterIndex:reader", "java.sql.SQLException", "void"), 343);
		setLongPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setLong", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:long", "parameterIndex:x", "java.sql.SQLException", "void"), 120);
		setFloatPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setFloat", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:float", "parameterIndex:x", "java.sql.SQLException", "void"), 125);
		setDoublePart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setDouble", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:double", "parameterIndex:x", "java.sql.SQLException", "void"), 130);
		setBigDecimalPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setBigDecimal", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.math.BigDecimal", "parameterIndex:x", "java.sql.SQLException", "void"), 135);
		// By this assignment every static part field declared above has been set.
		setStringPart = factory.makeSJP("method-execution", factory.makeMethodSig("1","setString", "com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy", "int:java.lang.String", "parameterIndex:x", "java.sql.SQLException", "void"), 140);
	}

}
