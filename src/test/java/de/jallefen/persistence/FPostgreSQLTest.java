/*
 * Gives FPersistenceTestBase the source name, JDBC settings and table definitions for PostgreSQL,
 * and adds two checks of PostgreSQL-specific conditions. Each check opens a connection, builds a
 * SELECT FQuery with a condition made by that connection, runs the query's SQL text through
 * select, and releases the connection in a finally block so a failed assertion does not leave it
 * open.
 */
package de.jallefen.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jallefen.persistence.query.EQueryType;
import de.jallefen.persistence.query.FQuery;
import de.jallefen.persistence.query.IGisCondition;

import java.util.Properties;

import org.junit.Test;

/** Persistence on PostgreSQL (system properties postgresql.url, postgresql.user, postgresql.password). */
public class FPostgreSQLTest extends FPersistenceTestBase {

	@Override
	protected String source() {
		return "postgresql";
	}

	@Override
	protected Properties properties() {
		// Each setting falls back to a local server on port 5432 with database test and user
		// postgres when its system property is unset.
		return properties("postgresql", "org.postgresql.Driver",
			System.getProperty("postgresql.url", "jdbc:postgresql://127.0.0.1:5432/test"),
			System.getProperty("postgresql.user", "postgres"), System.getProperty("postgresql.password", ""));
	}

	@Override
	protected String[] createTables() {
		return new String[] {
			"CREATE TABLE t_order (title VARCHAR(100), order_id BIGSERIAL PRIMARY KEY, due DATE, created TIMESTAMP, paid BOOLEAN)",
			"CREATE TABLE t_line (order_id BIGINT, line_id BIGSERIAL PRIMARY KEY, text VARCHAR(100))",
			"CREATE TABLE version (major VARCHAR(10), minor VARCHAR(10), micro VARCHAR(10))",
			"CREATE TABLE t_setting (value VARCHAR(20), id INT PRIMARY KEY)"};
	}

	@Test
	public void xorIsBitwise() throws Exception {
		FConnection tConnection = connect();
		try {
			// The condition must treat XOR bitwise: order_id 0 XOR 2 gives 2 and order_id 2 XOR 2
			// gives 0, so only the row with order_id 0 ('none') is expected.
			tConnection.execute("INSERT INTO t_line (order_id, text) VALUES (0, 'none'), (2, 'two')");
			FQuery tQuery = tConnection.createQuery(EQueryType.SELECT);
			tQuery.setColumns("text");
			tQuery.setSource(tQuery.newSource("t_line"));
			tQuery.setCondition(tConnection.createCondition().logicXor("order_id", 2));
			IResult tResult = tConnection.select(tQuery.toString());
			assertTrue(tQuery.toString(), tResult.next());
			assertEquals("none", tResult.getString("text"));
			assertFalse(tResult.next());
			tResult.close();
		} finally {
			release(tConnection);
		}
	}

	@Test
	public void gisAndTextSearchConditions() throws Exception {
		FConnection tConnection = connect();
		try {
			IGisCondition tCondition = tConnection.createGisCondition();
			// The envelopes (0,0)-(2,2) and (1,1)-(3,3) share the square (1,1)-(2,2), and the text
			// 'fox' occurs in the vector, so both conditions on the one object hold.
			tCondition.intersect("ST_MakeEnvelope(0, 0, 2, 2)", "ST_MakeEnvelope(1, 1, 3, 3)");
			tCondition.ts_matches("to_tsvector('english', 'the quick brown fox')", "to_tsquery('english', 'fox')");
			FQuery tQuery = tConnection.createQuery(EQueryType.SELECT);
			tQuery.setColumns("1 AS hit");
			// The subquery yields exactly one row, so whether a row comes back depends only on the
			// condition.
			tQuery.setSource(tQuery.newSource("(SELECT 1) AS one"));
			tQuery.setCondition(tCondition);
			IResult tResult = tConnection.select(tQuery.toString());
			assertTrue(tQuery.toString(), tResult.next());
			assertEquals(1, tResult.getInt("hit"));
			tResult.close();

			IGisCondition tApart = tConnection.createGisCondition();
			// The envelopes (0,0)-(1,1) and (5,5)-(6,6) are disjoint, so the same query with this
			// condition must return no rows.
			tApart.intersect("ST_MakeEnvelope(0, 0, 1, 1)", "ST_MakeEnvelope(5, 5, 6, 6)");
			tQuery.setCondition(tApart);
			tResult = tConnection.select(tQuery.toString());
			assertEquals(0, tResult.size());
			tResult.close();
		} finally {
			release(tConnection);
		}
	}
}
