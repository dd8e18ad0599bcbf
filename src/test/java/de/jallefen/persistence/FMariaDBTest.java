/*
 * Runs the shared persistence tests against a MariaDB server and adds tests of replace, table
 * existence checks, the query builder and the refusal of GIS conditions. The data source uses the
 * connection type "mysql" with the MariaDB JDBC driver, and createTables gives MariaDB column
 * types with AUTO_INCREMENT keys on t_order and t_line. The query tests insert their own rows into
 * the tables that the base class recreates before each test.
 */
package de.jallefen.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.ICondition;
import de.jallefen.persistence.query.IQuerySyntax;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** Persistence on MariaDB (system properties mariadb.url, mariadb.user, mariadb.password). */
public class FMariaDBTest extends FPersistenceTestBase {

	@Override
	protected String source() {
		return "mariadb";
	}

	@Override
	protected Properties properties() {
		// Each setting falls back to a local server on port 3306 with database test, user root and
		// an empty password.
		return properties("mysql", "org.mariadb.jdbc.Driver",
			System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3306/test"),
			System.getProperty("mariadb.user", "root"), System.getProperty("mariadb.password", ""));
	}

	@Override
	protected String[] createTables() {
		// The base class runs these statements in order after dropping the tables, so each test
		// starts with empty tables and fresh AUTO_INCREMENT counters.
		return new String[] {
			"CREATE TABLE t_order (title VARCHAR(100), order_id BIGINT AUTO_INCREMENT PRIMARY KEY, due DATE, created DATETIME, paid BOOLEAN)",
			"CREATE TABLE t_line (order_id BIGINT, line_id BIGINT AUTO_INCREMENT PRIMARY KEY, text VARCHAR(100))",
			"CREATE TABLE version (major VARCHAR(10), minor VARCHAR(10), micro VARCHAR(10))",
			"CREATE TABLE t_setting (value VARCHAR(20), id INT PRIMARY KEY)"};
	}

	@Test
	public void replaceAndExistingTables() throws Exception {
		FConnection tConnection = connect();
		try {
			FSetting tSetting = new FSetting();
			tSetting.setId(1);
			tSetting.setValue("red");
			// The first replace with id 1 inserts the row, and the second one with the same id
			// overwrites it, so a single row holding "blue" remains.
			assertTrue(tSetting.replace(tConnection));
			tSetting.setValue("blue");
			assertTrue(tSetting.replace(tConnection));
			List<FSetting> tAll = tConnection.getPersister().load(FSetting.class);
			assertEquals(1, tAll.size());
			assertEquals("blue", tAll.get(0).getValue());
			// the children of a to-many relation are replaced with the parent's key
			FOrder tOrder = new FOrder();
			tOrder.setId(9L);
			tOrder.setLines(new java.util.ArrayList<FLine>(java.util.Arrays.asList(new FLine("replaced"))));
			// Afterwards there is exactly one line, and its order_id is 9, the key that was set on
			// the parent.
			assertTrue(tOrder.replace(tConnection));
			List<FLine> tLines = tConnection.getPersister().load(FLine.class);
			assertEquals(1, tLines.size());
			assertEquals(Long.valueOf(9L), tLines.get(0).getOrderId());
			FOrderDao tDao = new FOrderDao(source());
			// hasTable goes through the DAO's existsTable on the data source that source() names.
			assertTrue(tDao.hasTable("t_setting"));
			assertFalse(tDao.hasTable("t_none"));
		} finally {
			release(tConnection);
		}
	}

	@Test
	public void queryBuilder() throws Exception {
		FConnection tConnection = connect();
		try {
			for (int i = 1; i <= 5; i++) {
				tConnection.execute("INSERT INTO t_line (order_id, text) VALUES (" + (i % 2) + ", 'line " + i + "')");
			}
			tConnection.execute("INSERT INTO t_order (order_id, title, paid) VALUES (1, 'odd', 1)");
			IQuerySyntax tSyntax = tConnection.getQuerySyntax();

			FQuery tQuery = tConnection.createQuery(EQueryType.SELECT);
			tQuery.setColumns(tSyntax.count("t_line.line_id", "n"), tSyntax.max("t_line.line_id", "top"),
				tSyntax.min("t_line.line_id", "low"), tSyntax.avg("t_line.line_id", "mean"), "t_order.title",
				tSyntax.as(tSyntax.ifNull("NULL", "none"), "fallback"));
			tQuery.setSource(tQuery.newSource("t_line").joinInner("t_order",
				tConnection.createCondition().equalsField("t_line.order_id", "t_order.order_id")));
			tQuery.getCondition().greater("t_line.line_id", 0).groupBy("t_order.title");
			IResult tResult = tConnection.select(tQuery.toString());
			assertTrue(tResult.next());
			assertEquals(3, tResult.getInt("n"));
			assertEquals(5, tResult.getInt("top"));
			assertEquals(1, tResult.getInt("low"));
			assertEquals(3.0, tResult.getDouble("mean"), 0.0);
			assertEquals("odd", tResult.getString("title"));
			assertEquals("none", tResult.getString("fallback"));
			tResult.close();

			assertEquals(3, lines(tConnection, tConnection.createCondition().between("line_id", 2, 4)));
			assertEquals(2, lines(tConnection, tConnection.createCondition().in("line_id", "1,5")));
			assertEquals(3, lines(tConnection, tConnection.createCondition().notIn("line_id", "1,5")));
			assertEquals(5, lines(tConnection, tConnection.createCondition().like("text", "line%")));
			assertEquals(2, lines(tConnection, tConnection.createCondition().lessEqual("line_id", 2)));
			assertEquals(1, lines(tConnection, tConnection.createCondition().equals("order_id", 0).less("line_id", 3)));
			// NOT (order_id = 0) AND (line_id = 1 OR line_id = 2)
			assertEquals(1, lines(tConnection, tConnection.createCondition().not().equals("order_id", 0).notEnd()
				.or().equals("line_id", 1).equals("line_id", 2)));
			assertEquals(3, lines(tConnection, tConnection.createCondition()
				.exists("SELECT 1 FROM t_order WHERE t_order.order_id = t_line.order_id")));
			// order_random only changes the order of rows, and every text is set, so all five rows
			// come back.
			assertEquals(5, lines(tConnection, tConnection.createCondition().isNotNull("text").order_random("line_id")));
			// The descending order is applied before the limit, which cuts the five rows to two.
			assertEquals(2, lines(tConnection, tConnection.createCondition().order_desc("line_id").limit(2)));

			// an UPDATE with an open or() group
			FQuery tUpdate = tConnection.createQuery(EQueryType.UPDATE);
			tUpdate.setSource(tUpdate.newSource("t_line"));
			tUpdate.addValue("text", "changed");
			tUpdate.getCondition().or().equals("line_id", 1).equals("line_id", 2);
			assertEquals(2, tConnection.execute(tUpdate.toString()).getAffectedRows());

			FQuery tDistinct = tConnection.createQuery(EQueryType.SELECT);
			// The distinct column yields the two order_id values 0 and 1.
			tDistinct.setColumns(tSyntax.distinct("order_id"));
			tDistinct.setSource(tDistinct.newSource("t_line"));
			IResult tRows = tConnection.select(tDistinct.toString());
			assertEquals(2, tRows.size());
			tRows.close();
		} finally {
			release(tConnection);
		}
	}

	@Test(expected = UnsupportedOperationException.class)
	public void gisConditionIsRefused() throws Exception {
		FConnection tConnection = connect();
		try {
			// A MariaDB connection throws UnsupportedOperationException here, which is what the
			// test expects; the finally block still gives the connection back.
			tConnection.createGisCondition();
		} finally {
			release(tConnection);
		}
	}

	/**
	 * Selects line_id from t_line under the given condition and returns the row count from size(),
	 * closing the result before returning.
	 */
	private int lines(FConnection pConnection, ICondition pCondition) throws FPersistenceException {
		FQuery tQuery = pConnection.createQuery(EQueryType.SELECT);
		tQuery.setColumns("line_id");
		tQuery.setSource(tQuery.newSource("t_line"));
		tQuery.setCondition(pCondition);
		IResult tResult = pConnection.select(tQuery.toString());
		int tSize = tResult.size();
		tResult.close();
		return tSize;
	}
}
