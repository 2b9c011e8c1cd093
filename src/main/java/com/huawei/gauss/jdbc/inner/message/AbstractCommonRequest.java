/*
 * Base for outgoing request messages: the header command byte comes from the subclass's message
 * type, and a serial number from the IO client is stored only when prepareSerialNumber is called.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public abstract class AbstractCommonRequest extends AbstractMessage {

    public AbstractCommonRequest(GaussConnection conn, DefaultCHandlerContext<?> handlerContext) {
        super(conn, handlerContext);
    }

    @Override
    protected void fixAndOptionHeadValue() {
        fixHeader.cmdType = (byte) getMessageType();
    }

    public void prepareSerialNumber() {
        fixHeader.serialNumber = ioClient.nextSerialNumber();
    }

    protected void encodeStatementId(DynamicByteBuffer buffer) throws SQLException {
        // Narrowing to short keeps only the low 16 bits of the id.
        short statementId = (short) (context.getStatement().getStatementId());
        buffer.putShort(statementId);
    }
}
