// Stand-in for the health-check framework's registry: it keeps the registered checks.
package com.prinevo.healthcheck;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HealthCheckUtil {
	private static final List<HealthCheckable> healthChecks = new CopyOnWriteArrayList<HealthCheckable>();

	public static void register(HealthCheckable healthCheckable) {
		healthChecks.add(healthCheckable);
	}

	public static List<HealthCheckable> getHealthChecks() {
		return healthChecks;
	}
}
