// Stand-in for the config centre client's listener type: only the members this library calls.
package com.prinevo.configcentre.listener;

import java.util.concurrent.Executor;

public interface ConfigureTargetListener {
	/**
	 * The executor on which a change is handed to the listener, or null to hand it at once.
	 */
	Executor getExecutor();

	void receiveConfigInfo(String configInfo);

	void setTargetObject(Object targetObject);
}
