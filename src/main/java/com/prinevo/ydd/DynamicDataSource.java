/*
 * Builds and rebuilds a dbcp2 pool from config centre settings. init registers one listener for
 * the pool settings and one for the whitelist, and adds this data source to YddHealthCheck's list.
 * The listeners fill ddsProperties and ydd2Properties and then call setDataSourceProperties, which
 * makes the new pool, routes its driver through JdbcDriverMonitorProxy and swaps it in.
 * getConnection borrows from whichever pool is current.
 */
package com.prinevo.ydd;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.ydd.configlistener.DynamicDataSourceConfigurationChangeListener;
import com.prinevo.ydd.configlistener.Ydd2NewFeatureConfigurationChangeListener;
import com.prinevo.ydd.healthcheck.YddHealthCheck;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.proxy.driver.JdbcDriverMonitorProxy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.dbcp2.BasicDataSourceFactory;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A data source whose pool settings come from the config centre item "ydd":poolId and whose
 * monitoring comes from the whitelist "yihaodian_common":"ydd2_whitelist.txt"; both change live.
 * Call setPoolId, then init once.
 */
public class DynamicDataSource extends AbstractDataSource {
	private static final Logger LOGGER = LoggerFactory.getLogger(DynamicDataSource.class);
	private String poolId;
	/**
	 * The getters return this same live object, not a copy, so the listeners write into it
	 * directly.
	 */
	private final Properties ddsProperties = new Properties();
	private final Properties ydd2Properties = new Properties();

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	/**
	 * The pool settings, the "jdbc." keys of the config centre item without that prefix.
	 */
	public Properties getDdsProperties() {
		return ddsProperties;
	}

	/**
	 * The whitelist settings of this pool.
	 */
	public Properties getYdd2Properties() {
		return ydd2Properties;
	}

	public void init() {
		// poolId is the key of this config item, so it has to be set before init.
		YccGlobalPropertyConfigurer.addConfigListener("ydd", poolId, this, new DynamicDataSourceConfigurationChangeListener());
		YccGlobalPropertyConfigurer.addConfigListener("yihaodian_common", "ydd2_whitelist.txt", this, new Ydd2NewFeatureConfigurationChangeListener());
		// Calling init again registers both listeners again and adds this data source to the list
		// a second time.
		YddHealthCheck.getInstance().getDataSourceList().add(this);
	}

	public Connection getConnection() throws SQLException {
		return getConnectionWithLock();
	}

	/**
	 * Builds a new pool from ddsProperties, whose physical connections pass JdbcDriverMonitorProxy,
	 * and a new processor from ydd2Properties when monitorSupport is on, then swaps both in and
	 * closes the old pool. The listeners call it holding this data source's lock.
	 */
	public void setDataSourceProperties() {
		BasicDataSource pool;
		try {
			// On failure nothing is swapped, so the old pool and its processor stay, even if
			// ydd2Properties changed as well.
			pool = BasicDataSourceFactory.createDataSource(ddsProperties);
		} catch (Exception e) {
			LOGGER.error("ydd pool " + poolId + ": the settings give no pool, the old one stays", e);
			return;
		}
		// Every physical connection that the new pool opens goes through this proxy, which is
		// given this data source.
		pool.setDriver(new JdbcDriverMonitorProxy(this));
		MonitorDataProcessor monitorDataProcessor = null;
		// toBoolean reads "true", "on" and "yes", in any case, as true. A missing or other value
		// leaves the processor null, which turns monitoring off.
		if (BooleanUtils.toBoolean(ydd2Properties.getProperty("monitorSupport"))) {
			monitorDataProcessor = new MonitorDataProcessor(poolId, ydd2Properties);
		}
		DataSource oldPool = swap(pool, monitorDataProcessor);
		if (oldPool != null) {
			// The cast holds because this class only swaps in BasicDataSource pools. The close
			// happens after swap has released the write lock.
			try {
				((BasicDataSource) oldPool).close();
			} catch (SQLException e) {
				LOGGER.warn("ydd pool " + poolId + ": closing the old pool failed", e);
			}
		}
	}
}
