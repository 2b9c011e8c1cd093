/*
 * Adapts one database connection to XA, serving both as the pooled XAConnection and as the
 * XAResource that runs global transaction branches on it. Each branch call first validates the
 * incoming Xid with checkXid, then copies it into a GSXidImpl whose identifiers are hex-encoded,
 * and passes it with a protocol flag to GaussConnectionHelper. start saves the connection's
 * autocommit setting and turns autocommit off; end restores that saved setting whether or not the
 * end call succeeds, so start must come before end on the same instance. Database failures are
 * rethrown as GSXAException carrying an XA error code.
 */
package com.huawei.gauss.xa;

import com.huawei.gauss.datasource.GSPooledConnection;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.SQLErrorCode;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.GaussConnectionHelper;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Xa connection impl class
 */
public class GSXAConnection extends GSPooledConnection implements XAConnection, XAResource {
    /**
     * Protocol flags handed to GaussConnectionHelper: FLAG_START for a new branch, FLAG_RESUME for
     * resume or join, FLAG_SUSPEND for a suspending end, and FLAG_ONE_PHASE or FLAG_NONE for
     * commit.
     */
    private static final short FLAG_NONE = 0;
    private static final short FLAG_START = 0X00000001;
    private static final short FLAG_RESUME = 0x00000010;
    private static final short FLAG_ONE_PHASE = 0x00000020;
    private static final short FLAG_SUSPEND = 0x00000004;
    /**
     * prepare maps a helper result equal to this value to XAResource.XA_RDONLY; any other result
     * is returned unchanged.
     */
    private static final int READ_ONLY_CODE = 1504;
    /**
     * Autocommit state captured by start and written back by end or by a failed start; it stays
     * true until a start runs.
     */
    private boolean savedAutoCommit = true;
    private final GaussConnectionImpl connection;
    /**
     * Seconds passed to every xaStart call; it stays 0 until setTransactionTimeout stores another
     * value.
     */
    private int transactionTimeout;

    /**
     * Init xa connection
     *
     * @param conn the db connection
     */
    public GSXAConnection(GaussConnectionImpl conn) {
        super(conn, true, true);
        connection = conn;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Connections handed to applications are wrapped in a dynamic proxy exposing Connection
        // and GaussConnection, with every call forwarded through ConnectionHandler.
        Connection conn = super.getConnection();

        ConnectionHandler connHandler = new ConnectionHandler(conn);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Connection.class, GaussConnection.class}, connHandler);
    }

    @Override
    public XAResource getXAResource() {
        // The same object is the resource, so branch calls share the connection, the saved
        // autocommit state and the timeout with this XAConnection.
        return this;
    }

    /**
     * Forwards proxy calls to the wrapped connection by reflection, rewriting only equals
     * arguments.
     */
    private static class ConnectionHandler implements InvocationHandler {
        private final Connection connection;

        ConnectionHandler(Connection conn) {
            connection = conn;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            try {
                // equals against another proxy of this kind is rewritten to compare with that
                // proxy's wrapped connection, so two proxies over one connection can compare
                // equal.
                if (method.getName().equals("equals")) {
                    Object objArg = args[0];

                    // compare against the underlying connection of another proxy
                    if (objArg != null && Proxy.isProxyClass(objArg.getClass())) {
                        InvocationHandler handler = Proxy.getInvocationHandler(objArg);
                        if (handler instanceof ConnectionHandler) {
                            args = new Object[]{((ConnectionHandler) handler).connection};
                        }
                    }
                }
                return method.invoke(connection, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the SQLException or other
                // exception the connection itself threw.
                throw e.getTargetException();
            }
        }
    }

    @Override
    public void start(Xid xidObj, int trxFlag) throws XAException {
        int flag = 0;
        // Only TMNOFLAGS, TMRESUME and TMJOIN are accepted; anything else, such as TMSUSPEND,
        // fails with XAER_INVAL before the connection is touched.
        if (trxFlag != TMNOFLAGS && trxFlag != TMRESUME && trxFlag != TMJOIN) {
            throw new GSXAException("Invalid transaction flag = " + trxFlag, XAException.XAER_INVAL);
        }

        checkXid(xidObj);
        // convertXid stores the branch and global ids as uppercase hex text bytes, so a 3-byte id
        // {0x01, 0xAB, 0xFF} reaches the server as the 6 bytes of "01ABFF".
        GSXidImpl gsXidImpl = new GSXidImpl();
        gsXidImpl.convertXid(xidObj);

        // start xa
        if (trxFlag == TMNOFLAGS) {
            flag = FLAG_START;
            try {
                // Autocommit is read before it is disabled so that end can put it back.
                savedAutoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
                GaussConnectionHelper.xaStart(connection, gsXidImpl, transactionTimeout, flag);
            } catch (SQLException e) {
                // Puts back the saved autocommit when xaStart fails; a failure while restoring is
                // only reported, so the XAER_RMERR below is still thrown.
                restoreAutoCommitAfterStart();
                throw new GSXAException("XA Start failed.", e, XAException.XAER_RMERR);
            }
        } else if (trxFlag == TMRESUME || trxFlag == TMJOIN) {
            // TMJOIN is sent to the server the same way as TMRESUME.
            flag = FLAG_RESUME;
            try {
                savedAutoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
                GaussConnectionHelper.xaStart(connection, gsXidImpl, transactionTimeout, flag);
            } catch (SQLException e) {
                restoreAutoCommitAfterStart();
                throw new GSXAException("XA Start failed", e, XAException.XAER_RMERR);
            }
        }
    }

    private void restoreAutoCommitAfterStart() {
        try {
            connection.setAutoCommit(savedAutoCommit);
        } catch (final Exception e) {
            ExceptionUtil.handleUnThrowException("Set autocommit failed after start xa.", e);
        }
    }

    @Override
    public void end(Xid xidObj, int trxFlag) throws XAException {
        int flag = 0;
        // TMSUCCESS and TMFAIL both send FLAG_NONE (0); only TMSUSPEND sends FLAG_SUSPEND.
        if (trxFlag != TMFAIL && trxFlag != TMSUSPEND && trxFlag != TMSUCCESS) {
            throw new GSXAException("Invalid transaction flag =" + trxFlag, XAException.XAER_INVAL);
        }
        checkXid(xidObj);
        if (trxFlag == TMSUSPEND) {
            flag = FLAG_SUSPEND;
        }

        try {
            // The Xid is checked but not sent; the helper receives only the connection and the
            // flag.
            GaussConnectionHelper.xaEnd(connection, flag);
        } catch (SQLException e) {
            throw new GSXAException("XA end failed.", e, XAException.XAER_RMERR);
        } finally {
            try {
                // Runs after success and after failure, so autocommit is restored even when xaEnd
                // throws.
                connection.setAutoCommit(savedAutoCommit);
            } catch (final Exception e) {
                ExceptionUtil.handleUnThrowException("Set autocommit failed after end xa.", e);
            }
        }
    }

    @Override
    public int prepare(Xid xidObj) throws XAException {
        checkXid(xidObj);
        try {
            GSXidImpl gsXidImpl = new GSXidImpl();
            gsXidImpl.convertXid(xidObj);
            int res = GaussConnectionHelper.xaPrepare(connection, gsXidImpl);

            // With the read-only case mapped, the value returned to the transaction manager comes
            // straight from xaPrepare.
            res = (res == READ_ONLY_CODE) ? XAResource.XA_RDONLY : res;
            return res;
        } catch (SQLException ex) {
            throw new GSXAException("Preparing transaction failed, prepare xid=" + xidObj, ex,
                    XAException.XAER_RMFAIL);
        }
    }

    @Override
    public Xid[] recover(int trxFlag) throws XAException {
        // Accepts TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS or both scan flags together.
        if (trxFlag != TMSTARTRSCAN && trxFlag != TMENDRSCAN &&
                trxFlag != TMNOFLAGS && trxFlag != (TMSTARTRSCAN | TMENDRSCAN)) {
            throw new GSXAException("Invalid transaction Flag =" + trxFlag, XAException.XAER_INVAL);
        }

        // Rows are returned only when TMSTARTRSCAN is set; TMNOFLAGS or TMENDRSCAN alone return an
        // empty array with no query.
        if ((trxFlag & TMSTARTRSCAN) == 0) {
            return new Xid[0];
        }

        try {
            ResultSet res = null;
            // Pending branches are read from the server's SYS.ADM_2PC_PENDING view.
            PreparedStatement pstmt = connection
                    .prepareStatement("SELECT FORMAT_ID,GLOBAL_TRAN_ID,BRANCH_ID FROM SYS.ADM_2PC_PENDING");
            try {
                res = pstmt.executeQuery();
                ArrayList<Xid> xidList = new ArrayList<>();
                while (res.next()) {
                    long formatId = res.getLong(1);
                    String globalTrxId = res.getString(2);
                    String branchId = res.getString(3);

                    // skip entries without a global or branch id
                    if (globalTrxId != null && branchId != null) {
                        GSXidImpl gsXidImpl = new GSXidImpl();
                        // toXid decodes the hex id columns back to raw bytes, so "01ABFF" becomes
                        // {0x01, 0xAB, 0xFF}.
                        gsXidImpl.toXid(formatId, globalTrxId, branchId);
                        xidList.add(gsXidImpl);
                    }
                }

                return xidList.toArray(new Xid[xidList.size()]);
            } finally {
                // Closed in a finally block so that a failing query or row read does not leave the
                // cursor or statement open.
                closeResultSet(res);
                closeStatement(pstmt);
            }
        } catch (Exception e) {
            // Any exception during the scan, not only SQLException, becomes XAER_RMERR.
            throw new GSXAException("Failed to recover XA.", e, XAException.XAER_RMERR);
        }
    }

    @Override
    public void rollback(Xid xidObj) throws XAException {
        checkXid(xidObj);
        try {
            GSXidImpl gsXidImpl = new GSXidImpl();
            gsXidImpl.convertXid(xidObj);
            GaussConnectionHelper.xaRollback(connection, gsXidImpl);
        } catch (SQLException exception) {
            int errCode = XAException.XAER_RMERR;
            // Errors whose SQLState counts as a connection error are reported as XAER_RMFAIL; all
            // others are XAER_RMERR.
            if (SQLErrorCode.SQLState.isConnError(exception.getSQLState())) {
                errCode = XAException.XAER_RMFAIL;
            }

            throw new GSXAException("Rolling back prepared transaction failed, rollback xid=" + xidObj,
                    exception, errCode);
        }
    }

    @Override
    public void commit(Xid xidObj, boolean isOnePhaseCommit) throws XAException {
        checkXid(xidObj);
        GSXidImpl gsXidImpl = new GSXidImpl();
        gsXidImpl.convertXid(xidObj);
        // One-phase commit sends FLAG_ONE_PHASE; two-phase commit sends FLAG_NONE for a branch
        // that was prepared earlier.
        if (isOnePhaseCommit) {
            commitOnePhase(gsXidImpl);
        } else {
            commitTwoPhase(gsXidImpl);
        }
    }

    private void commitOnePhase(Xid xid) throws XAException {
        try {
            GaussConnectionHelper.xaCommit(connection, xid, FLAG_ONE_PHASE);
        } catch (SQLException ex) {
            // Every one-phase failure maps to XAER_RMFAIL, without the SQLState check used for
            // two-phase commit.
            throw new GSXAException("One phase transaction commit failed, commit xid=" + xid, ex,
                    XAException.XAER_RMFAIL);
        }
    }

    private void commitTwoPhase(Xid xid) throws XAException {
        try {
            GaussConnectionHelper.xaCommit(connection, xid, FLAG_NONE);
        } catch (SQLException exception) {
            int errCode = XAException.XAER_RMERR;
            if (SQLErrorCode.SQLState.isConnError(exception.getSQLState())) {
                errCode = XAException.XAER_RMFAIL;
            }

            throw new GSXAException("Committing two phase transaction failed, commit xid=" + xid, exception, errCode);
        }
    }

    @Override
    public boolean isSameRM(XAResource xaResource) throws XAException {
        // Only this very instance counts as the same resource manager, even when another instance
        // reaches the same database.
        return xaResource == this;
    }

    @Override
    public void forget(Xid xidObj) throws XAException {
        checkXid(xidObj);
        try {
            GSXidImpl gsXidImpl = new GSXidImpl();
            gsXidImpl.convertXid(xidObj);
            // The branch is discarded with the same xaRollback call that rollback uses; only the
            // error message differs.
            GaussConnectionHelper.xaRollback(connection, gsXidImpl);
        } catch (SQLException exception) {
            int errCode = XAException.XAER_RMERR;
            if (SQLErrorCode.SQLState.isConnError(exception.getSQLState())) {
                errCode = XAException.XAER_RMFAIL;
            }

            throw new GSXAException("Forget transaction failed, rollback xid=" + xidObj, exception, errCode);
        }
    }

    @Override
    public int getTransactionTimeout() {
        return transactionTimeout;
    }

    @Override
    public boolean setTransactionTimeout(int timeoutSeconds) throws XAException {
        // Zero is accepted and stored; only negative values are rejected.
        if (timeoutSeconds < 0) {
            throw new GSXAException("Trx timeoutSeconds must be greater than 0.", XAException.XAER_INVAL);
        }

        transactionTimeout = timeoutSeconds;
        return true;
    }

    private void checkXid(Xid xidObj) throws GSXAException {
        if (xidObj == null) {
            throw new GSXAException("Transaction xid can not be null, prameter is invalid",
                    XAException.XAER_INVAL);
        }

        // Rejects a null Xid, a negative format id, null id arrays, or ids longer than 64 raw
        // bytes, all with XAER_INVAL.
        if (xidObj.getFormatId() < 0) {
            throw new GSXAException(
                    "Transaction xid is invalid, formatId must large than zero, formatId=" + xidObj.getFormatId(),
                    XAException.XAER_INVAL);
        }

        if (xidObj.getGlobalTransactionId() == null
                || xidObj.getBranchQualifier() == null) {
            throw new GSXAException("Transaction globalTransactionId or branchQualifier can not be null, "
                    + "prameter is invalid", XAException.XAER_INVAL);
        }

        // The limit applies to the raw bytes, before hex encoding doubles each id to at most 128
        // bytes.
        if (xidObj.getGlobalTransactionId().length > 64
                || xidObj.getBranchQualifier().length > 64) {
            throw new GSXAException("Transaction xid is invalid, "
                    + "GlobalTransactionId or BranchQualifier len is invalid.", XAException.XAER_INVAL);
        }
    }

    /**
     * close statement
     *
     * @param statement statement to be closed.
     */
    private void closeStatement(final Statement statement) {
        try {
            // A null statement is skipped, and close failures are only reported so they cannot
            // hide the result or exception of recover.
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException exception) {
            ExceptionUtil.handleUnThrowException("Exception occur when close statement", exception);
        }
    }

    /**
     * close result set.
     *
     * @param resultSet result set to be closed
     */
    private void closeResultSet(final ResultSet resultSet) {
        try {
            // A null result set, as left when executeQuery throws, is skipped, and close failures
            // are only reported.
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException exception) {
            ExceptionUtil.handleUnThrowException("Exception occur when close result set", exception);
        }
    }
}
