/*
 * Lets one replaceable inner pool keep serving connections while it is being replaced.
 * getConnectionWithLock borrows under the shared read lock. swap installs a new pool and processor
 * together under the exclusive write lock and hands the old pool back for the caller to close. The
 * other DataSource methods give fixed answers: no per-user login, no log writer, a zero login
 * timeout, and unwrapping only to types this object already is.
 */
package com.prinevo.ydd;

import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Holds the current pool and the current MonitorDataProcessor. Connections are taken under the
 * read lock and the pool is swapped under the write lock, so no connection comes from a pool that
 * is being closed.
 */
public abstract class AbstractDataSource implements DataSource {
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Guarded by lock; null until the first swap.
	 */
	private DataSource pool;
	/**
	 * getMonitorDataProcessor reads this without the lock, so it is volatile to make the last
	 * swap's value visible.
	 */
	private volatile MonitorDataProcessor monitorDataProcessor;

	/**
	 * Null while monitoring is off.
	 */
	public MonitorDataProcessor getMonitorDataProcessor() {
		return monitorDataProcessor;
	}

	public Connection getConnectionWithLock() throws SQLException {
		lock.readLock().lock();
		try {
			// Before the first swap, a caller gets this SQLException instead of a
			// NullPointerException.
			if (pool == null) {
				throw new SQLException("The data source has no pool settings yet");
			}
			// The read lock is shared, so many threads can borrow at once, while swap waits until
			// every borrow in progress has returned.
			return pool.getConnection();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Puts the new pool and processor in place under the write lock and gives back the old pool.
	 */
	protected DataSource swap(DataSource newPool, MonitorDataProcessor newMonitorDataProcessor) {
		lock.writeLock().lock();
		try {
			DataSource oldPool = pool;
			pool = newPool;
			monitorDataProcessor = newMonitorDataProcessor;
			// On the first call this is null; closing is left to the caller, after the write lock
			// is released.
			return oldPool;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public Connection getConnection(String username, String password) throws SQLException {
		throw new SQLFeatureNotSupportedException("The pool's settings give the user");
	}

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
	}

	public void setLoginTimeout(int seconds) throws SQLException {
	}

	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can come back; the inner pool is never handed out.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
