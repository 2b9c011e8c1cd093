/*
 * Sends requests over the connection's IO client and reads replies framed as a 16-byte fixed
 * header followed by a variable-length option header and body. sendAndWaitMessage holds the IO
 * client lock from send through receive, so replies pair with their request; it skips replies
 * whose serial number lags the current one and fails on one that runs ahead. getMessage keeps
 * reading while the server flags returned result sets, recording each cursor on the execute
 * context and acknowledging it before the next read. The doExecute variants wrap these calls, and
 * the request-response one turns an error reply into a GaussException carrying the SQL, session id
 * and server address. Login and close requests take the same lock.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.DoConnectContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.GaussException;
import com.huawei.gauss.handler.connection.inner.ConnGmdbMsgProcessCHandler;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage;
import com.huawei.gauss.jdbc.inner.message.gmdb.DynamicByteBuffer;
import com.huawei.gauss.jdbc.inner.message.gmdb.HandshakeResponse;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * GmdbMessage处理辅助类
 *
 */
public class GmdbMessageProcessHelper {
    /**
     * Supplies the segment size used when encoding requests in sendMessage and
     * sendCloseConnMessage.
     */
    private final ConfigManager configManager;

    public GmdbMessageProcessHelper(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * 执行
     * 
     * @param request 消息
     * @return ProcessState
     * @throws SQLException SQL异常
     */
    public CHandlerContext.ProcessState doExecute(AbstractCommonRequest request) throws SQLException {
        // The cast requires the connection's IO client to be an IOClientImpl; any other
        // implementation throws ClassCastException here.
        IOClientImpl iOClient = (IOClientImpl) request.getConnection().getIOClient();
        // Only the send happens under the lock; no reply is read by this overload.
        iOClient.lockIOClient();
        try {
            sendMessage(request);
        } finally {
            iOClient.unlockIOClient();
        }
        // Always returns CONTINUE; failures surface only as exceptions thrown by sendMessage.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * 执行
     * 
     * @param request 消息
     * @param response 消息
     * @return ProcessState
     * @throws SQLException SQL异常
     */
    public CHandlerContext.ProcessState doExecute(AbstractCommonRequest request,
            AbstractCommonResponse response) throws SQLException {
        // No lock is taken here because sendAndWaitMessage locks for the whole send-and-receive
        // exchange.
        IOClientImpl iOClient = (IOClientImpl) request.getConnection().getIOClient();
        // 发送到后端,并记录返回值
        sendAndWaitMessage(request, response);

        // An error reply becomes a GaussException with SQLState 28000, its message suffixed with
        // the IO client's identity hash in hex, e.g. "...,ioClient:@1b6d3586".
        if (response != null && response.isError()) {
            int sessionId = iOClient.getSessionId();
            GaussException exception = ExceptionUtil.processGaussException(
                    response.getErrorMsg() + ",ioClient:@" + Integer.toHexString(iOClient.hashCode()), "28000",
                    response.getErrCode());
            DefaultCHandlerContext<?> context = request.getContext();
            // Only execute contexts carry SQL text; other contexts produce an exception without
            // it.
            if (context instanceof AbstractExecuteContext) {
                exception.setSql(((AbstractExecuteContext) context).getSql());
            }
            exception.setSessionId(sessionId);
            exception.setZenithServerIp(iOClient.getZenithUrl());
            throw exception;
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * 取得返回消息
     * 
     * @param response 返回消息
     * @param <T> 返回消息类型
     * @throws SQLException SQL异常
     */
    @SuppressWarnings("squid:S3776")
    public <T extends AbstractCommonResponse> void getMessage(T response) throws SQLException {
        // The loop runs once per packet; a packet flagged as a returned result set causes another
        // read, and the first unflagged packet ends the loop.
        boolean hasReturnResultSet;
        do { // NOSONAR 循环仅为了处理服务端主动下发的返回结果集,不是死循环

            hasReturnResultSet = false;
            ByteBuffer bodyByteBuffer = null;
            IOClient iOClient = response.getConnection().getIOClient();
            try {
                // The fixed header is always read as exactly 16 bytes in the client's byte order,
                // before the length of the remainder is known.
                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                byteBuffer.order(iOClient.getByteOrder());
                iOClient.read(byteBuffer);
                // Rewinding moves the position back to 0 so decoding starts at the first byte that
                // was read.
                byteBuffer.rewind();
                response.decodeFixHeader(byteBuffer);
                hasReturnResultSet = response.getFixHeader().hasReturnResultSet();
                AbstractMessage.FixHeader messageHeader = response.getFixHeader();

                // 读取可变消息头消息体
                int remainLen = messageHeader.getOptionHeadAndBodyLen();
                // 分配的缓冲区需在finally中释放
                bodyByteBuffer = ByteBufferUtil.getDirectByteBuffer(remainLen);
                bodyByteBuffer.order(iOClient.getByteOrder());
                iOClient.read(bodyByteBuffer);
                bodyByteBuffer.rewind();

                // A packet whose serial number differs from the client's current one is still read
                // in full, keeping the stream aligned, but its body is not decoded; its fixed
                // header is already in the response, so sendAndWaitMessage sees the mismatch and
                // reads again.
                int currentSerialNum = iOClient.currentSerialNumber();
                boolean needDecode = messageHeader.getSerialNumber() == currentSerialNum;

                if (needDecode) {
                    // 设置了结果集标记
                    if (hasReturnResultSet) {
                        // The first 8 bytes of a result-set packet body hold the cursor; it is
                        // stored only when the context is an execute context.
                        long cursor = bodyByteBuffer.getLong();
                        // 记录服务端返回的结果集游标,并应答服务端
                        DefaultCHandlerContext<?> defaultCHandlerContext = response.getContext();
                        if (defaultCHandlerContext instanceof AbstractExecuteContext) {
                            ((AbstractExecuteContext) defaultCHandlerContext).addOneReturnResultSet(cursor);
                        }
                        // The acknowledgement is written before the loop reads the next packet.
                        simpleResponseToServer(iOClient);
                    } else {
                        // Only a packet without the result-set flag has its body decoded into the
                        // response.
                        response.decodeBody(bodyByteBuffer, response.getConnection().getZenithInfo());
                    }
                }
            } finally {
                // Releasing in finally frees the direct buffer even when a read or decode throws.
                ByteBufferUtil.releaseDirectByteBuffer(bodyByteBuffer);
                bodyByteBuffer = null;
            }
        } while (hasReturnResultSet);
    }

    /**
     * 发送并且等待返回消息
     * 
     * @param request 发送消息
     * @param response 返回消息
     * @param <T1> 消息类型
     * @param <T2> 消息类型
     */
    public <T1 extends AbstractCommonRequest, T2 extends AbstractCommonResponse> void sendAndWaitMessage(
            T1 request, T2 response) throws SQLException {
        IOClientImpl iOClient = (IOClientImpl) request.getConnection().getIOClient();
        // Holding the lock across send and read stops another thread from interleaving its own
        // request or consuming this reply.
        iOClient.lockIOClient();
        try {
            sendMessage(request);
            getMessage(response);

            // 跳过序列号落后的应答,直到收到与当前序列号一致的应答
            int recvSerialNum = response.getFixHeader().getSerialNumber();
            int currentSerialNum = iOClient.currentSerialNumber();
            // Example: with current serial 5, a reply carrying 3 is skipped and another is read,
            // while a reply carrying 6 throws with SQLState 28000.
            while (recvSerialNum != currentSerialNum) {
                if (recvSerialNum > currentSerialNum) {
                    GaussException exception = ExceptionUtil.processGaussException(
                            "Package serial number error. recvSerialNum=" + recvSerialNum + ",currentSerialNum="
                                    + currentSerialNum + ".",
                            "28000", response.getErrCode());
                    exception.setSessionId(iOClient.getSessionId());
                    exception.setZenithServerIp(iOClient.getZenithUrl());
                    throw exception;
                }
                getMessage(response);
                recvSerialNum = response.getFixHeader().getSerialNumber();
            }
        } finally {
            iOClient.unlockIOClient();
        }
    }

    /**
     * 发送消息
     * 
     * @param request 发送消息
     * @param <T> 消息类型
     */
    public <T extends AbstractCommonRequest> void sendMessage(T request) throws SQLException {
        // The serial number is prepared before encoding so that the encoded packet carries it.
        request.prepareSerialNumber();
        IOClient iOClient = request.getConnection().getIOClient();
        DynamicByteBuffer bodyByteBuffer = null;
        try {
            // The request is encoded into segments of the configured size; the buffer is cleared
            // in finally whether or not the write succeeds.
            bodyByteBuffer = request.encode(configManager.getBufferSegmentSize());
            iOClient.write(bodyByteBuffer);
        } finally {
            if (null != bodyByteBuffer) {
                bodyByteBuffer.clear();
            }
        }

    }

    /**
     * Performs the same encode-and-write as sendMessage, but under the IO client lock with the
     * serial number prepared after locking; no reply is read.
     */
    public <T extends AbstractCommonRequest> void sendCloseConnMessage(T request) throws SQLException {
        IOClientImpl iOClient = (IOClientImpl) request.getConnection().getIOClient();
        iOClient.lockIOClient();
        request.prepareSerialNumber();
        DynamicByteBuffer bodyByteBuffer = null;
        try {
            bodyByteBuffer = request.encode(configManager.getBufferSegmentSize());
            iOClient.write(bodyByteBuffer);
        } finally {
            iOClient.unlockIOClient();
            if (null != bodyByteBuffer) {
                bodyByteBuffer.clear();
            }
        }
    }

    /**
     * 登录
     * 
     * @param conGmdbHandler ConnGmdbMsgProcessCHandler
     * @param context DoConnectContext
     * @throws SQLException SQL异常
     */
    public void sendloginMessage(ConnGmdbMsgProcessCHandler conGmdbHandler, DoConnectContext context)
            throws SQLException {
        // The whole login exchange runs under one lock so that the diagnosis, handshake and login
        // packets are not interleaved with other traffic.
        IOClientImpl iOClient = (IOClientImpl) context.getGaussConnection().getIOClient();
        iOClient.lockIOClient();
        try {
            // The order is fixed: the capability value from diagnosis feeds the handshake, and the
            // handshake response feeds the login.
            int extendCap = conGmdbHandler.doGSQLProtocolDiag();
            HandshakeResponse handshakeResponse = conGmdbHandler.doHandshake(extendCap, context);
            conGmdbHandler.doGaussLogin(context, handshakeResponse);
        } finally {
            iOClient.unlockIOClient();
        }
    }

    /**
     * 应答
     * 
     * @param iOClient IOClient
     * @throws SQLException SQL异常
     */
    public void simpleResponseToServer(IOClient iOClient) throws SQLException {
        // Builds a 16-byte acknowledgement in the client's byte order without taking the lock;
        // when reached from sendAndWaitMessage, the lock is already held.
        ByteBuffer reponse = ByteBuffer.allocate(16);
        reponse.order(iOClient.getByteOrder());
        // A client whose call version is below 11 sends serial 0 and consumes no serial number;
        // version 11 or later takes one from nextSerialNumber.
        AbstractMessage.simpleRequestPacket(reponse, iOClient.getCallVersion() < 11 ? 0 : iOClient.nextSerialNumber());
        iOClient.write(reponse);
    }
}
