/*
 * Runs DynamicDataSource against in-memory H2 databases by publishing pool items under the "ydd"
 * group and whitelist lines under "yihaodian_common" as ydd2_whitelist.txt, then checks how data
 * sources that are already running react. start is given a pool id and a whitelist line. The
 * configuration and the health-check registry are global, so later publishes in the same test
 * reach data sources that are already built, and YddHealthCheck also sees data sources created by
 * other tests.
 */
package com.prinevo.ydd;

import static com.prinevo.ydd.YddTestSupport.poolItem;
import static com.prinevo.ydd.YddTestSupport.queryOne;
import static com.prinevo.ydd.YddTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.dto.CheckResult;
import com.prinevo.dto.DetailResult;
import com.prinevo.healthcheck.HealthCheckUtil;
import com.prinevo.ydd.healthcheck.YddHealthCheck;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Test;

public class DynamicDataSourceTest {
	@Test
	public void publishedPoolItemBuildsPoolThatHandsOutConnections() throws Exception {
		DynamicDataSource dataSource = start("jobPool", "");
		// The JDBC URL comes from the published pool item; DB_CLOSE_DELAY=-1 keeps the H2 memory
		// database alive between connections.
		assertEquals("jdbc:h2:mem:jobPool;DB_CLOSE_DELAY=-1", dataSource.getDdsProperties().getProperty("url"));
		assertFalse(dataSource.getDdsProperties().containsKey("key"));
		Connection connection = dataSource.getConnection();
		// H2 reports the database name in upper case, so this proves the pool points at the
		// database named after the pool.
		assertEquals("JOBPOOL", queryOne(connection, "select database()"));
		connection.close();
	}

	@Test
	public void changedPoolItemRebuildsPoolAndSameOrNullChangesNothing() throws Exception {
		DynamicDataSource dataSource = start("changingPool", "");
		Connection connection = dataSource.getConnection();
		// The session id identifies the physical connection, so a later equal id shows that the
		// pool was not rebuilt.
		String session = queryOne(connection, "select session_id()");
		connection.close();

		// Republishing an identical item and then null must both leave the pool in place, so the
		// next request gets back the same idle physical connection.
		YccGlobalPropertyConfigurer.publish("ydd", "changingPool", poolItem("changingPool"));
		YccGlobalPropertyConfigurer.publish("ydd", "changingPool", null);
		connection = dataSource.getConnection();
		assertEquals("the idle connection of the same pool", session, queryOne(connection, "select session_id()"));
		connection.close();

		// A changed item must rebuild the pool, and the new database name proves that the new URL
		// is in use.
		YccGlobalPropertyConfigurer.publish("ydd", "changingPool", poolItem("changedDatabase"));
		connection = dataSource.getConnection();
		assertEquals("CHANGEDDATABASE", queryOne(connection, "select database()"));
		connection.close();
	}

	@Test
	public void whitelistLineSwitchesMonitoringOfItsPoolOnly() {
		// The whitelist fields are pool id; archiveIdleTime; slowSqlThreshold; asrdSwitch;
		// dssdSwitch; ssdSwitch, so this line gives 600, 2000, true, false, true, as the expected
		// properties below show.
		DynamicDataSource listed = start("listedPool", "listedPool;600;2000;true;false;true");
		// This pool is not named in the whitelist, so it gets no processor and monitorSupport is
		// "false".
		DynamicDataSource unlisted = new DynamicDataSource();
		unlisted.setPoolId("unlistedPool");
		unlisted.init();
		Properties expected = new Properties();
		expected.setProperty("monitorSupport", "true");
		expected.setProperty("archiveIdleTime", "600");
		expected.setProperty("slowSqlThreshold", "2000");
		expected.setProperty("asrdSwitch", "true");
		expected.setProperty("dssdSwitch", "false");
		expected.setProperty("ssdSwitch", "true");
		assertEquals(expected, listed.getYdd2Properties());
		MonitorDataProcessor processor = listed.getMonitorDataProcessor();
		assertEquals(Boolean.TRUE, processor.getSwitchPro().get("asrdSwitch"));
		assertEquals(Boolean.FALSE, processor.getSwitchPro().get("dssdSwitch"));
		assertEquals(Boolean.TRUE, processor.getSwitchPro().get("ssdSwitch"));
		// The threshold text "2000" is held by the processor as a long.
		assertEquals(2000L, processor.getSlowSqlThreshold());
		assertNull(unlisted.getMonitorDataProcessor());
		assertEquals("false", unlisted.getYdd2Properties().getProperty("monitorSupport"));

		// An empty whitelist switches monitoring off for a data source that is already running:
		// its processor becomes null.
		YccGlobalPropertyConfigurer.publish("yihaodian_common", "ydd2_whitelist.txt", "");
		assertNull(listed.getMonitorDataProcessor());
		assertEquals("false", listed.getYdd2Properties().getProperty("monitorSupport"));
	}

	@Test
	public void healthCheckReportsWorkingAndFailingDataSources() {
		start("healthyPool", "healthyPool;;;true;true;true");
		// No registered driver accepts jdbc:nodriver, so this pool can never connect and the
		// health check must report it as failed.
		YccGlobalPropertyConfigurer.publish("ydd", "brokenPool", "jdbc.url=jdbc:nodriver:x\njdbc.username=nobody\n");
		DynamicDataSource broken = new DynamicDataSource();
		broken.setPoolId("brokenPool");
		broken.init();

		YddHealthCheck healthCheck = YddHealthCheck.getInstance();
		assertTrue(HealthCheckUtil.getHealthChecks().contains(healthCheck));
		assertEquals("YDD", healthCheck.getType());
		CheckResult result = healthCheck.getRealTimeInfo();
		// The app code is taken from the first data source the health check holds, which may come
		// from an earlier test.
		assertEquals(healthCheck.getDataSourceList().get(0).getPoolId(), result.getAppCode());
		DetailResult healthy = null;
		DetailResult failed = null;
		for (DetailResult detail : result.getDetailResults()) {
			// Each detail's resource has the form url@username; H2's default user here is sa.
			if (detail.getResource().equals("jdbc:h2:mem:healthyPool;DB_CLOSE_DELAY=-1@sa")) {
				healthy = detail;
			} else if (detail.getResource().equals("jdbc:nodriver:x@nobody")) {
				failed = detail;
			}
		}
		assertEquals("SUCCESS", healthy.getDetailState());
		assertNull(healthy.getErrorInfo());
		assertEquals("FAILED", failed.getDetailState());
		// The error text is the message from DriverManager.getDriver.
		assertTrue(failed.getErrorInfo(), failed.getErrorInfo().contains("No suitable driver"));
	}
}
