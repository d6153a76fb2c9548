/*
 * Implements java.sql.Driver by handing each URL-based call to whatever driver DriverManager finds
 * for that URL, so the pool talks to the real database through this object. The version numbers
 * and the compliance flag are fixed, and no parent logger is offered. getCurMDP asks the data
 * source for its processor on every call, so a processor that is added or removed later is seen at
 * once.
 */
package com.prinevo.ydd.monitor.proxy.driver;

import com.prinevo.ydd.AbstractDataSource;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver of a data source's pool: every physical connection passes connect(), which
 * ConnectionMonitorAspectJ records and wraps, and which hands on to the real driver for the URL.
 */
public class JdbcDriverMonitorProxy implements Driver {
	/**
	 * The data source is kept instead of its processor so that getCurMDP always returns the
	 * current one.
	 */
	private final AbstractDataSource dataSource;

	public JdbcDriverMonitorProxy(AbstractDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The processor that the data source holds at the moment of the call, null while monitoring is
	 * off.
	 */
	public MonitorDataProcessor getCurMDP() {
		return dataSource.getMonitorDataProcessor();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// DriverManager.getDriver throws an SQLException ("No suitable driver") when no registered
		// driver accepts the URL, so a bad URL fails here before any connect.
		return DriverManager.getDriver(url).connect(url, info);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return DriverManager.getDriver(url).acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return DriverManager.getDriver(url).getPropertyInfo(url, info);
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * The Driver interface allows this exception when java.util.logging is not used.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
