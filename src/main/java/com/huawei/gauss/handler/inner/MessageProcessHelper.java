/*
 * Sends encoded request packets to the database server over the connection's IO client and reads
 * the matching responses back. sendMessage stamps a serial number and encodes the request with the
 * configured segment size. getMessage reads a 16-byte fixed header and then the rest of the
 * packet, and decodes the packet only when its serial number matches the client's current one.
 * sendMessage and getMessage take no lock themselves; doExecute, sendAndWaitMessage,
 * sendCloseConnMessage and sendloginMessage hold the IO client lock around their exchange. Server
 * errors and serial-number gaps become GaussException values that carry the session id and the
 * server address.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.DoConnectContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.GaussException;
import com.huawei.gauss.handler.connection.inner.ConnMsgProcessCHandler;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.AbstractMessage;
import com.huawei.gauss.jdbc.inner.message.DynamicByteBuffer;
import com.huawei.gauss.jdbc.inner.message.HandshakeResponse;
import com.huawei.gauss.jdbc.inner.message.PacketVersion;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * IOClient 处理工具类
 */
public class MessageProcessHelper
{
    /**
     * Supplies the buffer segment size that sendMessage and sendCloseConnMessage pass to encode.
     */
    private final ConfigManager configManager;
    
    public MessageProcessHelper(ConfigManager configManager)
    {
        this.configManager = configManager;
    }

    /**
     * 执行请求
     * 
     * @param request 抽象请求
     * @return 上下文处理状态
     * @throws SQLException 异常
     */
    public CHandlerContext.ProcessState doExecute(AbstractCommonRequest request)
        throws SQLException
    {
        // The lock is held only for the write, and no response is read here.
        IOClientImpl ioClient = (IOClientImpl) request.getConnection().getIOClient();
        ioClient.lockIOClient();
        try{
            sendMessage(request);
        }finally
        {
            ioClient.unlockIOClient();
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * 执行请求
     * 
     * @param request 抽象请求
     * @param response 抽象相应
     * @return 上下文处理状态
     * @throws SQLException 异常
     */
    public CHandlerContext.ProcessState doExecute(AbstractCommonRequest request, AbstractCommonResponse response)
        throws SQLException
    {
        IOClientImpl ioClient = (IOClientImpl) request.getConnection().getIOClient();
        // sendAndWaitMessage takes and releases the IO client lock itself, so the error handling
        // below runs without the lock held.
        sendAndWaitMessage(request, response);
        if (response.isError())
        {
            // For server error code 719 the IO client is closed before throwing; other error codes
            // leave it open.
            if (response.getErrCode() == 719)
            {
                ioClient.close();
            }
            // The message ends with the IO client's hashCode in hex, e.g. ",ioClient:@1b6d3586",
            // so errors from different clients can be told apart.
            GaussException exception = ExceptionUtil.processGaussException(
                    response.getErrorMsg() + ",ioClient:@" + Integer.toHexString(ioClient.hashCode()),
                    "28000",
                    response.getErrCode());
            exception.setSessionId(ioClient.getSessionId());
            exception.setZenithServerIp(ioClient.getZenithUrl());
            throw exception;
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * 获取服务端应答消息
     * 
     * @param <T> AbstractCommonResponse
     * @param msg 应答message
     * @throws SQLException 异常
     */
    public <T extends AbstractCommonResponse> void getMessage(T msg)
        throws SQLException
    {
        boolean hasReturnResultSet;
        // A packet flagged as returning a result set carries only a cursor id, so after
        // acknowledging it the loop reads the next packet into the same msg until one arrives
        // without the flag.
        do
        {
            hasReturnResultSet = false;
            ByteBuffer bodyByteBuffer = null;
            IOClient ioClient = msg.getConnection().getIOClient();
            try
            {
                // The fixed header is exactly 16 bytes and is read in the client's byte order,
                // then rewound so decoding starts at byte 0.
                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                byteBuffer.order(ioClient.getByteOrder());
                ioClient.read(byteBuffer);
                byteBuffer.rewind();
                msg.decodeFixHeader(byteBuffer);
                // The flag is taken from the header before the serial check, so a stale packet
                // with the flag also keeps the loop going.
                hasReturnResultSet = msg.getFixHeader().hasReturnResultSet();

                AbstractMessage.FixHeader fixHeader = msg.getFixHeader();
                // The body length comes from the header, and the body is read in full even when it
                // is later discarded, so the next read starts on the following packet's header.
                int remainLen = fixHeader.getOptionHeadAndBodyLen();
                bodyByteBuffer = ByteBufferUtil.getDirectByteBuffer(remainLen);
                bodyByteBuffer.order(ioClient.getByteOrder());
                ioClient.read(bodyByteBuffer);
                bodyByteBuffer.rewind();

                int currentSerialNum = ioClient.currentSerialNumber();
                // On a serial mismatch the packet belongs to another exchange: its body is
                // consumed but not decoded, and msg's fix header still holds the stale serial for
                // the caller to see.
                boolean isneedDecode = fixHeader.getSerialNumber() == currentSerialNum;
                if (isneedDecode)
                {
                    if (hasReturnResultSet)
                    {
                        // 返回游标信息
                        long cursor = bodyByteBuffer.getLong();
                        // The first 8 bytes of the body are the cursor id. It is recorded only for
                        // an execute context, but the acknowledgement is sent in either case.
                        DefaultCHandlerContext<?> context = msg.getContext();
                        if (context instanceof AbstractExecuteContext)
                            ((AbstractExecuteContext) context).addOneReturnResultSet(cursor);
                        simpleResponseToServer(ioClient, context);
                    }
                    else
                    {
                        msg.decodeBody(bodyByteBuffer, msg.getConnection().getZenithInfo());
                    }
                }
            }
            finally
            {
                // bodyByteBuffer is still null here if reading the header failed, and it is
                // released even when decoding throws.
                ByteBufferUtil.releaseDirectByteBuffer(bodyByteBuffer);
                bodyByteBuffer = null;
            }
        }
        while (hasReturnResultSet);
    }

    /**
     * 发送请求并获取服务端应答消息
     * 
     * @param <T1> AbstractCommonRequest
     * @param <T2> AbstractCommonResponse
     * @param request 请求
     * @param response 有参响应
     * @throws SQLException 异常
     */
    public <T1 extends AbstractCommonRequest, T2 extends AbstractCommonResponse> void sendAndWaitMessage(T1 request, T2 response)
        throws SQLException
    {
        IOClientImpl ioClient = (IOClientImpl) request.getConnection().getIOClient();
        // The lock spans the send and every read, so no other request on this IO client can
        // interleave packets between them.
        ioClient.lockIOClient();
        try{
        sendMessage(request);
        getMessage(response);

        int recvSerialNum = response.getFixHeader().getSerialNumber();
        int currentSerialNum = ioClient.currentSerialNumber();
        // Resyncs on serial numbers. With current 5, a received 4 is a leftover from an earlier
        // request and the next packet is read; a received 6 is ahead of anything sent and raises
        // an error.
        while (recvSerialNum != currentSerialNum)
        {
            if (recvSerialNum > currentSerialNum)
            {
                StringBuilder message = new StringBuilder();
                message.append("Package serial number error. ").append("recvSerialNum=").append(recvSerialNum).append(
                        ",").append("currentSerialNum=").append(currentSerialNum).append(",").append("request cmd=")
                        .append(request.getFixHeader().getCmdType()).append(",").append("response cmd=").append(
                        response.getFixHeader().getCmdType()).append(",").append("resultcode=").append(
                        response.getFixHeader().getResultCode()).append('.');
                GaussException exception = ExceptionUtil.processGaussException(message.toString(),
                        "28000",
                        response.getErrCode());
                exception.setSessionId(ioClient.getSessionId());
                exception.setZenithServerIp(ioClient.getZenithUrl());
                throw exception;
            }

            // 此处为取上一条的残留消息，所以不校验序号
            getMessage(response);

            recvSerialNum = response.getFixHeader().getSerialNumber();
        }
        }finally{
            ioClient.unlockIOClient();
        }
    }

    /**
     * 发送网络消息
     *
     * @param <T>     默认为AbstractCommonRequest
     * @param msg     消息体
     * @throws SQLException 异常
     */
    public <T extends AbstractCommonRequest> void sendMessage(T msg)
        throws SQLException
    {
        // No lock is taken here, so callers that need the send and the receive to stay together
        // must hold the IO client lock themselves.
        msg.prepareSerialNumber();
        IOClient ioClient = msg.getConnection().getIOClient();
        DynamicByteBuffer encodeBuffer = null;
        try
        {
            encodeBuffer = msg.encode(configManager.getBufferSegmentSize());
            ioClient.write(encodeBuffer, msg.getSendMsgLen());
        }
        finally
        {
            if (encodeBuffer != null)
            {
                // The encode buffer is cleared even when the write throws; it stays null if encode
                // itself failed.
                encodeBuffer.clear();
            }
        }
    }

    /**
     * 关闭连接服务端使用
     *
     * @param <T>     默认为AbstractCommonRequest
     * @param msg     消息体
     * @throws SQLException 异常
     */
    public <T extends AbstractCommonRequest> void sendCloseConnMessage(T msg)
        throws SQLException
    {
        // This follows the same send path as sendMessage, but under the IO client lock, and no
        // reply is read.
        IOClientImpl ioClient = (IOClientImpl) msg.getConnection().getIOClient();
        ioClient.lockIOClient();
        msg.prepareSerialNumber();
        DynamicByteBuffer encodeBuffer = null;
        try
        {
            encodeBuffer = msg.encode(configManager.getBufferSegmentSize());
            ioClient.write(encodeBuffer, msg.getSendMsgLen());
        }
        finally
        {
            ioClient.unlockIOClient();
            if (encodeBuffer != null)
            {
                encodeBuffer.clear();
            }
        }
    }

    /**
     * 发送登录信息
     * 
     * @param conMsgHandler 连接消息处理器
     * @param context do连接上下文
     * @throws SQLException 异常
     */
    public void sendloginMessage(ConnMsgProcessCHandler conMsgHandler, DoConnectContext context) throws SQLException {
        // Diagnosis, handshake and login run as one locked sequence: the handshake uses the flags
        // from the diagnosis, and login uses the handshake reply.
        IOClientImpl ioClient = (IOClientImpl) context.getGaussConnection().getIOClient();
        ioClient.lockIOClient();
        try {
            int flags = conMsgHandler.doGSQLProtocolDiag();
            HandshakeResponse ack = conMsgHandler.doHandshake(flags, context);
            conMsgHandler.doGaussLogin(context, ack);
            // The IO client's session id is copied onto the connection, where validateConnection
            // reads it for its error message.
            context.getGaussConnection().setSessionId(ioClient.getSessionId());
        } finally {
            ioClient.unlockIOClient();
        }
    }

    /**
     * 简单响应服务端
     * 
     * @param ioClient io客户端
     * @param context 上下文
     * @throws SQLException 异常
     */
    public void simpleResponseToServer(IOClient ioClient, DefaultCHandlerContext<?> context)
        throws SQLException
    {
        {
            ByteBuffer reponse = ByteBuffer.allocate(16);
            reponse.order(ioClient.getByteOrder());
            // The acknowledgement is a 16-byte simple packet. Call versions below CS_VERSION_11
            // send serial 0, and newer ones send ioClient.nextSerialNumber().
            AbstractMessage.simpleRequestPacket(reponse, ioClient.getCallVersion() < PacketVersion.CS_VERSION_11.getValue() ? 0 : ioClient.nextSerialNumber());
            ioClient.write(reponse);
        }
    }
}
