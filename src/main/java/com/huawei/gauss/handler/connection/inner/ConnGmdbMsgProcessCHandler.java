/*
 * Runs the GMDB wire protocol for one connection. On connect, init builds a
 * GmdbMessageProcessHelper from configManager and stores it on gaussConnection, then the login
 * flow is sent through it with this handler passed along. Commit, rollback, close and the five XA
 * steps each build a request and response and hand them to that helper. doGSQLProtocolDiag,
 * doHandshake and doGaussLogin share ioClient state: byte order, server version, client flag and
 * SSL use. The diagnosis stores the server version that the handshake reads, and the handshake
 * reply supplies the scramble key and iteration that the login needs.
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
import com.huawei.gauss.handler.inner.GmdbMessageProcessHelper;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.CommitRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.CommitResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.DynamicByteBuffer;
import com.huawei.gauss.jdbc.inner.message.gmdb.HandshakeRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.HandshakeResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.LoginRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.LoginResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.LogoutRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.RollbackRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.RollbackResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAcommitResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAcommitResquest;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAendRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAendResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAprepareRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAprepareResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.XArollbackRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.XArollbackResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAstartRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.XAstartResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;

/**
 * 连接的GMDB消息发送和处理逻辑
 *
 */
public class ConnGmdbMsgProcessCHandler extends DefaultConnectionCHandler {
    /**
     * GMDB消息处理类
     */
    private GmdbMessageProcessHelper gmdbMessageProcessHelper;

    /**
     * 构造函数
     *
     * @param gaussDriver Driver对象
     */
    public ConnGmdbMsgProcessCHandler(IGaussDriver gaussDriver) {
        super(gaussDriver);
    }

    @Override
    protected void init(DoConnectContext context) {
        // The helper is created per connect rather than in the constructor, so it is built from
        // the configManager in place for this connect and then shared with the connection.
        super.init(context);
        gmdbMessageProcessHelper = new GmdbMessageProcessHelper(configManager);
        gaussConnection.setGmdbMessageProcessHelper(gmdbMessageProcessHelper);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(DoConnectContext context) throws SQLException {
        // init must run first, because gmdbMessageProcessHelper stays null until it does;
        // returning CONTINUE lets the connect chain go on.
        init(context);
        gmdbMessageProcessHelper.sendloginMessage(this, context);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CommitContext commitContext) throws SQLException {
        // Commit and rollback requests carry the Zenith connection id taken from ioClient; the XA
        // requests below are built without it.
        CommitRequest request = new CommitRequest(ioClient.getZenithConnectionId(), gaussConnection, commitContext);
        CommitResponse response = new CommitResponse(gaussConnection, commitContext);
        // The process state handed back is whatever doExecute decides after sending the request
        // and filling the response.
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(RollbackContext rollbackContext) throws SQLException {
        RollbackRequest request = new RollbackRequest(ioClient.getZenithConnectionId(), gaussConnection, rollbackContext);
        RollbackResponse response = new RollbackResponse(gaussConnection, rollbackContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseConnectionContext closeConnectionContext) throws SQLException {
        // Logout has no response object, so the helper only sends it, and the close proceeds with
        // CONTINUE whatever the server answers.
        LogoutRequest request = new LogoutRequest(gaussConnection, closeConnectionContext);
        gmdbMessageProcessHelper.sendCloseConnMessage(request);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * GS协议诊断。先协商数据的大端或小端，再获取服务器的协议版本号，版本号不低于5时读取服务器的能力。
     *
     * @return 服务器的能力，版本号低于5时为0
     * @throws SQLException SQL异常
     */
    public int doGSQLProtocolDiag() throws SQLException {
        // Four fixed bytes open the diagnosis request, and the server answers with exactly four
        // bytes.
        byte[] gsProtocal = new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98};
        IOClient ioClient = gaussConnection.getIOClient();

        DynamicByteBuffer encodeBuffer = null;
        try {
            // The request is encoded in the ioClient's current byte order, since the server has
            // not yet said which order it uses.
            encodeBuffer = new DynamicByteBuffer(ioClient.getByteOrder(), configManager.getBufferSegmentSize());

            // 发送GS协议诊断请求
            encodeBuffer.put(gsProtocal);
            // flip sets the limit to the four written bytes and the position to zero, so write
            // sends exactly those bytes.
            encodeBuffer.flip();
            ioClient.write(encodeBuffer);
        } finally {
            if (null != encodeBuffer) {
                // clear sits in finally so the buffer is reset even when write throws.
                encodeBuffer.clear();
            }
        }

        // 获取GS协议诊断响应
        ByteBuffer protocolAck = ByteBuffer.allocate(4);

        // rewind moves the position back to zero after read has filled the buffer, so parsing
        // starts at the first byte.
        ioClient.read(protocolAck);
        protocolAck.rewind();

        // A first byte of 1 selects big-endian, and any other value selects little-endian. Both
        // ioClient and protocolAck switch, so the capability short and all later traffic use the
        // server's order.
        byte serverEndian = protocolAck.get();
        //判断当前IOClient的字节序
        if (serverEndian == 1) {
            ioClient.setByteOrder(ByteOrder.BIG_ENDIAN);
            protocolAck.order(ByteOrder.BIG_ENDIAN);
        } else {
            ioClient.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            protocolAck.order(ByteOrder.LITTLE_ENDIAN);
        }

        // The second byte is the server version; doHandshake later reads it from ioClient to
        // decide on an extra auth-init exchange.
        byte serverVersion = protocolAck.get();
        ioClient.setServerVersion(serverVersion);

        // From version 5 the last two bytes hold the capabilities. For example, bytes 02 00 read
        // as 0x0200 big-endian or 0x0002 little-endian; getShort sign-extends, so a value with the
        // top bit set comes back negative.
        if (serverVersion >= 5) {
            // 获取GS protocol服务器的能力
            return protocolAck.getShort();
        }

        // Servers below version 5 send no capability field, so 0 is returned.
        return 0;
    }

    /**
     * Combines the server's message and error code with the given SQL state, then tags the
     * exception with the server URL and session id held by ioClient.
     */
    private JDBCException buildServerErrorException(AbstractCommonResponse responseMsg, String sqlState) {
        JDBCException exception =
                ExceptionUtil.processJDBCException(responseMsg.getErrorMsg(), sqlState, responseMsg.getErrCode());
        exception.setZenithServerIp(ioClient.getZenithUrl());
        exception.setSessionId(ioClient.getSessionId());
        return exception;
    }

    /**
     * 发送或处理握手消息
     *
     * @param sslFlag 是否和server进行SSL认证
     * @return 服务器返回的握手消息信息
     * @throws SQLException 服务端返回错误时，错误描述
     */
    @SuppressWarnings("checkstyle:MultipleVariableDeclarations")
    public HandshakeResponse doHandshake(int sslFlag, DoConnectContext context) throws SQLException {
        // 设置握手请求
        HandshakeRequest handshakeReq = new HandshakeRequest(sslFlag,gaussConnection, context);
        // The response takes the request's client key, tying it to this particular handshake
        // request.
        HandshakeResponse handshakeAck = new HandshakeResponse(handshakeReq.getClientKey(), gaussConnection, context);
        // 设置好client flag
        int clientFlag = ioClient.getClientFlag();
        int serverCapabilities = ioClient.getServerCapabilities();

        // Without bit 0x200 in the server capabilities SSL cannot be used. A client that requires
        // SSL closes the IOClient and fails, while one that only wants it falls back to plain.
        if ((serverCapabilities & 0x200) == 0) {
            // server don't supports to negotiate SSL
            if (ioClient.getUseSSL()) {
                // client set use SSL
                if (ioClient.getRequireSSL()) {
                    // client set to require SSL, if server don't support,closed directly
                    forceClose();
                    throw new JDBCException("Client SSL is required but server don't support it", "08001", 333);
                }
                // server does not support SSL, so the client falls back to a plain connection
                ioClient.setUseSSL(false);
                clientFlag = clientFlag & (~0x200);
            }
        }

        // Whatever happened above, bit 0x200 of the client flag ends up matching getUseSSL. For
        // example, flag 0x0201 with SSL off becomes 0x0001, and 0x0001 with SSL on becomes 0x0201.
        if (!ioClient.getUseSSL()) {
            clientFlag = clientFlag & (~0x200); // clear the SSL flag when SSL is not used
        } else {
            clientFlag = clientFlag | 0x200;  // set the SSL flag when SSL is used
        }
        ioClient.setClientFlag(clientFlag);

        try {
            // 发送握手消息，不处理错误
            gmdbMessageProcessHelper.sendMessage(handshakeReq);

            // With SSL, the server first sends four bytes that are read but not inspected. The SSL
            // negotiation then runs before the handshake reply is read.
            if (ioClient.getUseSSL()) {
                // 获取服务器返回的有关SSL协商的4个字节信息
                ByteBuffer sslNotify = ByteBuffer.allocate(4);
                ioClient.read(sslNotify);
                ioClient.negotiateSSLConnection();
            }
            // 获取握手消息返回信息
            gmdbMessageProcessHelper.getMessage(handshakeAck);

            // Servers at version 9 or above need a further auth-init exchange, and its reply is
            // read into the same handshakeAck.
            if (ioClient.getServerVersion() >= 9) {
                gmdbMessageProcessHelper.sendAndWaitMessage(handshakeReq.getAuthInitRequest(), handshakeAck);
            }
        } catch (Exception e) {
            // Transport and SSL failures of any kind are wrapped here; server-reported errors are
            // only checked afterwards on handshakeAck.
            throw new JDBCException("Login to zenith server failed.", e);
        }

        // 如果服务端返回错误
        if (handshakeAck.isError()) {
            // An error reply from the server is thrown with SQL state 28000 and the server's own
            // code.
            throw buildServerErrorException(handshakeAck, "28000");
        }

        return handshakeAck;
    }

    /**
     * 发送或处理用户登录消息
     *
     * @param ack 握手消息的返回
     * @throws SQLException 服务端返回错误，则提示错误
     */
    public void doGaussLogin(DoConnectContext context, HandshakeResponse ack) throws SQLException {
        // Credentials come from the connection's client info, and the user name is recorded on
        // ioClient even before the null check below.
        String userName = gaussConnection.getClientInfo("user");
        String password = gaussConnection.getClientInfo("password");
        gaussConnection.getIOClient().setLocalUsr(userName);

        if ((userName == null) || (password == null)) {
            throw ExceptionUtil.objectIsNullException("username and password can't be null.");
        }

        // The scramble key and iteration from the handshake reply are combined with the password
        // to build the login request, so doHandshake must have succeeded first.
        LoginRequest loginRequest = new LoginRequest(
                userName,
                password,
                ack.getScrambleKey(),
                ack.getIteration(),
                gaussConnection, context
        );

        // 获取登录返回信息
        LoginResponse response = new LoginResponse(loginRequest,gaussConnection, context);

        try {
            // 登录
            gmdbMessageProcessHelper.sendAndWaitMessage(loginRequest, response);
        } catch (SQLException e) {
            // Only failures while sending or waiting are wrapped here; an error returned by the
            // server is checked separately below.
            throw new JDBCException("Login to zenith failed.", e);
        }

        // 如果返回错误
        if (response.isError()) {
            // As in the handshake, a server-side login error is thrown with SQL state 28000.
            throw buildServerErrorException(response, "28000");
        }
    }

    /**
     * 强制关闭IOClient
     */
    private void forceClose() {
        try {
            // Close failures go to handleUnThrowException, so the JDBCException thrown by
            // doHandshake is the one that reaches the caller.
            ioClient.close();
        } catch (Exception ex) {
            ExceptionUtil.handleUnThrowException("Exception occur when ioClient close", ex);
        }
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAprepareContext xaPrepareContext) throws SQLException {
        // Each XA handler follows the same pattern: it builds a request and a response from the
        // connection and its context, and doExecute decides the returned state.
        XAprepareRequest request = new XAprepareRequest(gaussConnection, xaPrepareContext);
        XAprepareResponse response = new XAprepareResponse(gaussConnection, xaPrepareContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAcommitContext xaCommitContext) throws SQLException {
        XAcommitResquest request = new XAcommitResquest(gaussConnection, xaCommitContext);
        XAcommitResponse response = new XAcommitResponse(gaussConnection, xaCommitContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XArollbackContext xaRollbackContext) throws SQLException {
        XArollbackRequest request = new XArollbackRequest(gaussConnection, xaRollbackContext);
        XArollbackResponse response = new XArollbackResponse(gaussConnection, xaRollbackContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAstartContext xaStartContext) throws SQLException {
        XAstartRequest request = new XAstartRequest(gaussConnection, xaStartContext);
        XAstartResponse response = new XAstartResponse(gaussConnection, xaStartContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAendContext xaEndContext) throws SQLException {
        // XA end is built like the other XA steps, again without the connection id that commit and
        // rollback pass.
        XAendRequest request = new XAendRequest(gaussConnection, xaEndContext);
        XAendResponse response = new XAendResponse(gaussConnection, xaEndContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }
}
