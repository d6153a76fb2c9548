/*
 * Checks the monitoring records that a whitelisted DynamicDataSource writes for connections,
 * transactions, statements, prepared and callable statements, and result sets, using in-memory H2
 * databases. Each test starts a pool with a whitelist line whose last three fields are switches,
 * then reads records(poolId). That call returns only the records made since the previous call, so
 * calling it alone clears the history before the step under test. types reduces the records to
 * their type names. One test builds the statement proxies by hand with a null processor to show
 * that the calls still reach the driver.
 */
package com.prinevo.ydd;

import static com.prinevo.ydd.YddTestSupport.records;
import static com.prinevo.ydd.YddTestSupport.start;
import static com.prinevo.ydd.YddTestSupport.types;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.ydd.monitor.proxy.PreparedStatementMonitorProxy;
import com.prinevo.ydd.monitor.proxy.StatementMonitorProxy;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

public class MonitoringTest {
	@Test
	public void connectionAndTransactionRecords() throws Exception {
		// Only the middle switch is on, so connection and transaction records appear, but the
		// create table below leaves no statement record.
		DynamicDataSource dataSource = start("connPool", "connPool;;;false;true;false");
		Connection connection = dataSource.getConnection();
		List<String> types = types(records("connPool"));
		// The first request makes the pool create a physical connection, so the physical records
		// fall between GetConn and GetConnSuc.
		assertEquals("GetConn", types.get(0));
		assertTrue(types.toString(), types.containsAll(asList("PhyCreateConn", "PhyCreateConnSuc")));
		assertEquals("GetConnSuc", types.get(types.size() - 1));

		connection.setAutoCommit(false);
		// Turning autocommit off a second time adds no second CreateTrans record.
		connection.setAutoCommit(false);
		connection.createStatement().executeUpdate("create table trans (id int)");
		connection.commit();
		// A rollback after a commit is still recorded, as RollbackTrans.
		connection.rollback();
		assertEquals(asList("CreateTrans", "CommitTrans", "RollbackTrans"), types(records("connPool")));
		connection.close();
		// close hands the connection back to the pool, so the first record is the logical
		// CloseConn.
		assertEquals("CloseConn", types(records("connPool")).get(0));

		// Changing maxIdle rebuilds the pool, and dropping the old pool closes its idle physical
		// connection, which gives PhyCloseConn.
		YccGlobalPropertyConfigurer.publish("ydd", "connPool", YddTestSupport.poolItem("connPool") + "jdbc.maxIdle=5\n");
		assertTrue(types(records("connPool")).contains("PhyCloseConn"));
	}

	@Test
	public void failedConnectRecordsErrors() {
		// The physical connect fails in the driver proxy, so an error record follows at both the
		// physical and the logical level.
		YccGlobalPropertyConfigurer.publish("ydd", "noDriverPool", "jdbc.url=jdbc:nodriver:x\n");
		YccGlobalPropertyConfigurer.publish("yihaodian_common", "ydd2_whitelist.txt", "noDriverPool;;;false;true;false");
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setPoolId("noDriverPool");
		dataSource.init();
		try {
			dataSource.getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals(asList("GetConn", "PhyCreateConn", "PhyCreateConnErr", "GetConnErr"), types(records("noDriverPool")));
		}
	}

	@Test
	public void statementRecords() throws Exception {
		DynamicDataSource dataSource = start("stmtPool", "stmtPool;;1000;true;false;true");
		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		// Clears the records left over from getting the connection.
		records("stmtPool");
		statement.execute("create table stmt (id int, name varchar(10))");
		List<String> records = records("stmtPool");
		assertEquals(asList("ExecuteStmt", "FinishUpdateStmt"), types(records));
		// The number 10 in the DDL is a literal too, so the prepared form shows varchar(?).
		assertTrue(records.get(1), records.get(1).contains("preparedSql=create table stmt (id int, name varchar(?)), executeTime="));

		statement.executeUpdate("insert into stmt values (1, 'a')");
		records = records("stmtPool");
		assertTrue(records.get(1), records.get(1).startsWith("FinishUpdateStmt[") && records.get(1).endsWith("effectRowCount=1]"));

		statement.addBatch("insert into stmt values (2, 'b')");
		statement.addBatch("insert into stmt values (3, 'c')");
		statement.executeBatch();
		records = records("stmtPool");
		assertEquals(asList("ExecuteBatchStmt", "FinishBatchStmt"), types(records));
		// The batch record keeps the raw SQL of each entry, with its literal values.
		assertTrue(records.get(1), records.get(1).contains(
				"batchSqlList=[insert into stmt values (2, 'b'), insert into stmt values (3, 'c')], executeTime="));
		assertTrue(records.get(1), records.get(1).endsWith("effectRowCounts=[1, 1]]"));

		statement.execute("update stmt set name = 'x' where id > 1");
		statement.getUpdateCount();
		assertNull(statement.getResultSet());
		records = records("stmtPool");
		// Ids 2 and 3 match id > 1, so the count is 2; the third record comes from getUpdateCount.
		assertTrue(records.get(2), records.get(2).startsWith("StmtUpdateCount[")
				&& records.get(2).endsWith("preparedSql=update stmt set name = ? where id > ?, effectRowCount=2]"));

		// Closing the result set at once adds OpenResultSet and CloseResultSet after the query
		// records.
		statement.executeQuery("select name from stmt where id = 1").close();
		assertEquals(asList("ExecuteStmt", "FinishQueryStmt", "OpenResultSet", "CloseResultSet"), types(records("stmtPool")));

		try {
			statement.executeQuery("select * from missing");
			fail();
		} catch (SQLException e) {
			records = records("stmtPool");
			// The failing query gives an error record and a second record carrying the SQLState
			// and the raw SQL.
			assertEquals(asList("ExecuteStmt", "StmtErr", "StmtErrErr"), types(records));
			assertTrue(records.get(2), records.get(2).contains("(SQLState " + e.getSQLState() + "), sql=select * from missing]"));
		}
		connection.close();

		// With a threshold of 0 any query counts as slow; the new line also reaches a data source
		// that is already running.
		YccGlobalPropertyConfigurer.publish("yihaodian_common", "ydd2_whitelist.txt", "stmtPool;;0;true;false;true");
		connection = dataSource.getConnection();
		statement = connection.createStatement();
		records("stmtPool");
		// Summing a million rows makes sure that the execution time is above zero; the result set
		// is never closed, so OpenResultSet is the last record.
		statement.executeQuery("select sum(x) from system_range(1, 1000000)");
		records = records("stmtPool");
		// The slow-query records carry both the prepared form and the raw SQL.
		assertEquals(asList("ExecuteStmt", "FinishQueryStmtTimeout", "FinishQueryStmtTimeoutErr", "OpenResultSet"), types(records));
		assertTrue(records.get(2), records.get(2).contains("preparedSql=select sum(x) from system_range(?, ?), sql=select sum(x) from system_range(1, 1000000)"));
		connection.close();
	}

	@Test
	public void statementsWithoutProcessorReachTheDriver() throws Exception {
		// The connection comes straight from H2 and the proxies get a null processor, so every
		// call must work without writing records.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:noProcessor");
		Statement statement = new StatementMonitorProxy(connection.createStatement(), null);
		statement.execute("create table np (id int)");
		assertEquals(1, statement.executeUpdate("insert into np values (1)"));
		statement.addBatch("insert into np values (2)");
		assertArrayEquals(new int[] { 1 }, statement.executeBatch());
		assertTrue(statement.executeQuery("select id from np").next());
		assertTrue(statement.execute("select id from np"));
		assertTrue(statement.getResultSet().next());

		String sql = "insert into np values (?)";
		PreparedStatement insert = new PreparedStatementMonitorProxy(connection.prepareStatement(sql), null, sql);
		insert.setInt(1, 3);
		assertEquals(1, insert.executeUpdate());
		insert.setInt(1, 4);
		insert.execute();
		insert.setInt(1, 5);
		insert.addBatch();
		assertArrayEquals(new int[] { 1 }, insert.executeBatch());
		sql = "select count(*) from np";
		PreparedStatement count = new PreparedStatementMonitorProxy(connection.prepareStatement(sql), null, sql);
		ResultSet rs = count.executeQuery();
		rs.next();
		// Rows 1 and 2 come from the plain statement, 3 and 4 from the prepared executes, and 5
		// from the batch, so the count is 5.
		assertEquals(5, rs.getInt(1));
		assertTrue(count.execute());
		assertTrue(count.getResultSet().next());
		connection.close();
	}

	@Test
	public void preparedStatementRecordsWithParameters() throws Exception {
		DynamicDataSource dataSource = start("psPool", "psPool;;1000;true;false;true");
		Connection connection = dataSource.getConnection();
		connection.createStatement().execute("create table ps (id int primary key, name varchar(10))");
		PreparedStatement insert = connection.prepareStatement("insert into ps values (?, ?)");
		records("psPool");
		// The parameters are set in reverse order on purpose; the error record below lists them by
		// index, with setInt first.
		insert.setString(2, "a");
		insert.setInt(1, 1);
		insert.executeUpdate();
		List<String> records = records("psPool");
		assertEquals(asList("ExecutePreparedStmt", "FinishUpdatePreparedStmt"), types(records));
		assertTrue(records.get(1), records.get(1).endsWith("result=1]"));
		assertNull(insert.getResultSet());

		insert.setString(2, "b");
		insert.setInt(1, 1);
		try {
			// Id 1 already exists, so the primary key makes this insert fail and the recorded
			// parameters are those of the failed call.
			insert.executeUpdate();
			fail();
		} catch (SQLException e) {
			records = records("psPool");
			assertEquals(asList("ExecutePreparedStmt", "PreparedStmt", "PreparedStmtErr"), types(records));
			assertTrue(records.get(2), records.get(2).endsWith("params=[[setInt, 1], [setString, b]]]"));
		}

		insert.setInt(1, 2);
		insert.setString(2, "c");
		insert.addBatch();
		insert.setInt(1, 2);
		insert.setString(2, "d");
		// Both batch entries use id 2, so the second one breaks the primary key and the driver
		// throws BatchUpdateException.
		insert.addBatch();
		try {
			insert.executeBatch();
			fail();
		} catch (BatchUpdateException e) {
			records = records("psPool");
			assertEquals(asList("ExecuteBatchPreparedStmt", "BatchPreparedStmtPartialSuc", "BatchPreparedStmtPartialSucErr"), types(records));
			// count is the number of parameter sets in the batch, here 2, and paramList keeps each
			// set in the order it was added.
			assertTrue(records.get(0), records.get(0).endsWith("count=2]"));
			assertTrue(records.get(2), records.get(2).contains("paramList=[[[setInt, 2], [setString, c]], [[setInt, 2], [setString, d]]]"));
		}
		connection.close();
	}

	@Test
	public void callableStatementRecords() throws Exception {
		DynamicDataSource dataSource = start("callPool", "callPool;;1000;true;false;true");
		Connection connection = dataSource.getConnection();
		records("callPool");
		// A callable statement is recorded with the prepared-statement types and keeps its call
		// text as the sql.
		CallableStatement call = connection.prepareCall("{? = call upper(?)}");
		call.registerOutParameter(1, Types.VARCHAR);
		call.setString(2, "called");
		call.execute();
		assertEquals("CALLED", call.getString(1));
		List<String> records = records("callPool");
		assertEquals(asList("ExecutePreparedStmt", "FinishQueryPreparedStmt"), types(records));
		assertTrue(records.get(1), records.get(1).contains("sql={? = call upper(?)}"));
		connection.close();
	}

	@Test
	public void resultSetCloseRecordsRowsRead() throws Exception {
		DynamicDataSource dataSource = start("rsPool", "rsPool;;1000;false;false;true");
		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		// Two of the three rows are read before close, so the record reports retrieveRowCount=2.
		ResultSet rs = statement.executeQuery("select x from system_range(1, 3)");
		rs.next();
		rs.next();
		records("rsPool");
		rs.close();
		List<String> records = records("rsPool");
		// Both the first and the second switch are off here, so the close is the only record.
		assertEquals(1, records.size());
		assertTrue(records.get(0), records.get(0).startsWith("CloseResultSet[")
				&& records.get(0).endsWith("sql=select x from system_range(?, ?), retrieveRowCount=2]"));
		connection.close();
	}
}
