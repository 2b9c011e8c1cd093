package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.statement.StatementCHandler;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * Carries a cancel request for the session identified by the session id, serial number and session
 * sequence number. The request is sent over the connection passed in. Both process methods cast
 * the handler to StatementCHandler and call its overload for this type.
 */
public class CancelContext extends DefaultCHandlerContext<Void>
{

    private final int cancelSessionId;

    private final int cancelSerialNum;

    private final int cancelSessionSeqNo;

    public CancelContext(GaussConnection othergaussConnection, int cancelSessionId, int cancelSerialNum,
            int cancelSessionSeqNo)
    {
        // No driver or statement is given, so getGaussDriver and getStatement return null for this
        // context.
        super(null, othergaussConnection, null);
        this.cancelSerialNum = cancelSerialNum;
        this.cancelSessionId = cancelSessionId;
        this.cancelSessionSeqNo = cancelSessionSeqNo;
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException
    {
        ((StatementCHandler) handler).postExecute(this);
    }

    @Override
    public ProcessState preProcess(ChannelHandler handler) throws SQLException
    {
        return ((StatementCHandler) handler).preExecute(this);
    }

    public int getCancelSessionId()
    {
        return cancelSessionId;
    }

    public int getCancelSerialNum()
    {
        return cancelSerialNum;
    }

    public int getCancelSessionSeqNo()
    {
        return cancelSessionSeqNo;
    }

}
