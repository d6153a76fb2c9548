// Stand-in for the health-check framework's check type: only the members this library calls.
package com.prinevo.healthcheck;

import com.prinevo.dto.CheckResult;

public interface HealthCheckable {
	CheckResult getRealTimeInfo();

	String getType();
}
