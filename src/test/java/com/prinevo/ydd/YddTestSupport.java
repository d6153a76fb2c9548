/*
 * Gives the integration tests a live data source and its monitoring output. A static block hooks
 * an in-memory logback appender onto MonitorDataProcessor's logger when the class loads, and start
 * publishes the pool item and the whitelist before init. records drains what was logged, so each
 * call sees only the lines logged since the previous one, and types reduces those lines to their
 * record names.
 */
package com.prinevo.ydd;

import com.prinevo.configcentre.client.utils.YccGlobalPropertyConfigurer;
import com.prinevo.ydd.monitor.processor.MonitorDataProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Joins a data source as a caller does: the pool item and the whitelist are published to the
 * stand-in config centre, and the records are read from the processor's log.
 */
public class YddTestSupport {
	/**
	 * Every caller shares this appender, and records empties it of all lines, including those of
	 * other pools.
	 */
	private static final ListAppender<ILoggingEvent> LOG = new ListAppender<ILoggingEvent>();

	static {
		// A logback appender drops events until it is started; the cast below fails unless logback
		// is the slf4j binding in use.
		LOG.start();
		((Logger) LoggerFactory.getLogger(MonitorDataProcessor.class)).addAppender(LOG);
	}

	public static String poolItem(String database) {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
		// closes. The empty password line gives an empty value.
		return "jdbc.url=jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1\njdbc.username=sa\njdbc.password=\n"
				+ "jdbc.validationQuery=select 1\nother.key=not a pool setting\n";
	}

	public static DynamicDataSource start(String poolId, String whitelist) {
		// Both items must be in place before init, because a listener registered then receives the
		// item's current text at once, or null when nothing was published.
		YccGlobalPropertyConfigurer.publish("ydd", poolId, poolItem(poolId));
		YccGlobalPropertyConfigurer.publish("yihaodian_common", "ydd2_whitelist.txt", whitelist);
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setPoolId(poolId);
		dataSource.init();
		return dataSource;
	}

	/**
	 * The records of the pool logged since the last call, each as its log line.
	 */
	public static List<String> records(String poolId) {
		List<String> records = new ArrayList<String>();
		// logback appends while holding the appender's lock, so holding that lock here keeps new
		// events out between reading the list and clearing it.
		synchronized (LOG) {
			for (ILoggingEvent event : LOG.list) {
				// The trailing comma keeps pool p1 from matching lines of pool p10.
				if (event.getFormattedMessage().contains("[poolId=" + poolId + ",")) {
					records.add(event.getFormattedMessage());
				}
			}
			LOG.list.clear();
		}
		return records;
	}

	/**
	 * The names of the records, in order.
	 */
	public static List<String> types(List<String> records) {
		List<String> types = new ArrayList<String>();
		for (String record : records) {
			// For example, FinishBatchStmt[poolId=p1, ...] gives FinishBatchStmt. Every kept line
			// contains a [, because it matched the check in records.
			types.add(record.substring(0, record.indexOf('[')));
		}
		return types;
	}

	public static String queryOne(Connection connection, String sql) throws SQLException {
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		rs.next();
		// Only the first column of the first row is read.
		String value = rs.getString(1);
		rs.close();
		statement.close();
		return value;
	}
}
