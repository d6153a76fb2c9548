// Stand-in for the health-check framework's check types: only the one this library reports.
package com.prinevo.healthcheck;

public enum HealthCheckType {
	YDD;

	public String getCode() {
		return name();
	}
}
