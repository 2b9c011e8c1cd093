/*
 * Decodes the reply to the XA end command under command type 23, the same code the end request
 * uses in its header and getMessageType.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class XAendResponse extends AbstractCommonResponse {
    public XAendResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> defaultCHandlerContext) {
        super(gaussConnection, defaultCHandlerContext);
        this.fixHeader.cmdType = 23;
    }

    /**
     * Reads nothing from the body, so this reply passes no value back into the end context.
     */
    @Override
    void decodeBodyMsg(ByteBuffer byteBuffer, GaussInfo gaussInfo) throws SQLException {
    }

    @Override
    public int getMessageType() {
        return 23;
    }

    @Override
    public String getMessageTypeName() {
        return "XAendResponse";
    }
}
