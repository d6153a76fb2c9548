// Stand-in for the health-check framework's result of one checked resource.
package com.prinevo.dto;

public class DetailResult {
	private String resource;
	private String detailState;
	private String errorInfo;

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getDetailState() {
		return detailState;
	}

	public void setDetailState(String detailState) {
		this.detailState = detailState;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String toString() {
		return "DetailResult[resource=" + resource + ", detailState=" + detailState + ", errorInfo=" + errorInfo + "]";
	}
}
