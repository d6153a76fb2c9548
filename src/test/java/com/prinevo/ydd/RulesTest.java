/*
 * Checks three rules of the library without a config centre: SqlUtils.generatePreparedStatement
 * turns literal values into ? and leaves table and column names alone, a whitelist line is parsed
 * field by field into the data source's ydd2 properties and its monitor processor, and a batch
 * record keeps its own copy of the batch list. The whitelisted helper hands the whitelist text
 * straight to the change listener and never calls init, so a test sees only what the listener
 * does.
 */
package com.prinevo.ydd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prinevo.ydd.configlistener.Ydd2NewFeatureConfigurationChangeListener;
import com.prinevo.ydd.monitor.data.optrecdata.StatementOptRecData;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;
import com.prinevo.ydd.monitor.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class RulesTest {
	@Test
	public void preparedFormReplacesLiteralsButNotNames() {
		assertEquals("select * from t where id = ? and name = ?",
				SqlUtils.generatePreparedStatement("select * from t where id = 5 and name = 'a'", null));
		// Statements that differ only in their literals give the same text, so 7 and 'b' fall
		// together with 5 and 'a'.
		assertEquals(SqlUtils.generatePreparedStatement("select * from t where id = 7 and name = 'b'", null),
				SqlUtils.generatePreparedStatement("select * from t where id = 5 and name = 'a'", null));
		// The digits in col_2 and t1 stay as they are, 1.5 counts as one number, and 'it''s 3'
		// counts as one string: neither the doubled quote nor the 3 inside it ends or splits the
		// literal.
		assertEquals("select col_2 from t1 where v > ? and s = ? and n = ?",
				SqlUtils.generatePreparedStatement("select col_2 from t1 where v > 1.5 and s = 'it''s 3' and n = 42", null));
	}

	/**
	 * The target is set before the text is handed over, because the listener applies the whitelist
	 * to that data source.
	 */
	private static DynamicDataSource whitelisted(String poolId, String whitelist) {
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setPoolId(poolId);
		Ydd2NewFeatureConfigurationChangeListener listener = new Ydd2NewFeatureConfigurationChangeListener();
		listener.setTargetObject(dataSource);
		listener.receiveConfigInfo(whitelist);
		return dataSource;
	}

	@Test
	public void whitelistLineIsMatchedByWholeId() {
		// A line is picked by its whole first field, so p10 does not match pool p1 and the p1 line
		// gives archiveIdleTime 700. Pool p matches no line and gets no processor.
		DynamicDataSource dataSource = whitelisted("p1", "p10;600;2000;true;true;true\np1;700");
		assertEquals("700", dataSource.getYdd2Properties().getProperty("archiveIdleTime"));
		assertNull(whitelisted("p", "p10;600;2000;true;true;true").getMonitorDataProcessor());
	}

	@Test
	public void whitelistValuesThatAreNotNumbersOrTrueKeepTheDefaults() {
		// The field order is
		// poolId;archiveIdleTime;slowSqlThreshold;asrdSwitch;dssdSwitch;ssdSwitch. As asserted,
		// soon leaves archiveIdleTime at 300 and no and maybe give false. The properties keep 2e3
		// and yes as written, while the processor holds 2000 and true for those two fields.
		DynamicDataSource dataSource = whitelisted("p1", "p1;soon;2e3;no;yes;maybe");
		Properties properties = dataSource.getYdd2Properties();
		assertEquals("300", properties.getProperty("archiveIdleTime"));
		assertEquals("2e3", properties.getProperty("slowSqlThreshold"));
		assertEquals("false", properties.getProperty("asrdSwitch"));
		assertEquals("yes", properties.getProperty("dssdSwitch"));
		assertEquals("false", properties.getProperty("ssdSwitch"));
		MonitorDataProcessor processor = dataSource.getMonitorDataProcessor();
		assertEquals(2000L, processor.getSlowSqlThreshold());
		assertEquals(Boolean.TRUE, processor.getSwitchPro().get("dssdSwitch"));
		assertEquals(Boolean.FALSE, processor.getSwitchPro().get("asrdSwitch"));
	}

	@Test
	public void emptyWhitelistFieldKeepsItsPlaceAndDefault() {
		// The empty second field still counts as a field, so 2000 lands in slowSqlThreshold and
		// archiveIdleTime stays 300; leaving off the last two fields is allowed.
		Properties properties = whitelisted("p1", "p1;;2000;true").getYdd2Properties();
		assertEquals("300", properties.getProperty("archiveIdleTime"));
		assertEquals("2000", properties.getProperty("slowSqlThreshold"));
		assertEquals("true", properties.getProperty("asrdSwitch"));
	}

	@Test
	public void recordKeepsBatchListAfterStatementClearsIt() {
		Properties ydd2Properties = new Properties();
		ydd2Properties.setProperty("slowSqlThreshold", "1000");
		MonitorDataProcessor processor = new MonitorDataProcessor("p1", ydd2Properties);
		List<String> batchSqlList = new ArrayList<String>();
		batchSqlList.add("insert into t values (1)");
		StatementOptRecData.FinishBatchStmt record = new StatementOptRecData.FinishBatchStmt(processor, 5L, batchSqlList, 3L, new int[] { 1 });
		// Clearing the caller's list after the record is built must not change the record, so the
		// record holds its own copy.
		batchSqlList.clear();
		// YddTestSupport.records and types match on this Name[poolId=..., ...] form.
		assertEquals("FinishBatchStmt[poolId=p1, time=5, batchSqlList=[insert into t values (1)], executeTime=3, effectRowCounts=[1]]",
				record.toString());
	}
}
