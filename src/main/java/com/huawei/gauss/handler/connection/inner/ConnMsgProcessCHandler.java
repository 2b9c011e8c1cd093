/*
 * Drives the wire-level side of a connection: a 4-byte protocol probe, the handshake with optional
 * SSL, login, logout, commit, rollback and the XA calls. preExecute(DoConnectContext) must run
 * first, because it builds the shared MessageProcessHelper, stores it on the connection and starts
 * login through it. Every other request method reads that field. The probe records byte order,
 * handshake version and client flags on the IOClient. The handshake then reads those values and
 * rewrites the SSL bit of the client flags before sending. Server-reported errors become
 * JDBCExceptions carrying the server address and session id.
 */
package com.huawei.gauss.handler.connection.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.connection.CloseConnectionContext;
import com.huawei.gauss.channel.context.connection.CommitContext;
import com.huawei.gauss.channel.context.connection.DoConnectContext;
import com.huawei.gauss.channel.context.connection.RollbackContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.channel.context.connection.XArollbackContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.connection.DefaultConnectionCHandler;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.CommitRequest;
import com.huawei.gauss.jdbc.inner.message.CommitResponse;
import com.huawei.gauss.jdbc.inner.message.HandshakeRequest;
import com.huawei.gauss.jdbc.inner.message.HandshakeResponse;
import com.huawei.gauss.jdbc.inner.message.LoginRequest;
import com.huawei.gauss.jdbc.inner.message.LoginResponse;
import com.huawei.gauss.jdbc.inner.message.LogoutRequest;
import com.huawei.gauss.jdbc.inner.message.PacketVersion;
import com.huawei.gauss.jdbc.inner.message.RollbackRequest;
import com.huawei.gauss.jdbc.inner.message.RollbackResponse;
import com.huawei.gauss.jdbc.inner.message.XAcommitResponse;
import com.huawei.gauss.jdbc.inner.message.XAcommitResquest;
import com.huawei.gauss.jdbc.inner.message.XAendRequest;
import com.huawei.gauss.jdbc.inner.message.XAendResponse;
import com.huawei.gauss.jdbc.inner.message.XAprepareRequest;
import com.huawei.gauss.jdbc.inner.message.XAprepareResponse;
import com.huawei.gauss.jdbc.inner.message.XArollbackRequest;
import com.huawei.gauss.jdbc.inner.message.XArollbackResponse;
import com.huawei.gauss.jdbc.inner.message.XAstartRequest;
import com.huawei.gauss.jdbc.inner.message.XAstartResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;

/**
 * process connection messages
 *
 */
public class ConnMsgProcessCHandler extends DefaultConnectionCHandler {
    /**
     * Size in bytes of both the probe written by doGSQLProtocolDiag and the reply it reads back.
     */
    private static final int GS_PROTOCAL_LEN = 4;
    private static final byte[] GS_PROTOCAL = { (byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98};
    /**
     * Set only in init; a request method called before preExecute(DoConnectContext) would find it
     * null.
     */
    private MessageProcessHelper messageProcessHelper;
    public ConnMsgProcessCHandler(IGaussDriver gaussDriver) {
        super(gaussDriver);
    }

    @Override
    protected void init(DoConnectContext context) {
        // The parent's init runs first, so the configManager and gaussConnection used below are
        // the ones it leaves in place.
        super.init(context);
        messageProcessHelper = new MessageProcessHelper(configManager);
        // The same helper instance is registered on the connection and kept in the field used by
        // all the request methods here.
        gaussConnection.setMessageProcessHelper(messageProcessHelper);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(DoConnectContext context) throws SQLException {
        init(context);
        // Passes this handler along with the context, so the helper can work with this handler
        // during login.
        messageProcessHelper.sendloginMessage(this, context);
        // Returns CONTINUE whenever login sending completes without throwing.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CommitContext commitContext) throws SQLException {
        // Commit, rollback and the XA methods all follow one pattern: a request and response pair
        // bound to the connection and context, with doExecute's state returned unchanged.
        CommitRequest request = new CommitRequest(gaussConnection, commitContext);
        CommitResponse response = new CommitResponse(gaussConnection, commitContext);
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(RollbackContext rollbackContext) throws SQLException {
        RollbackRequest request = new RollbackRequest(gaussConnection, rollbackContext);
        RollbackResponse response = new RollbackResponse(gaussConnection, rollbackContext);
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseConnectionContext closeConnectionContext) throws SQLException {
        LogoutRequest request = new LogoutRequest(gaussConnection, closeConnectionContext);
        // The logout is sent and CONTINUE is returned unconditionally; no server response is
        // examined here.
        messageProcessHelper.sendCloseConnMessage(request);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * Writes the fixed 4-byte marker and reads a 4-byte reply laid out as endian flag, version and
     * a 2-byte client flags field. It stores all three on the IOClient. It returns the client
     * flags only when the version is at least CS_VERSION_5, and 0 otherwise.
     */
    public int doGSQLProtocolDiag() throws SQLException {
        IOClient ioClient = gaussConnection.getIOClient();
        ByteBuffer writeBuf =  ByteBuffer.allocate(GS_PROTOCAL_LEN);
        writeBuf.order(ioClient.getByteOrder());
        writeBuf.put(GS_PROTOCAL);
        // flip sets the limit to 4 and the position to 0, so write sees exactly the four marker
        // bytes.
        writeBuf.flip();
        ioClient.write(writeBuf);
        // read response
        ByteBuffer buf = ByteBuffer.allocate(GS_PROTOCAL_LEN);
        ioClient.read(buf);
        // rewind moves the position back to 0 after read, so the fields are parsed from the first
        // reply byte.
        buf.rewind();

        byte bigEndian = buf.get();
        byte ver = 0;
        int clientFlag = 0;
        // set endian
        if (bigEndian == 1) {
            ioClient.setByteOrder(ByteOrder.BIG_ENDIAN);
            buf.order(ByteOrder.BIG_ENDIAN);
        } else {
            ioClient.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }
        // set version
        ver = buf.get();
        // The version is masked to 0 to 255 before it is stored, so a high-bit byte is not stored
        // as a negative value.
        ioClient.setHandshakeVersion(ver & 0xFF);
        // set client_flags
        clientFlag = buf.getShort();
        ioClient.setClientFlag(clientFlag);

        if (ver >= PacketVersion.CS_VERSION_5.getValue()) {
            return clientFlag;
        } else {
            return 0;
        }
    }
    /**
     * Builds the exception from the response's error message and code with the caller's SQLState,
     * then adds this handler's server URL and session id.
     */
    private JDBCException buildServerErrorException(AbstractCommonResponse responseMsg, String sqlState) {
        JDBCException exception = ExceptionUtil.processJDBCException(responseMsg.getErrorMsg(),
                sqlState, responseMsg.getErrCode());
        exception.setZenithServerIp(ioClient.getZenithUrl());
        exception.setSessionId(ioClient.getSessionId());
        return exception;
    }

    /**
     * do connection handshake.
     * @param sslFlag ssl flag
     * @param context context
     * @return HandshakeResponse
     * @throws SQLException if fail
     */
    public HandshakeResponse doHandshake(int sslFlag, DoConnectContext context) throws SQLException {
        // The request is built before the SSL bit below is adjusted and before setClientFlag
        // stores the result.
        HandshakeRequest handshakeReq = new HandshakeRequest(sslFlag, gaussConnection, context);
        int resultClientFlag = ioClient.getClientFlag();
        int serverCapabilities = ioClient.getServerCapabilities();
        // Bit 0x200 is treated as the SSL capability. When the server lacks it and SSL is on, a
        // required-SSL setting closes the socket and fails. Otherwise SSL is switched off and the
        // connection proceeds in plain mode.
        if (((serverCapabilities & 0x200) == 0) && ioClient.getUseSSL()) {
            if (ioClient.getRequireSSL()) {
                /* die if we're combelled to use SSL and server does not support it */
                forceClose();
                // The socket is already closed by forceClose, so the caller receives this
                // exception on a dead connection.
                throw new JDBCException("Client SSL is required but server don't support it",
                    "08001", 333);
            } else {
                /* let the conenction continue. server does not support ssl, */
                ioClient.setUseSSL(false);
                resultClientFlag &= ~0x200;
            }
        }
        /*
         * if required require,we don't want to have CAP_SSL
         * when connecting through socket and something goes wrong
         */
        if (!ioClient.getUseSSL()) {
            resultClientFlag &= ~0x200;
        } else {
            resultClientFlag |= 0x200;
        }
        ioClient.setClientFlag(resultClientFlag);
        HandshakeResponse handshakeAck = new HandshakeResponse(handshakeReq.getClientKey(), gaussConnection, context);
        /* send and receive */
        try {
            messageProcessHelper.sendMessage(handshakeReq);
            /* negotiate ssl. skip 4 bytes contain ver (1 byte) and client_flags (2 bytes) */
            if (ioClient.getUseSSL()) {
                // Four reply bytes are read into a buffer that is never examined, leaving the
                // stream positioned at the SSL negotiation.
                ByteBuffer temp = ByteBuffer.allocate(4);
                ioClient.read(temp);
                ioClient.negotiateSSLConnection();
            }
            // The handshake reply is read only after the SSL switch, so with SSL on it arrives
            // over the negotiated channel.
            messageProcessHelper.getMessage(handshakeAck);

            // From CS_VERSION_9 on, an extra auth-init exchange is done, and its reply is parsed
            // into the same handshakeAck object.
            if (ioClient.getHandshakeVersion() >= PacketVersion.CS_VERSION_9.getValue()) {
                messageProcessHelper.sendAndWaitMessage(handshakeReq.getAuthInitRequest(), handshakeAck);
            }
        } catch (Exception e) {
            throw new JDBCException("Login to zenith server failed.", e);
        }
        // A reply that arrives but carries a server error is reported with SQLState 28000 through
        // buildServerErrorException.
        if (handshakeAck.isError()) {
            throw buildServerErrorException(handshakeAck, "28000");
        }
        return handshakeAck;
    }

    /**
     * do login authentication with gaussserver
     * @param context context
     * @throws SQLException if fail
     */
    public void doGaussLogin(DoConnectContext context, HandshakeResponse ack) throws SQLException {
        String passward;
        String userName = gaussConnection.getClientInfo("user");
        passward = gaussConnection.getClientInfo("password");
        // The local user is recorded on the IOClient before the null check, so it is set even when
        // the login then fails.
        gaussConnection.getIOClient().setLocalUsr(userName);
        if ((userName == null) || (passward == null)) {
            throw ExceptionUtil.objectIsNullException("username and password can't be null.");
        }
        // The tenant name is not checked and goes to the request as returned, null included.
        String tenantName = gaussConnection.getClientInfo("tenantName");
        LoginRequest loginRequest = new LoginRequest(userName, passward, ack, gaussConnection, context, tenantName);
        LoginResponse response = new LoginResponse(loginRequest, gaussConnection, context);
        try {
            messageProcessHelper.sendAndWaitMessage(loginRequest, response);
        } catch (SQLException e) {
            throw new JDBCException("Login to zenith failed, the reason is [" + e.getMessage() + "].", e);
        }
        if (response.isError()) {
            throw buildServerErrorException(response, "28000");
        }
    }

    /**
     * Any exception from close is passed to handleUnThrowException instead of propagating, so
     * doHandshake still throws its own SSL-required error.
     */
    private void forceClose() {
        try {
            ioClient.close();
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when ioClient close", e);
        }
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAprepareContext xaPrepareContext) throws SQLException {
        XAprepareRequest request = new XAprepareRequest(gaussConnection, xaPrepareContext);
        XAprepareResponse response = new XAprepareResponse(gaussConnection, xaPrepareContext);
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAcommitContext xaCommitContext) throws SQLException {
        XAcommitResquest xaCommitResquest = new XAcommitResquest(gaussConnection, xaCommitContext);
        XAcommitResponse xaCommitResponse = new XAcommitResponse(gaussConnection, xaCommitContext);
        return messageProcessHelper.doExecute(xaCommitResquest, xaCommitResponse);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XArollbackContext xaRollbackContext) throws SQLException {
        XArollbackRequest xaRollbackRequest = new XArollbackRequest(gaussConnection, xaRollbackContext);
        XArollbackResponse xaRollbackResponse = new XArollbackResponse(gaussConnection, xaRollbackContext);
        return messageProcessHelper.doExecute(xaRollbackRequest, xaRollbackResponse);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAstartContext xaStartContext) throws SQLException {
        XAstartRequest xaStartRequest = new XAstartRequest(gaussConnection, xaStartContext);
        XAstartResponse xaStartResponse = new XAstartResponse(gaussConnection, xaStartContext);
        return messageProcessHelper.doExecute(xaStartRequest, xaStartResponse);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAendContext xaEndContext) throws SQLException {
        XAendRequest xaEndRequest = new XAendRequest(gaussConnection, xaEndContext);
        XAendResponse xaEndResponse = new XAendResponse(gaussConnection, xaEndContext);
        return messageProcessHelper.doExecute(xaEndRequest, xaEndResponse);
    }
}
