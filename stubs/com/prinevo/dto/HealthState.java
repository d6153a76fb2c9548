// Stand-in for the health-check framework's states.
package com.prinevo.dto;

public enum HealthState {
	SUCCESS, FAILED;

	public String getCode() {
		return name();
	}
}
