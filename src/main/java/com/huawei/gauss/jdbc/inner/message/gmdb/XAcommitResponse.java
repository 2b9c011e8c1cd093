/*
 * XA commit reply with no body to decode; the class only supplies the XA_COMMIT_RESPONSE type code
 * and its name.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * XAcommit返回报文：包括报文解码功能。
 */

public class XAcommitResponse extends AbstractCommonResponse {
    public XAcommitResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {

    }

    @Override
    public int getMessageType() {
        return MessageType.XA_COMMIT_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "XAcommitResponse";
    }
}
