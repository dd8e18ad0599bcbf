/*
 * Holds the tests every database runs: raw SQL, rollback of an open transaction on release, and
 * the save, load, update and delete of an order with its lines. It also covers entities with
 * manually set keys, batch saving, a DAO and the version table. The data source is registered once
 * by name with the singleton FPersistenceManager, after which @Before drops and recreates the
 * tables and @After drops them again, so every test starts with empty tables. Connections come
 * from connect(), with the test instance as the request object, and must be given back through
 * release, mostly in finally blocks. The nested annotated entities map onto t_order, t_line and
 * t_setting.
 */
package de.jallefen.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jallefen.entity.persistence.FPersistableEntity;
import de.jallefen.mapping.base.annotations.AMappable;
import de.jallefen.mapping.persistence.EKeyMode;
import de.jallefen.mapping.persistence.annotations.APersistable;
import de.jallefen.mapping.persistence.annotations.APersistableField;
import de.jallefen.mapping.persistence.annotations.APersistableKey;
import de.jallefen.mapping.persistence.annotations.APersistableRelation;
import de.jallefen.persistence.batch.FPersistenceBatch;
import de.jallefen.persistence.dao.FBasePersistenceDao;
import de.jallefen.persistence.database.FDatabaseConnection;
import de.jallefen.persistence.database.jdbc.FJdbcDataSource;
import de.jallefen.persistence.database.util.FDatabaseVersion;
import de.jallefen.persistence.query.ICondition;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The persistence jobs that every database runs: each subclass names its
 * server, its connection type and its table definitions.
 */
public abstract class FPersistenceTestBase {

	@AMappable
	@APersistable(Table = "t_order")
	public static class FOrder extends FPersistableEntity {
		@APersistableKey
		@APersistableField(Column = "order_id")
		private Long mId;
		@APersistableField
		private String mTitle;
		@APersistableField
		private Date mDue;
		@APersistableField
		private Timestamp mCreated;
		@APersistableField
		private Boolean mPaid;
		/**
		 * Marked optional; in the tests, saving the order stores these lines with the order's key
		 * in their order_id, and loading the order fills the list from t_line.
		 */
		@APersistableRelation(Optional = true)
		private ArrayList<FLine> mLines;

		public Long getId() { return mId; }
		public void setId(Long pId) { mId = pId; }
		public String getTitle() { return mTitle; }
		public void setTitle(String pTitle) { mTitle = pTitle; }
		public Date getDue() { return mDue; }
		public void setDue(Date pDue) { mDue = pDue; }
		public Timestamp getCreated() { return mCreated; }
		public void setCreated(Timestamp pCreated) { mCreated = pCreated; }
		public Boolean getPaid() { return mPaid; }
		public void setPaid(Boolean pPaid) { mPaid = pPaid; }
		public ArrayList<FLine> getLines() { return mLines; }
		public void setLines(ArrayList<FLine> pLines) { mLines = pLines; }
	}

	@AMappable
	@APersistable(Table = "t_line")
	public static class FLine extends FPersistableEntity {
		@APersistableKey
		@APersistableField(Column = "line_id")
		private Long mId;
		@APersistableField(Column = "order_id")
		private Long mOrderId;
		@APersistableField
		private String mText;

		public FLine() {
		}

		/**
		 * Builds an unsaved child with only its text; id and order id stay null until it is saved.
		 */
		public FLine(String pText) {
			mText = pText;
		}

		public Long getId() { return mId; }
		public void setId(Long pId) { mId = pId; }
		public Long getOrderId() { return mOrderId; }
		public void setOrderId(Long pOrderId) { mOrderId = pOrderId; }
		public String getText() { return mText; }
		public void setText(String pText) { mText = pText; }
	}

	/** An entity with a number key of its own, in a table whose first column is text. */
	@AMappable
	@APersistable(Table = "t_setting")
	public static class FSetting extends FPersistableEntity {
		/**
		 * MANUALLY means the caller sets the key before saving, whereas FOrder gets its key filled
		 * in by save in these tests.
		 */
		@APersistableKey(KeyMode = EKeyMode.MANUALLY)
		@APersistableField
		private Integer mId;
		@APersistableField
		private String mValue;

		public Integer getId() { return mId; }
		public void setId(Integer pId) { mId = pId; }
		public String getValue() { return mValue; }
		public void setValue(String pValue) { mValue = pValue; }
	}

	/**
	 * A DAO over FOrder with Long keys, bound to the singleton manager and to the data source name
	 * given.
	 */
	public static class FOrderDao extends FBasePersistenceDao<FOrder, Long> {
		public FOrderDao(String pDataSource) {
			super(FOrder.class);
			setPersistenceManager(FPersistenceManager.getInstance());
			setDataSource(pDataSource);
		}

		@Override
		protected FOrder getKeyEntity(Long pKey) {
			FOrder tOrder = new FOrder();
			tOrder.setId(pKey);
			return tOrder;
		}

		/**
		 * Makes the protected existsTable callable from the tests.
		 */
		public boolean hasTable(String pTable) {
			return existsTable(pTable);
		}
	}

	/**
	 * The apostrophe and the backslash both need quoting in SQL literals, so a round trip of this
	 * text checks toQuery and the saving of string fields.
	 */
	protected static final String TEXT = "it's a \\ backslash";

	/** @return the name of the data source */
	protected abstract String source();

	/** @return the properties of the data source */
	protected abstract Properties properties();

	/** @return the statements creating t_order, t_line, version and t_setting */
	protected abstract String[] createTables();

	/**
	 * Collects the JDBC settings under the keys the data sources read: connection type, driver,
	 * URL, user and password.
	 */
	protected static Properties properties(String pType, String pDriver, String pUrl, String pUser, String pPassword) {
		Properties tProperties = new Properties();
		tProperties.setProperty("connection-type", pType);
		tProperties.setProperty("driver", pDriver);
		tProperties.setProperty("jdbc-url", pUrl);
		tProperties.setProperty("user", pUser);
		tProperties.setProperty("password", pPassword);
		return tProperties;
	}

	protected FConnection connect() throws FPersistenceException {
		return FPersistenceManager.getInstance().getConnection(source(), this);
	}

	protected void release(FConnection pConnection) {
		FPersistenceManager.getInstance().releaseConnection(pConnection);
	}

	private void dropTables(FConnection pConnection) {
		// Drops children before parents; dropping a table that does not exist throws, which is
		// ignored, so this also works on a fresh database.
		for (String tTable : new String[] {"t_line", "t_order", "version", "t_setting"}) {
			try {
				pConnection.execute("DROP TABLE " + tTable);
			} catch (FPersistenceException tNotThere) {
			}
		}
	}

	@Before
	public void createTablesBefore() throws Exception {
		FPersistenceManager tManager = FPersistenceManager.getInstance();
		// The source is registered only once, because the manager refuses a second source with the
		// same name.
		if (tManager.getDataSourceByName(source()) == null) {
			tManager.addDataSource(new FJdbcDataSource(source(), properties()));
		}
		FConnection tConnection = connect();
		dropTables(tConnection);
		for (String tStatement : createTables()) {
			tConnection.execute(tStatement);
		}
		release(tConnection);
	}

	@After
	public void dropTablesAfter() throws Exception {
		FConnection tConnection = connect();
		dropTables(tConnection);
		release(tConnection);
	}

	private int count(FConnection pConnection, String pTable) throws FPersistenceException {
		// Counts the rows with COUNT(*) under the alias n, and fails the test if no row comes
		// back.
		IResult tResult = pConnection.select("SELECT COUNT(*) AS n FROM " + pTable);
		assertTrue(tResult.next());
		int tCount = tResult.getInt("n");
		tResult.close();
		return tCount;
	}

	@Test
	public void sqlThroughConnection() throws Exception {
		FDatabaseConnection tConnection = (FDatabaseConnection) connect();
		try {
			// With Long.class, the result returns the generated keys as Long; toQuery turns TEXT
			// into a quoted SQL literal.
			FExecutionResult tInsert = tConnection.execute("INSERT INTO t_line (order_id, text) VALUES (5, "
				+ tConnection.toQuery(TEXT) + ")", Long.class);
			assertEquals(1, tInsert.getAffectedRows());
			Long tKey = (Long) tInsert.getGeneratedAutoKeys()[0];
			// toQuery of null gives the SQL NULL literal, so this row's text reads back as null.
			tConnection.execute("INSERT INTO t_line (order_id, text) VALUES (6, " + tConnection.toQuery((Object) null) + ")");

			IResult tResult = tConnection.select("SELECT line_id, order_id, text FROM t_line ORDER BY line_id");
			assertEquals(Arrays.asList("line_id", "order_id", "text"), Arrays.asList(tResult.getColumnNames()));
			assertTrue(tResult.next());
			assertEquals(tKey.longValue(), tResult.getLong("line_id"));
			assertEquals(TEXT, tResult.getString("text"));
			// Column index 2 is order_id, since indexes count from 1 as in JDBC.
			assertEquals(5, tResult.getInt(2));
			// The cursor moves to the last row, which is the one with the null text, and then back
			// to the first.
			assertTrue(tResult.last());
			assertNull(tResult.getString("text"));
			assertTrue(tResult.first());
			assertEquals(Long.valueOf(5L), tResult.getValue(Long.class, "order_id"));
			tResult.close();

			// an open transaction is rolled back on release
			tConnection.beginTransaction();
			tConnection.execute("DELETE FROM t_line");
			assertEquals(0, count(tConnection, "t_line"));
		} finally {
			release(tConnection);
		}
		// A connection taken after the release still sees both rows, because the delete was never
		// committed.
		FConnection tNext = connect();
		assertEquals(2, count(tNext, "t_line"));
		release(tNext);
	}

	@Test
	public void entityLifecycle() throws Exception {
		FOrder tOrder = new FOrder();
		tOrder.setTitle(TEXT);
		tOrder.setDue(Date.valueOf("2026-12-24"));
		tOrder.setCreated(Timestamp.valueOf("2026-12-11 08:30:15"));
		tOrder.setPaid(true);
		tOrder.setLines(new ArrayList<FLine>(Arrays.asList(new FLine("one"), new FLine("two"))));
		// Saving by data source name needs no connection from the test; the generated key is
		// written back into the order, which then is no longer new.
		assertTrue(tOrder.save(source()));
		assertNotNull(tOrder.getId());
		assertFalse(tOrder.isNew());

		FOrder tLoaded = new FOrder();
		tLoaded.setId(tOrder.getId());
		FConnection tConnection = connect();
		try {
			// Loading by key also fills the lines relation, here with both children.
			assertTrue(tLoaded.load(tConnection));
			assertEquals(TEXT, tLoaded.getTitle());
			assertEquals(Date.valueOf("2026-12-24"), tLoaded.getDue());
			assertEquals(Timestamp.valueOf("2026-12-11 08:30:15"), tLoaded.getCreated());
			assertEquals(Boolean.TRUE, tLoaded.getPaid());
			assertEquals(2, tLoaded.getLines().size());
			assertEquals(tOrder.getId(), tLoaded.getLines().get(0).getOrderId());

			// update: one child changed, one removed, one new
			tLoaded.setPaid(false);
			FLine tKept = tLoaded.getLines().get(0);
			tKept.setText("changed");
			// The new list keeps the first child with changed text, leaves out the second and adds
			// a third, so save must update, remove and insert children while one order row
			// remains.
			tLoaded.setLines(new ArrayList<FLine>(Arrays.asList(tKept, new FLine("three"))));
			assertTrue(tLoaded.save(tConnection));
			assertEquals(1, count(tConnection, "t_order"));

			IPersister tPersister = tConnection.getPersister();
			// The update set paid to false, so this condition matches the one order and the
			// condition paid = true matches none.
			ICondition tPaid = tConnection.createCondition().equals("paid", false);
			List<FOrder> tOrders = tPersister.load(FOrder.class, tPaid);
			assertEquals(1, tOrders.size());
			assertEquals(TEXT, tOrders.get(0).getTitle());
			List<String> tTexts = new ArrayList<String>();
			for (FLine tLine: tOrders.get(0).getLines()) {
				tTexts.add(tLine.getText());
			}
			// Sorted so that the check does not depend on the order in which the children come
			// back.
			java.util.Collections.sort(tTexts);
			assertEquals(Arrays.asList("changed", "three"), tTexts);
			assertTrue(tPersister.load(FOrder.class, tConnection.createCondition().equals("paid", true)).isEmpty());

			// join load over the relation: one row per child
			List<FOrder> tJoined = tPersister.load(FOrder.class, "Lines", tConnection.createCondition().equals("t_line.text", "three"));
			// Joining over Lines with a filter on t_line.text leaves only the row of child
			// "three", so exactly one order comes back.
			assertEquals(1, tJoined.size());
			assertEquals(tOrder.getId(), tJoined.get(0).getId());

			// an entity filled from a result is not new any more
			IResult tResult = tConnection.select("SELECT order_id, title FROM t_order");
			assertTrue(tResult.next());
			FOrder tFromResult = new FOrder();
			// Loads from the current row of a result that holds only order_id and title.
			assertTrue(tFromResult.load(tResult));
			tResult.close();
			assertFalse(tFromResult.isNew());
			assertEquals(tOrder.getId(), tFromResult.getId());

			assertTrue(tLoaded.delete(tConnection));
			assertEquals(0, count(tConnection, "t_order"));
		} finally {
			release(tConnection);
		}
	}

	@Test
	public void entityWithItsOwnKey() throws Exception {
		FSetting tSetting = new FSetting();
		tSetting.setId(7);
		tSetting.setValue("red");
		// The key 7 is set by hand; save inserts the row, and a load by the same key reads the
		// value back.
		assertTrue(tSetting.save(source()));
		FSetting tLoaded = new FSetting();
		tLoaded.setId(7);
		assertTrue(tLoaded.load(source()));
		assertEquals("red", tLoaded.getValue());
	}

	@Test
	public void batchSavesBySizeAndTimeOut() throws Exception {
		FPersistenceManager tManager = FPersistenceManager.getInstance();
		// The batch collects FLine entities for this data source; removeBatch in the finally block
		// unregisters it by class.
		FPersistenceBatch<FLine> tBatch = tManager.createBatch(FLine.class, source());
		try {
			// With a maximum size of 3 and a time-out of 200, four adds leave one entity below the
			// size limit.
			tBatch.setMaxSize(3);
			tBatch.setTimeOut(200L);
			List<FLine> tLines = new ArrayList<FLine>();
			for (int i = 0; i < 4; i++) {
				FLine tLine = new FLine("batch " + i);
				tLine.setOrderId(1L);
				tLines.add(tLine);
				tBatch.add(tLine);
			}
			// the first three are saved by size, the last one by the time-out
			long tEnd = System.currentTimeMillis() + 10000L;
			// A saved entity gets its generated key written back, so a non-null id on the fourth
			// line shows that the batch ran; the loop gives up after ten seconds.
			while (tLines.get(3).getId() == null && System.currentTimeMillis() < tEnd) {
				Thread.sleep(50);
			}
			for (FLine tLine: tLines) {
				// The line's text is the failure message, naming the line whose id is missing.
				assertNotNull(tLine.getText(), tLine.getId());
			}
		} finally {
			tManager.removeBatch(FLine.class);
		}
		FConnection tConnection = connect();
		assertEquals(4, count(tConnection, "t_line"));
		release(tConnection);
	}

	@Test
	public void daoAndDatabaseVersion() throws Exception {
		FOrderDao tDao = new FOrderDao(source());
		FOrder tOrder = new FOrder();
		tOrder.setTitle("dao");
		tOrder.setPaid(false);
		// insert fills in the generated key, which the later calls use; once deleted by key,
		// findByKey returns null.
		assertTrue(tDao.insert(tOrder));
		assertEquals(1, tDao.findAll().size());
		FOrder tFound = tDao.findByKey(tOrder.getId());
		assertEquals("dao", tFound.getTitle());
		tFound.setTitle("updated");
		assertTrue(tDao.update(tFound));
		assertEquals("updated", tDao.findByKey(tOrder.getId()).getTitle());
		assertTrue(tDao.deleteByKey(tOrder.getId()));
		assertNull(tDao.findByKey(tOrder.getId()));

		// The three parts are saved into the version table, and a load without a key reads them
		// back joined with dots as "1.2.3".
		FDatabaseVersion tVersion = new FDatabaseVersion();
		tVersion.setMajor("1");
		tVersion.setMinor("2");
		tVersion.setMicro("3");
		assertTrue(tVersion.save(source()));
		FDatabaseVersion tRead = new FDatabaseVersion();
		assertTrue(tRead.load(source()));
		assertEquals("1.2.3", tRead.getDatabaseVersion());
	}
}
