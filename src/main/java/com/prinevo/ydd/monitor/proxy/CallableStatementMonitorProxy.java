/*
 * Forwards to the wrapped statement the CallableStatement methods that PreparedStatement lacks:
 * out-parameter registration, getters by index and by name for the out values, and setters by
 * parameter name. Each method makes exactly one call with the same arguments. It returns the
 * driver's value or lets the driver's SQLException through unchanged. None of these methods
 * touches the processor, so they leave no monitoring record and no parameter table entry.
 */
package com.prinevo.ydd.monitor.proxy;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a CallableStatement: the execute, batch and parameter methods are monitored as in
 * PreparedStatementMonitorProxy, and the CallableStatement methods are forwarded.
 */
public class CallableStatementMonitorProxy extends PreparedStatementMonitorProxy implements CallableStatement {
	/**
	 * The same object the parent was given, kept with its CallableStatement type so the methods
	 * below can call the callable methods without a cast.
	 */
	private final CallableStatement callableStatement;

	public CallableStatementMonitorProxy(CallableStatement callableStatement, MonitorDataProcessor processor, String sql) {
		// Java requires the parent constructor first; the field is then set to the same statement,
		// so both views always reach one driver object.
		super(callableStatement, processor, sql);
		this.callableStatement = callableStatement;
	}

	/**
	 * Out parameters must be registered before the statement runs. The registration goes straight
	 * to the driver and is not stored in the parameter tables.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		callableStatement.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * scale is the number of digits after the decimal point for DECIMAL and NUMERIC out
	 * parameters.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		callableStatement.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * wasNull answers for the last value read from the wrapped statement. It stays right only
	 * because every getter here forwards; a getter answered inside this proxy would make it report
	 * on an older read.
	 */
	public boolean wasNull() throws SQLException {
		return callableStatement.wasNull();
	}

	/**
	 * Getters by index read out values once the statement has run; the index is 1-based and
	 * matches the one passed to registerOutParameter.
	 */
	public String getString(int parameterIndex) throws SQLException {
		return callableStatement.getString(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return callableStatement.getBoolean(parameterIndex);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return callableStatement.getByte(parameterIndex);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return callableStatement.getShort(parameterIndex);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return callableStatement.getInt(parameterIndex);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return callableStatement.getLong(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return callableStatement.getFloat(parameterIndex);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return callableStatement.getDouble(parameterIndex);
	}

	/**
	 * JDBC deprecates the scale overload in favour of getBigDecimal(int). It is forwarded as well,
	 * so callers of either form reach the driver.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return callableStatement.getBigDecimal(parameterIndex, scale);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return callableStatement.getBytes(parameterIndex);
	}

	/**
	 * getDate, getTime and getTimestamp without a Calendar leave the choice of time zone to the
	 * driver.
	 */
	public Date getDate(int parameterIndex) throws SQLException {
		return callableStatement.getDate(parameterIndex);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return callableStatement.getTime(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return callableStatement.getTimestamp(parameterIndex);
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return callableStatement.getObject(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return callableStatement.getBigDecimal(parameterIndex);
	}

	/**
	 * The map names the Java class to build for each SQL user-defined type, for this one read
	 * only.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		return callableStatement.getObject(parameterIndex, map);
	}

	/**
	 * Ref, Blob, Clob and Array results are driver objects handed back without wrapping, so later
	 * calls on them are not monitored.
	 */
	public Ref getRef(int parameterIndex) throws SQLException {
		return callableStatement.getRef(parameterIndex);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return callableStatement.getBlob(parameterIndex);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return callableStatement.getClob(parameterIndex);
	}

	public Array getArray(int parameterIndex) throws SQLException {
		return callableStatement.getArray(parameterIndex);
	}

	/**
	 * The Calendar supplies the time zone used to build the value when the database value carries
	 * none.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return callableStatement.getDate(parameterIndex, cal);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return callableStatement.getTime(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return callableStatement.getTimestamp(parameterIndex, cal);
	}

	/**
	 * typeName is the SQL type name needed for user-defined and REF out parameters.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		callableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	/**
	 * Registration by name works like the index forms above; only the parameter is named instead
	 * of numbered.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		callableStatement.registerOutParameter(parameterName, sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		callableStatement.registerOutParameter(parameterName, sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		callableStatement.registerOutParameter(parameterName, sqlType, typeName);
	}

	public java.net.URL getURL(int parameterIndex) throws SQLException {
		return callableStatement.getURL(parameterIndex);
	}

	/**
	 * From here on, the setters take a parameter name. They bypass the parent's index-based
	 * setters, so getParameterValueList gets no row for them and these values never appear in the
	 * parameter tables.
	 */
	public void setURL(String parameterName, java.net.URL val) throws SQLException {
		callableStatement.setURL(parameterName, val);
	}

	/**
	 * setNull needs the SQL type so the driver knows how to send the null.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		callableStatement.setNull(parameterName, sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		callableStatement.setBoolean(parameterName, x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		callableStatement.setByte(parameterName, x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		callableStatement.setShort(parameterName, x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		callableStatement.setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		callableStatement.setLong(parameterName, x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		callableStatement.setFloat(parameterName, x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		callableStatement.setDouble(parameterName, x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		callableStatement.setBigDecimal(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		callableStatement.setString(parameterName, x);
	}

	/**
	 * The byte array is passed on as it is; the proxy keeps no copy.
	 */
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		callableStatement.setBytes(parameterName, x);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		callableStatement.setDate(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		callableStatement.setTime(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		callableStatement.setTimestamp(parameterName, x);
	}

	/**
	 * Stream setters hand the stream to the driver, which may read it only when the statement
	 * runs, so the stream has to stay open until then. length counts bytes for byte streams and
	 * characters for readers.
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		callableStatement.setAsciiStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
		callableStatement.setBinaryStream(parameterName, x, length);
	}

	/**
	 * targetSqlType picks the SQL type the driver converts x to; scale counts digits after the
	 * point for DECIMAL and NUMERIC.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		callableStatement.setObject(parameterName, x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		callableStatement.setObject(parameterName, x, targetSqlType);
	}

	/**
	 * Without a target type, the driver picks the SQL type from the Java class of x.
	 */
	public void setObject(String parameterName, Object x) throws SQLException {
		callableStatement.setObject(parameterName, x);
	}

	/**
	 * length is an int here; the JDBC 4 forms further down take a long.
	 */
	public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader, length);
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		callableStatement.setDate(parameterName, x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		callableStatement.setTime(parameterName, x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		callableStatement.setTimestamp(parameterName, x, cal);
	}

	/**
	 * typeName names the SQL type for user-defined and REF parameters set to null.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		callableStatement.setNull(parameterName, sqlType, typeName);
	}

	/**
	 * Getters by name mirror the index getters above, for out parameters registered by name.
	 */
	public String getString(String parameterName) throws SQLException {
		return callableStatement.getString(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return callableStatement.getBoolean(parameterName);
	}

	public byte getByte(String parameterName) throws SQLException {
		return callableStatement.getByte(parameterName);
	}

	public short getShort(String parameterName) throws SQLException {
		return callableStatement.getShort(parameterName);
	}

	public int getInt(String parameterName) throws SQLException {
		return callableStatement.getInt(parameterName);
	}

	public long getLong(String parameterName) throws SQLException {
		return callableStatement.getLong(parameterName);
	}

	public float getFloat(String parameterName) throws SQLException {
		return callableStatement.getFloat(parameterName);
	}

	public double getDouble(String parameterName) throws SQLException {
		return callableStatement.getDouble(parameterName);
	}

	/**
	 * getBytes returns the driver's array; the proxy does not copy it.
	 */
	public byte[] getBytes(String parameterName) throws SQLException {
		return callableStatement.getBytes(parameterName);
	}

	public Date getDate(String parameterName) throws SQLException {
		return callableStatement.getDate(parameterName);
	}

	public Time getTime(String parameterName) throws SQLException {
		return callableStatement.getTime(parameterName);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return callableStatement.getTimestamp(parameterName);
	}

	public Object getObject(String parameterName) throws SQLException {
		return callableStatement.getObject(parameterName);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return callableStatement.getBigDecimal(parameterName);
	}

	/**
	 * As with the index form, the map applies only to this one read.
	 */
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		return callableStatement.getObject(parameterName, map);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return callableStatement.getRef(parameterName);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return callableStatement.getBlob(parameterName);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return callableStatement.getClob(parameterName);
	}

	public Array getArray(String parameterName) throws SQLException {
		return callableStatement.getArray(parameterName);
	}

	/**
	 * Named getters with a Calendar build the value in the Calendar's time zone, as the index
	 * forms do.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getDate(parameterName, cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return callableStatement.getTimestamp(parameterName, cal);
	}

	public java.net.URL getURL(String parameterName) throws SQLException {
		return callableStatement.getURL(parameterName);
	}

	/**
	 * RowId values are driver objects that identify a row, returned unwrapped.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException {
		return callableStatement.getRowId(parameterIndex);
	}

	public RowId getRowId(String parameterName) throws SQLException {
		return callableStatement.getRowId(parameterName);
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		callableStatement.setRowId(parameterName, x);
	}

	/**
	 * setNString, setNCharacterStream and setNClob send the value in the national character set.
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		callableStatement.setNString(parameterName, value);
	}

	/**
	 * The length of setNCharacterStream counts characters.
	 */
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, value, length);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		callableStatement.setNClob(parameterName, value);
	}

	/**
	 * setClob with a Reader and a length lets the driver send the value as a CLOB.
	 */
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setClob(parameterName, reader, length);
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream, length);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		callableStatement.setNClob(parameterName, reader, length);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return callableStatement.getNClob(parameterIndex);
	}

	public NClob getNClob(String parameterName) throws SQLException {
		return callableStatement.getNClob(parameterName);
	}

	/**
	 * SQLXML objects are passed and returned as the driver's own objects, without wrapping.
	 */
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		callableStatement.setSQLXML(parameterName, xmlObject);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return callableStatement.getSQLXML(parameterIndex);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return callableStatement.getSQLXML(parameterName);
	}

	/**
	 * getNString and getNCharacterStream read NCHAR, NVARCHAR and LONGNVARCHAR out values.
	 */
	public String getNString(int parameterIndex) throws SQLException {
		return callableStatement.getNString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return callableStatement.getNString(parameterName);
	}

	/**
	 * Readers come from the driver unwrapped; reading them is not monitored.
	 */
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getNCharacterStream(parameterIndex);
	}

	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getNCharacterStream(parameterName);
	}

	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
		return callableStatement.getCharacterStream(parameterIndex);
	}

	public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
		return callableStatement.getCharacterStream(parameterName);
	}

	/**
	 * The Blob and Clob overloads take ready-made objects instead of streams.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException {
		callableStatement.setBlob(parameterName, x);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		callableStatement.setClob(parameterName, x);
	}

	/**
	 * The long length forms of the stream setters, for values beyond the int range.
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		callableStatement.setAsciiStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
		callableStatement.setBinaryStream(parameterName, x, length);
	}

	public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader, length);
	}

	/**
	 * Forms without a length let the driver read the stream to its end.
	 */
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
		callableStatement.setAsciiStream(parameterName, x);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
		callableStatement.setBinaryStream(parameterName, x);
	}

	public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
		callableStatement.setCharacterStream(parameterName, reader);
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		callableStatement.setNCharacterStream(parameterName, value);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setClob(parameterName, reader);
	}

	/**
	 * The driver reads inputStream; the proxy neither reads nor closes it.
	 */
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		callableStatement.setBlob(parameterName, inputStream);
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		callableStatement.setNClob(parameterName, reader);
	}

	/**
	 * getObject with a Class asks the driver to convert the out value to that type; an unsupported
	 * conversion comes back as the driver's SQLException.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return callableStatement.getObject(parameterIndex, type);
	}

	/**
	 * The named form of the same conversion.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return callableStatement.getObject(parameterName, type);
	}
}
