/*
 * Holds one pool's monitoring settings, read once from its whitelist properties, and logs each
 * record handed to putOperationRecord. All fields are final, so a changed whitelist takes a new
 * instance.
 */
package com.prinevo.ydd.monitor.processor;

import com.prinevo.ydd.monitor.data.optrecdata.OptRecData;

import java.util.Properties;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the monitoring records of one pool and writes each to its log, one line at INFO. The
 * switches and the slow-SQL threshold come from the pool's whitelist settings (ydd2Properties).
 */
public class MonitorDataProcessor {
	private static final Logger LOGGER = LoggerFactory.getLogger(MonitorDataProcessor.class);
	private final String poolId;
	private final Properties switchPro = new Properties();
	private final long slowSqlThreshold;

	/**
	 * The switches read as true only where the whitelist gave a value that reads as true; the
	 * threshold takes any number form that the whitelist let through, such as "2000" or "2e3".
	 */
	public MonitorDataProcessor(String poolId, Properties ydd2Properties) {
		this.poolId = poolId;
		for (String switchName : new String[] { "ssdSwitch", "dssdSwitch", "asrdSwitch" }) {
			// Each switch is stored as a Boolean object, so readers cast get(...) to Boolean; a
			// missing value stores false.
			switchPro.put(switchName, Boolean.valueOf(BooleanUtils.toBoolean(ydd2Properties.getProperty(switchName))));
		}
		// createNumber gives a floating value for "2e3", and longValue cuts it to 2000; "1.9"
		// becomes 1.
		this.slowSqlThreshold = NumberUtils.createNumber(ydd2Properties.getProperty("slowSqlThreshold")).longValue();
	}

	public String getPoolId() {
		return poolId;
	}

	/**
	 * "ssdSwitch", "dssdSwitch" and "asrdSwitch", each a Boolean.
	 */
	public Properties getSwitchPro() {
		return switchPro;
	}

	public long getSlowSqlThreshold() {
		return slowSqlThreshold;
	}

	public void putOperationRecord(OptRecData record) {
		// With the {} placeholder, the record's toString runs only when INFO is enabled.
		LOGGER.info("{}", record);
	}
}
