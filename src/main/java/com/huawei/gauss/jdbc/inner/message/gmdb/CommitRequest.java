/*
 * Encodes a commit message of type 7. It keeps a connectID that callers can read and replace
 * through the getter and setter, but encodeBody writes no body bytes.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class CommitRequest extends AbstractCommonRequest {

    /**
     * This value is set by the constructor or the setter and is not written by encodeBody.
     */
    private int connectID;

    public CommitRequest(int connectID, GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.connectID = connectID;
    }

    public int getConnectID() {
        return connectID;
    }

    public void setConnectID(int connectID) {
        this.connectID = connectID;
    }

    @Override
    public int getMessageType() {
        return 7;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
    }

    @Override
    public String getMessageTypeName() {
        return "CommitRequest";
    }
}
