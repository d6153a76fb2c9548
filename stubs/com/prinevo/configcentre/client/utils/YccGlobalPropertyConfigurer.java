// Stand-in for the config centre client, and for the config centre server itself, kept in memory:
// items are stored by group and dataId, and publish hands a changed item to its listeners.
package com.prinevo.configcentre.client.utils;

import com.prinevo.configcentre.listener.ConfigureTargetListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class YccGlobalPropertyConfigurer {
	private static final Map<String, String> items = new HashMap<String, String>();
	private static final Map<String, List<ConfigureTargetListener>> listeners = new HashMap<String, List<ConfigureTargetListener>>();

	/**
	 * Parses properties text (key=value lines).
	 */
	public static Hashtable<String, String> loadProperties(String text) {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(text));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		Hashtable<String, String> kvs = new Hashtable<String, String>();
		for (String name : properties.stringPropertyNames()) {
			kvs.put(name, properties.getProperty(name));
		}
		return kvs;
	}

	/**
	 * Hands the listener its target object, registers it for the item and hands it the item's
	 * current text (null when it has none).
	 */
	public static void addConfigListener(String group, String dataId, Object targetObject, ConfigureTargetListener listener) {
		listener.setTargetObject(targetObject);
		String text;
		synchronized (items) {
			String key = group + ":" + dataId;
			text = items.get(key);
			List<ConfigureTargetListener> itemListeners = listeners.get(key);
			if (itemListeners == null) {
				itemListeners = new ArrayList<ConfigureTargetListener>();
				listeners.put(key, itemListeners);
			}
			itemListeners.add(listener);
		}
		listener.receiveConfigInfo(text);
	}

	/**
	 * Stores the item's text and hands it to every listener of the item, on the listener's
	 * executor where it gives one.
	 */
	public static void publish(String group, String dataId, final String text) {
		List<ConfigureTargetListener> itemListeners;
		synchronized (items) {
			String key = group + ":" + dataId;
			items.put(key, text);
			itemListeners = listeners.containsKey(key) ? new ArrayList<ConfigureTargetListener>(listeners.get(key))
					: new ArrayList<ConfigureTargetListener>();
		}
		for (final ConfigureTargetListener listener : itemListeners) {
			Executor executor = listener.getExecutor();
			if (executor == null) {
				listener.receiveConfigInfo(text);
			} else {
				executor.execute(new Runnable() {
					public void run() {
						listener.receiveConfigInfo(text);
					}
				});
			}
		}
	}
}
