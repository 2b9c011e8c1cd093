/*
 * Rollback request whose encodeBody writes no bytes, so only the ROLLBACK_REQUEST type code
 * identifies it.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class RollbackRequest extends AbstractCommonRequest {
    /**
     * Connection id given by the caller and exposed through the getter and setter; encodeBody does
     * not write it into the body.
     */
    private int connectionID;

    public RollbackRequest(int connectionID, GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);

        this.connectionID = connectionID;
    }

    public int getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(int connectionID) {
        this.connectionID = connectionID;
    }

    @Override
    public int getMessageType() {
        return MessageType.ROLLBACK_REQUEST;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
    }

    @Override
    public String getMessageTypeName() {
        return "RollbackRequest";
    }
}
