/*
 * Common base for request messages: the constructor hook copies the subclass's message type into
 * the header's cmdType, prepareSerialNumber stamps the next serial number from the IO client, and
 * encodeStatementId lets bodies write the current statement's ID.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public abstract class AbstractCommonRequest extends AbstractMessage {
    public AbstractCommonRequest(GaussConnection gaussConnection,
            DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void fixAndOptionHeadValue() {
        fixHeader.cmdType = (byte) getMessageType();
    }

    /**
     * 预先生成消息流水号<br/>
     * 
     */
    public void prepareSerialNumber()
    {
        // Call before encode, because encodeFixHeader writes serialNumber as it stands, and a new
        // header holds 0.
        fixHeader.serialNumber = ioClient.nextSerialNumber();
    }
    
    /**
     * 以两字节编码当前语句的ID
     *
     * @param buffer 
     *            编码缓存
     * @throws SQLException
     *             编码错误
     */
    protected void encodeStatementId(DynamicByteBuffer buffer)
            throws SQLException {
        // Casting the int ID to short keeps only its low 16 bits.
        short statementId = (short)context.getStatement().getStatementId();
        buffer.putShort(statementId);
    }
}
