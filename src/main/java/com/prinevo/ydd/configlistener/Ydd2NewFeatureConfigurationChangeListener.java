/*
 * Builds the ydd2 feature properties for the target DynamicDataSource from newline-separated
 * whitelist text, and reapplies them when they change. Each whitelist line has the form
 * poolId;archiveIdleTime;slowSqlThreshold;asrdSwitch;dssdSwitch;ssdSwitch. Only the first line
 * that starts with this data source's pool id and ";" is used. The defaults are monitoring off,
 * 300 and 1000, and they are what gets applied when the text is null, empty or has no matching
 * line. setTargetObject must be called before receiveConfigInfo.
 */
package com.prinevo.ydd.configlistener;

import com.prinevo.configcentre.listener.ConfigureTargetListener;
import com.prinevo.ydd.DynamicDataSource;

import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ydd2NewFeatureConfigurationChangeListener implements ConfigureTargetListener {
	private final transient Logger LOGGER = LoggerFactory.getLogger(Ydd2NewFeatureConfigurationChangeListener.class);
	private volatile Object dataSource = null;

	@Override
	public Executor getExecutor() {
		return null;
	}

	@Override
	public void receiveConfigInfo(String configInfo) {
		LOGGER.warn("感知到配置文件yihaodian_common:ydd2_whitelist.txt发生变化");
		Properties properties = new Properties();
		// When no line matches, the three switch keys are absent altogether rather than set to
		// "false".
		properties.setProperty("monitorSupport", "false");
		properties.setProperty("archiveIdleTime", "300");
		properties.setProperty("slowSqlThreshold", "1000");
		if (configInfo != null) {
			DynamicDataSource dds = (DynamicDataSource) dataSource;
			if (StringUtils.isNotEmpty(configInfo)) {
				String[] ydd2_whitelist = StringUtils.split(configInfo, '\n');
				for (String poolIdWithParam : ydd2_whitelist) {
					// The trailing ";" stops pool "a" from matching a line for pool "ab".
					if (poolIdWithParam.startsWith(dds.getPoolId() + ";")) {
						// An empty field keeps its place and its default.
						String[] tmpYdd2Config = StringUtils.splitPreserveAllTokens(poolIdWithParam, ';');
						// Example: "p1;;2000;true" gives four fields, so archiveIdleTime stays 300
						// because the empty field is not a number, slowSqlThreshold becomes 2000,
						// asrdSwitch becomes "true", and dssdSwitch and ssdSwitch stay "false".
						properties.setProperty("monitorSupport", "true");
						properties.setProperty("ssdSwitch", "false");
						properties.setProperty("dssdSwitch", "false");
						properties.setProperty("asrdSwitch", "false");
						if (tmpYdd2Config.length > 1) {
							if(NumberUtils.isNumber(tmpYdd2Config[1])){
								properties.setProperty("archiveIdleTime", tmpYdd2Config[1]);
							}
						}
						if(tmpYdd2Config.length > 2) {
							if(NumberUtils.isNumber(tmpYdd2Config[2])){
								properties.setProperty("slowSqlThreshold", tmpYdd2Config[2]);
							}
						}
						if (tmpYdd2Config.length > 3) {
							// Only a value that toBoolean reads as true, such as "true", "yes" or
							// "on", is stored; any other text leaves the switch at "false".
							if (BooleanUtils.toBoolean(tmpYdd2Config[3])) {
								properties.setProperty("asrdSwitch", tmpYdd2Config[3]);
							}
						}
						if (tmpYdd2Config.length > 4) {
							if (BooleanUtils.toBoolean(tmpYdd2Config[4])) {
								properties.setProperty("dssdSwitch", tmpYdd2Config[4]);
							}
						}
						if (tmpYdd2Config.length > 5) {
							if (BooleanUtils.toBoolean(tmpYdd2Config[5])) {
								properties.setProperty("ssdSwitch", tmpYdd2Config[5]);
							}
						}
						break;
					}
				}
			}
		}
		// This point is reached even for null text, so the defaults replace any earlier whitelist
		// entry.
		synchronized (dataSource) {
			Properties ydd2Properties = ((DynamicDataSource) dataSource).getYdd2Properties();
			if (!ydd2Properties.equals(properties)) { //有变化
				// The existing Properties object is changed in place, so anything holding that
				// object sees the new values, and keys missing from the new set are removed.
				ydd2Properties.clear();
				for (String spn : properties.stringPropertyNames()) {
					ydd2Properties.setProperty(spn, properties.getProperty(spn));
				}
				LOGGER.warn("应用新的配置文件yihaodian_common:ydd2_whitelist.txt");
				((DynamicDataSource) dataSource).setDataSourceProperties();
			}
		}
	}

	@Override
	public void setTargetObject(Object targetObject) {
		this.dataSource = targetObject;
	}
}
