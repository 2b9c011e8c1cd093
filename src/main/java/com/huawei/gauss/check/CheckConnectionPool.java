/*
 * Keeps one health-check JDBC connection per node address, each with its own lock, and looks up
 * per-node login details with a shared default as fallback. getConnection returns the entry
 * already locked; the caller runs checkIsOk on it and then either unlocks it or passes it to
 * releaseCheckerEntry, which also drops it from the pool and closes it. Both static maps are
 * accessed while synchronized on the map itself. Connections are opened through DriverManager by
 * prefixing the node address with PREFIX_DDS_URL.
 */
package com.huawei.gauss.check;

import com.huawei.gauss.exception.JDBCException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CheckConnectionPool {
	/**
	 * Maps a node address to its pooled entry; every get, put and remove here runs while
	 * synchronized on this map.
	 */
	final static Map<String, CheckerEntry> CHECKER_POOL = new HashMap<>();
	final static Map<String, GaussNodeInfo> GAUSS_NODES_INFO = new HashMap<>();

	final static String CHECK_SQL = "select 1 from dual";
	final static String PREFIX_DDS_URL = "jdbc:zenith:@";

	final static GaussNodeInfo DEFAULT_DDS_NODE_INFO = new GaussNodeInfo();

	public static void putDefaultInfo(String userName, String loginPwd) {
		DEFAULT_DDS_NODE_INFO.userName = userName;
		DEFAULT_DDS_NODE_INFO.loginPwd = loginPwd;
	}

	public static void putDDSNode(String ddsUrl, String userName, String loginPwd) {
		synchronized (GAUSS_NODES_INFO) {
			GaussNodeInfo nodeInfo = GAUSS_NODES_INFO.get(ddsUrl);
			if (nodeInfo == null) {
				nodeInfo = new GaussNodeInfo();
				GAUSS_NODES_INFO.put(ddsUrl, nodeInfo);
			}
			nodeInfo.userName = userName;
			nodeInfo.loginPwd = loginPwd;
		}
	}

	/**
	 * Returns the details registered by putDDSNode, or else the shared default object itself, so
	 * later putDefaultInfo calls change what unregistered nodes use.
	 */
	static GaussNodeInfo getDDSNodeInfo(String ddsUrl) throws JDBCException {

		GaussNodeInfo nodeInfo = null;
		synchronized (GAUSS_NODES_INFO) {
			nodeInfo = GAUSS_NODES_INFO.get(ddsUrl);
		}
		if (nodeInfo == null) {
			nodeInfo = DEFAULT_DDS_NODE_INFO;
		}
		return nodeInfo;
	}

	public static CheckerEntry getConnection(String ddsUrl) throws SQLException {
		CheckerEntry checkerEntry = null;
		synchronized (CHECKER_POOL) {
			checkerEntry = CHECKER_POOL.get(ddsUrl);
			if (checkerEntry == null) {
				checkerEntry = createCheckerEntry(ddsUrl);
			}
		}
		// The lock is taken after leaving the pool monitor, so waiting on a busy entry does not
		// block pool lookups for other nodes.
		checkerEntry.lock.lock();
		return checkerEntry;
	}

	private final static CheckerEntry createCheckerEntry(String ddsUrl) throws SQLException {
		CheckerEntry checkerEntry;
		GaussNodeInfo gaussNodeInfo = getDDSNodeInfo(ddsUrl);
		Connection rawConnect = DriverManager.getConnection(PREFIX_DDS_URL + ddsUrl, gaussNodeInfo.userName, gaussNodeInfo.loginPwd);
		checkerEntry = CHECKER_POOL.get(ddsUrl);
		// If an entry is already mapped, the new connection is closed and the existing entry is
		// returned.
		if (checkerEntry == null) {
			checkerEntry = new CheckerEntry(ddsUrl, rawConnect);
			CHECKER_POOL.put(ddsUrl, checkerEntry);
		} else {
			try {
				rawConnect.close();
			} catch (Exception e) {

			}
		}
		return checkerEntry;
	}

	/**
	 * Removes the entry from the pool if still mapped, closes its statement and connection, then unlocks it. The
	 * caller must hold the entry's lock, or ReentrantLock throws IllegalMonitorStateException.
	 */
	public final static void releaseCheckerEntry(CheckerEntry checkerEntry) {
		synchronized(CHECKER_POOL) {
			// The two-argument remove drops the mapping only if it still points at this exact
			// entry.
			CHECKER_POOL.remove( checkerEntry.ddsNode, checkerEntry );
			checkerEntry.close();
			checkerEntry.unlock();
		}
	}

	public static class CheckerEntry {
		final protected String ddsNode;
		final protected Connection connection;
		/**
		 * Holds the result of the last checkIsOk; false until a check runs.
		 */
		protected boolean isFault;
		protected Statement statement;

		final protected Lock lock = new ReentrantLock();

		CheckerEntry(String ddsNode, Connection connection) {
			this.ddsNode = ddsNode;
			this.connection = connection;
		}

		/**
		 * If the statement cannot be created it stays null, so no query runs and the result is
		 * false.
		 */
		public boolean checkIsOk() {
			boolean isOk = initStatement();
			if (statement != null) {
				isOk = check();
			}
			this.isFault = !isOk;
			return isOk;
		}

		public void close() {
			closeQuietly(statement);
			closeQuietly(connection);
		}

		public void unlock() {
			this.lock.unlock();
		}

		private final boolean initStatement() {
			boolean passed = true;
			if (statement == null) {
				try {
					statement = connection.createStatement();
				} catch (Exception e) {
					passed = false;
				}
			}
			return passed;
		}

		private final boolean check() {
			boolean passed = true;
			try {
				ResultSet resultSet = statement.executeQuery(CHECK_SQL);
				resultSet.close();
			} catch (Exception e) {
				// The failed statement is closed and cleared so the next checkIsOk creates a fresh
				// one on the same connection.
				closeQuietly(statement);
				statement = null;
				passed = false;
			}
			return passed;
		}

		private void closeQuietly(Connection connection) {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		private void closeQuietly(Statement statement) {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}

		public boolean isFault() {
			return isFault;
		}

		public Connection getDDSConnection() {
			return this.connection;
		}
	}

	static class GaussNodeInfo {
		String userName;
		String loginPwd;
	}
}
