// Stand-in for the health-check framework's result: the host, the application and one detail a
// checked resource.
package com.prinevo.dto;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
	private String appHost;
	private String appCode;
	private final List<DetailResult> detailResults = new ArrayList<DetailResult>();

	public String getAppHost() {
		return appHost;
	}

	public void setAppHost(String appHost) {
		this.appHost = appHost;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public List<DetailResult> getDetailResults() {
		return detailResults;
	}

	public void addDetailResult(DetailResult detailResult) {
		detailResults.add(detailResult);
	}

	public String toString() {
		return "CheckResult[appHost=" + appHost + ", appCode=" + appCode + ", details=" + detailResults + "]";
	}
}
