/*
 * Shows the whole flow from the caller's side on in-memory H2. It publishes a pool item and a
 * whitelist line, inits the data source and runs a plain statement, a batch insert, a prepared
 * query, a commit, a rollback and a callable, then prints the health check. Finally it republishes
 * the pool item pointing at another database and checks that new connections reach it.
 */
package com.prinevo.ydd.example;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.ydd.DynamicDataSource;
import com.prinevo.ydd.healthcheck.YddHealthCheck;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The caller's part and the config centre's part: publish a pool item and a whitelist line, init
 * a data source and use it. The monitoring records appear as log lines of MonitorDataProcessor.
 */
public class YddExample {
	public static void main(String[] args) throws Exception {
		YccGlobalPropertyConfigurer.publish("ydd", "examplePool",
				"jdbc.url=jdbc:h2:mem:first;DB_CLOSE_DELAY=-1\njdbc.username=sa\njdbc.password=\njdbc.validationQuery=select 1\n");
		// poolId;archiveIdleTime;slowSqlThreshold;asrdSwitch;dssdSwitch;ssdSwitch
		YccGlobalPropertyConfigurer.publish("yihaodian_common", "ydd2_whitelist.txt", "examplePool;300;1000;true;true;true");
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setPoolId("examplePool");
		// init runs only after both items are published, so it can read them at once.
		dataSource.init();

		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		statement.execute("create table item (id int primary key, name varchar(20))");
		statement.close();
		PreparedStatement insert = connection.prepareStatement("insert into item values (?, ?)");
		for (int id = 1; id <= 3; id++) {
			insert.setInt(1, id);
			insert.setString(2, "item" + id);
			// The three rows are sent as one batch when executeBatch runs.
			insert.addBatch();
		}
		insert.executeBatch();
		insert.close();
		PreparedStatement query = connection.prepareStatement("select id, name from item where id > ?");
		// With id > 1, only rows 2 and 3 are printed.
		query.setInt(1, 1);
		ResultSet rs = query.executeQuery();
		while (rs.next()) {
			System.out.println("row: " + rs.getInt(1) + " " + rs.getString(2));
		}
		rs.close();
		query.close();
		// With auto-commit off, the update is committed and the delete is rolled back, so row 2 is
		// still there afterwards.
		connection.setAutoCommit(false);
		statement = connection.createStatement();
		statement.executeUpdate("update item set name = 'renamed' where id = 1");
		connection.commit();
		statement.executeUpdate("delete from item where id = 2");
		connection.rollback();
		statement.close();
		// Auto-commit is turned back on before the call, so the call runs outside a transaction.
		connection.setAutoCommit(true);
		// Runs H2's UPPER function as a call, so the first column of the result holds CALLED.
		CallableStatement call = connection.prepareCall("call upper(?)");
		call.setString(1, "called");
		rs = call.executeQuery();
		rs.next();
		System.out.println("call: " + rs.getString(1));
		rs.close();
		call.close();
		connection.close();
		System.out.println("health check: " + YddHealthCheck.getInstance().getRealTimeInfo());

		// The config centre pushes a changed pool item: the pool is rebuilt on the new database.
		YccGlobalPropertyConfigurer.publish("ydd", "examplePool",
				"jdbc.url=jdbc:h2:mem:second;DB_CLOSE_DELAY=-1\njdbc.username=sa\njdbc.password=\njdbc.validationQuery=select 1\n");
		connection = dataSource.getConnection();
		statement = connection.createStatement();
		// database() is H2's function for the current database name, so the printed name shows
		// whether the pool now points at the new database.
		rs = statement.executeQuery("select database()");
		rs.next();
		System.out.println("after the change the pool works on database " + rs.getString(1));
		rs.close();
		statement.close();
		connection.close();
	}
}
