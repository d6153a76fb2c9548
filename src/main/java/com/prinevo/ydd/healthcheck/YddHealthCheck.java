/*
 * Checks the health of each registered dynamic data source. On request it takes a connection from
 * each source, runs a validation query and reports success or failure for that source. Results are
 * tagged with this host's address. getInstance lazily creates one shared instance and registers it
 * with HealthCheckUtil. The data source list starts empty and is supplied through the setter or by
 * adding to the list the getter returns. Until then getRealTimeInfo returns only the host.
 */
package com.prinevo.ydd.healthcheck;

import com.prinevo.configcentre.utils.AppUtils;
import com.prinevo.dto.CheckResult;
import com.prinevo.dto.DetailResult;
import com.prinevo.dto.HealthState;
import com.prinevo.healthcheck.HealthCheckType;
import com.prinevo.healthcheck.HealthCheckUtil;
import com.prinevo.healthcheck.HealthCheckable;
import com.prinevo.ydd.DynamicDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YddHealthCheck implements HealthCheckable {
	private static final Logger logger = LoggerFactory
			.getLogger(YddHealthCheck.class);
	private static YddHealthCheck instance = null;

	/**
	 * Synchronized so that concurrent first calls create and register exactly one instance.
	 */
	public synchronized static YddHealthCheck getInstance() {
		if (instance == null) {
			instance = new YddHealthCheck();
			instance.register();
		}
		return instance;
	}

	private List<DynamicDataSource> dataSourceList = new ArrayList<DynamicDataSource>();

	public List<DynamicDataSource> getDataSourceList() {
		return dataSourceList;
	}

	public void setDataSourceList(List<DynamicDataSource> dataSourceList) {
		this.dataSourceList = dataSourceList;
	}

	public void register() {
		HealthCheckUtil.register(this);
	}

	@Override
	public CheckResult getRealTimeInfo() {
		CheckResult returnResult = new CheckResult();
		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		String host = AppUtils.getHostAddress();
		returnResult.setAppHost(host);
		for (DynamicDataSource dynamicDataSource : dataSourceList) {
			DetailResult detailResult = new DetailResult();
			// The detail is added before the check runs, so each source gets one entry even when
			// its check fails.
			returnResult.addDetailResult(detailResult);
			String poolId = dynamicDataSource.getPoolId();
			String jdbcUrl = dynamicDataSource.getDdsProperties().getProperty(
					"url");
			String username = dynamicDataSource.getDdsProperties().getProperty(
					"username");
			String validationQuery = dynamicDataSource.getDdsProperties()
					.getProperty("validationQuery");
			// Falls back to a default query when the data source properties have no
			// "validationQuery" entry or an empty one.
			if (StringUtils.isEmpty(validationQuery)) {
				validationQuery = "select 1 from dual";
			}
			// The app code comes from the first source's pool id; later sources leave it
			// unchanged.
			if (returnResult.getAppCode() == null) {
				returnResult.setAppCode(poolId);
			}
			try {
				connection = dynamicDataSource.getConnection();
				statement = connection.prepareStatement(validationQuery);
				rs = ((PreparedStatement) statement).executeQuery();
				// The rows are read and thrown away; only whether the query runs without an
				// SQLException decides the state.
				while (rs.next()) {
					rs.getString(1);
				}
				rs.close();
				detailResult.setResource(jdbcUrl + "@" + username);
				detailResult.setDetailState(HealthState.SUCCESS.getCode());
			} catch (SQLException e) {
				logger.error("ydd healthCheck error:" + e.getMessage());
				detailResult.setResource(jdbcUrl + "@" + username);
				detailResult.setDetailState(HealthState.FAILED.getCode());
				detailResult.setErrorInfo(e.getMessage());
			} finally {
				// Close errors are swallowed so that cleanup of one source cannot stop the loop
				// over the remaining sources.
				if (statement != null) {
					try {
						statement.close();
					} catch (Exception e2) {
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e2) {
					}
				}
			}
		}

		return returnResult;
	}

	@Override
	public String getType() {
		return HealthCheckType.YDD.getCode();
	}

}
