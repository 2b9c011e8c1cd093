/*
 * Encodes a request for further rows of an already executed statement: the statement id followed
 * by two zero bytes.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * fetch more数据请求处理类
 * 
 */
public class FetchMoreRowsRequest extends ExecuteRequest {

    /**
     * 实例化该类
     * 
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext<?>
     */
    public FetchMoreRowsRequest(GaussConnection zeConnection, DefaultCHandlerContext<?> context) {
        super(zeConnection, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeBody(DynamicByteBuffer byteBuffer) throws SQLException {
        // statementId 32
        encodeStatementId(byteBuffer);

        // The whole body is the statement id plus the two bytes written by the overriding
        // encodeDifferentSigment below.
        encodeDifferentSigment(byteBuffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.FETCH_MORE_ROWS_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchMoreRowsRequest";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer byteBuffer) throws SQLException {
        // Both bytes are always zero; no field of the context affects this segment.
        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) 0);
    }

}
