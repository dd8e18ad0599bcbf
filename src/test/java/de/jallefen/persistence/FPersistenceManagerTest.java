/*
 * Tests the connection pool of the singleton FPersistenceManager on in-memory Derby databases. It
 * covers a second requester waiting for a source's only connection and then receiving it on
 * release, and a release that reaches a requester just before it starts to wait. It also checks
 * that a requester of another source does not wait behind a queued one, that idle connections
 * close after their time-out, and that bad drivers, unknown or duplicate sources and sources
 * without a URL are refused. Finally it checks that the manager is exported as a JMX bean through
 * Spring. Waiting requests run on daemon threads and are watched through getRequestQueueSize or
 * thread states, each wait capped at five seconds; @After shuts the manager down after every test.
 */
package de.jallefen.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jallefen.persistence.database.jdbc.FJdbcDataSource;
import de.jallefen.persistence.database.jdbc.derby.FDerbyJdbcDataSource;

import java.lang.management.ManagementFactory;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/** The connection pool of the persistence manager, on an embedded Derby. */
public class FPersistenceManagerTest {

	/**
	 * Each database name gets its own in-memory Derby database, which create=true makes on first
	 * connect.
	 */
	private static Properties derby(String pDatabase) {
		Properties tProperties = new Properties();
		tProperties.setProperty("connection-type", "derby");
		tProperties.setProperty("driver", "org.apache.derby.jdbc.EmbeddedDriver");
		tProperties.setProperty("jdbc-url", "jdbc:derby:memory:" + pDatabase + ";create=true");
		return tProperties;
	}

	/** Requests a connection in a thread of its own, which sets it into pResult. */
	private static Thread request(final FPersistenceManager pManager, final String pSource, final Object pRequest,
			final AtomicReference<FConnection> pResult) {
		// A failure is only printed and leaves pResult null, so the caller's later asserts detect
		// it.
		Thread tThread = new Thread() {
			public void run() {
				try {
					pResult.set(pManager.getConnection(pSource, pRequest));
				} catch (FPersistenceException tException) {
					tException.printStackTrace();
				}
			}
		};
		// A daemon thread, so a requester still blocked after a failed test cannot keep the JVM
		// running.
		tThread.setDaemon(true);
		tThread.start();
		return tThread;
	}

	/** Waits until the thread is blocked, waits or has ended. */
	private static void awaitHalt(Thread pThread) throws InterruptedException {
		// Polls every 10 ms for at most five seconds and returns quietly on time-out, so a thread
		// that never halts is caught by the caller's later asserts.
		long tEnd = System.currentTimeMillis() + 5000L;
		while (pThread.getState() != Thread.State.BLOCKED && pThread.getState() != Thread.State.WAITING
				&& pThread.getState() != Thread.State.TERMINATED && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
	}

	@After
	public void shutdown() throws Exception {
		FPersistenceManager.getInstance().shutdown();
	}

	@Test
	public void secondRequesterWaitsForTheOnlyConnection() throws Exception {
		final FPersistenceManager tManager = FPersistenceManager.getInstance();
		FJdbcDataSource tSource = new FJdbcDataSource("pool", derby("pool"));
		// A limit of one connection forces the second request into the queue.
		tSource.setMaxConnections(1);
		tManager.addDataSource(tSource);
		final FConnection tFirst = tManager.getConnection("pool", this);
		assertEquals(1, tSource.getUsedConnections());

		final AtomicReference<FConnection> tSecond = new AtomicReference<FConnection>();
		Thread tWaiter = request(tManager, "pool", this, tSecond);
		long tEnd = System.currentTimeMillis() + 5000L;
		// Waits until the other thread has entered the request queue, for at most five seconds.
		while (tManager.getRequestQueueSize() == 0 && System.currentTimeMillis() < tEnd) {
			Thread.sleep(20);
		}
		assertEquals(1, tManager.getRequestQueueSize());
		// Releasing the only connection hands it to the waiting thread, so that thread gets the
		// same object and the queue empties.
		tManager.releaseConnection(tFirst);
		tWaiter.join(5000L);
		assertSame(tFirst, tSecond.get());
		assertEquals(0, tManager.getRequestQueueSize());
		tManager.releaseConnection(tSecond.get());
		// After this release the connection goes back to the pool as idle rather than being
		// closed.
		assertEquals(1, tSource.getIdleConnections());
	}

	@Test
	public void releaseWakesEachWaiterForItsOwnSource() throws Exception {
		FPersistenceManager tManager = FPersistenceManager.getInstance();
		FJdbcDataSource tFull = new FJdbcDataSource("full", derby("full"));
		tFull.setMaxConnections(1);
		tManager.addDataSource(tFull);
		tManager.addDataSource(new FJdbcDataSource("free", derby("free")));
		FConnection tFirst = tManager.getConnection("full", this);

		// the connection comes back after the requester's failed try, before it waits
		Object tRequest = new Object();
		AtomicReference<FConnection> tLate = new AtomicReference<FConnection>();
		Thread tLateThread;
		// The test holds tRequest's monitor while the requester runs, so the thread halts before
		// it can wait on that object, and the release happens in between; the requester must still
		// get tFirst instead of waiting forever.
		synchronized (tRequest) {
			tLateThread = request(tManager, "full", tRequest, tLate);
			awaitHalt(tLateThread);
			tManager.releaseConnection(tFirst);
		}
		tLateThread.join(5000L);
		assertSame(tFirst, tLate.get());

		// a requester of a source with free connections does not wait behind one of a full source
		AtomicReference<FConnection> tQueued = new AtomicReference<FConnection>();
		// tLate holds the full source's only connection, so this requester enters the queue.
		Thread tQueuedThread = request(tManager, "full", new Object(), tQueued);
		long tEnd = System.currentTimeMillis() + 5000L;
		while (tManager.getRequestQueueSize() == 0 && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		AtomicReference<FConnection> tFree = new AtomicReference<FConnection>();
		// This request for the other source is made while the full source's requester is queued.
		Thread tFreeThread = request(tManager, "free", new Object(), tFree);
		awaitHalt(tFreeThread);
		// Releasing the full source's connection serves the queued requester, while the requester
		// of "free" must end up with a connection of its own source.
		tManager.releaseConnection(tLate.get());
		tFreeThread.join(5000L);
		tQueuedThread.join(5000L);
		assertEquals("free", tFree.get().getDataSource().getName());
		assertSame(tFirst, tQueued.get());
	}

	@Test
	public void idleConnectionsAreClosedAfterTheirTimeOut() throws Exception {
		FPersistenceManager tManager = FPersistenceManager.getInstance();
		FDerbyJdbcDataSource tSource = new FDerbyJdbcDataSource("idle", derby("idle"));
		// With a time-out of 1 and a sleep of 1100 ms, the first cleanup run keeps the idle
		// connection and the second one closes it.
		tSource.setTimeOut(1L);
		tManager.addDataSource(tSource);
		FConnection tConnection = tManager.getConnection("idle", this);
		tManager.releaseConnection(tConnection);
		new FConnectionCleanupTask().run();
		assertEquals(1, tSource.getIdleConnections());
		Thread.sleep(1100L);
		new FConnectionCleanupTask().run();
		assertEquals(0, tSource.getIdleConnections());
		assertTrue(!tConnection.isValid());
		// No idle connection is left, so the pool opens a new one.
		FConnection tNew = tManager.getConnection("idle", this);
		assertNotSame(tConnection, tNew);
		tManager.releaseConnection(tNew);
	}

	@Test
	public void wrongDriversAndSourcesAreRefused() throws Exception {
		FPersistenceManager tManager = FPersistenceManager.getInstance();
		Properties tProperties = derby("wrong");
		// An unknown driver class is accepted by addDataSource but fails at getConnection, with a
		// message that names the class.
		tProperties.setProperty("driver", "no.such.Driver");
		tManager.addDataSource(new FJdbcDataSource("wrong", tProperties));
		try {
			tManager.getConnection("wrong", this);
			fail();
		} catch (FPersistenceException tExpected) {
			assertTrue(tExpected.getMessage(), tExpected.getMessage().contains("failed to load driver: no.such.Driver"));
		}
		try {
			tManager.getConnection("unknown", this);
			fail();
		} catch (FPersistenceException tExpected) {
		}
		try {
			// The name "wrong" is already registered, so adding it again is refused.
			tManager.addDataSource(new FJdbcDataSource("wrong", tProperties));
			fail();
		} catch (FPersistenceException tExpected) {
		}
		// Without a jdbc-url, addDataSource refuses the source.
		tProperties.remove("jdbc-url");
		try {
			tManager.addDataSource(new FJdbcDataSource("nourl", tProperties));
			fail();
		} catch (FPersistenceException tExpected) {
		}
	}

	@Test
	public void managerIsExportedOnJmx() throws Exception {
		// A Spring XML context whose mbean-export exports its beans as MBeans; the persistence
		// bean is the singleton from getInstance.
		String tXml = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:context=\"http://www.springframework.org/schema/context\""
			+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
			+ " http://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context.xsd\">"
			+ "<context:mbean-export/>"
			+ "<bean id=\"persistence\" class=\"de.jallefen.persistence.FPersistenceManager\" factory-method=\"getInstance\"/></beans>";
		GenericXmlApplicationContext tContext = new GenericXmlApplicationContext();
		tContext.load(new ByteArrayResource(tXml.getBytes("UTF-8")));
		tContext.refresh();
		try {
			MBeanServer tServer = ManagementFactory.getPlatformMBeanServer();
			// Reads the RequestQueueSize attribute of the exported bean; nothing is waiting, so it
			// is 0.
			assertEquals(0, tServer.getAttribute(new ObjectName("Jallefen-Core:name=DatabaseManager"), "RequestQueueSize"));
		} finally {
			tContext.close();
		}
	}
}
