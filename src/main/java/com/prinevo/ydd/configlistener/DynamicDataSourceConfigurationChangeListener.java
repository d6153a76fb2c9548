/*
 * Copies each key starting with "jdbc." from the pushed configuration text into the target
 * DynamicDataSource's dds properties, with that prefix removed. The data source is told to reapply
 * its settings only when the resulting set differs from the current one. setTargetObject must run
 * before receiveConfigInfo, because the target is both cast and locked on there.
 */
package com.prinevo.ydd.configlistener;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.configcentre.listener.ConfigureTargetListener;
import com.prinevo.ydd.DynamicDataSource;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class DynamicDataSourceConfigurationChangeListener implements ConfigureTargetListener {
	private volatile Object dataSource = null;
	@Override
	public Executor getExecutor() {
		return null;
	}

	@Override
	public void receiveConfigInfo(String configInfo) {
		if (configInfo != null) {
			Hashtable<String, String> kvs = YccGlobalPropertyConfigurer.loadProperties(configInfo);
			Properties properties = new Properties();
			for (Map.Entry<String, String> kvsEntry : kvs.entrySet()) {
				if (kvsEntry.getKey().startsWith("jdbc.")) {
					// Example: "jdbc.url" is stored as "url", because substring(5) skips the five
					// characters of "jdbc.".
					properties.put(kvsEntry.getKey().substring(5), kvsEntry.getValue());
				}
			}
			// The target itself is the lock, so the clear, copy and reapply steps below run as one
			// step for any code locking on the same object.
			synchronized(dataSource) {
				Properties ddsProperties = ((DynamicDataSource)dataSource).getDdsProperties();
				// When the properties are equal, the clear and the setDataSourceProperties call
				// are skipped, so an unchanged push causes no reapply.
				if (!ddsProperties.equals(properties)) {
					ddsProperties.clear();
					for (String spn : properties.stringPropertyNames()) {
						ddsProperties.setProperty(spn, properties.getProperty(spn));
					}
					((DynamicDataSource)dataSource).setDataSourceProperties();
				}
			}
		}
	}

	@Override
	public void setTargetObject(Object targetObject) {
		this.dataSource = targetObject;
	}
}
