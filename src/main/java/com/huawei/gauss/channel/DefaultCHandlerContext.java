/*
 * Base context that carries one request through a chain of channel handlers: the driver,
 * connection and statement are fixed at construction, while a result and a chain of SQL exceptions
 * build up as the handlers run. Each subclass implements preProcess and postProcess by casting the
 * handler to its own handler type and calling that handler's overload for the subclass, so the
 * right handler code runs for each kind of request. preProcess returns a ProcessState telling the
 * chain whether to go on to the next handler or return early.
 */
package com.huawei.gauss.channel;

import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

public abstract class DefaultCHandlerContext<ResT> implements CHandlerContext<ResT>
{
    private final IGaussDriver gaussDriver;
    
    private final GaussConnection gaussConnection;
    
    protected final GaussStatement statement;
    
    protected ResT result;
    
    /**
     * Head of the exception chain; later failures are linked behind it rather than replacing it.
     */
    private SQLException exception;

    public DefaultCHandlerContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statement)
    {
        super();
        this.gaussDriver = gaussDriver;
        this.gaussConnection = gaussConnection;
        this.statement = statement;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#getGaussConnection()
     */
    @Override
    public GaussConnection getGaussConnection()
    {
        return gaussConnection;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#getGaussDriver()
     */
    @Override
    public IGaussDriver getGaussDriver()
    {
        return gaussDriver;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#getException()
     */
    @Override
    public SQLException getException()
    {
        return exception;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#getResult()
     */
    @Override
    public ResT getResult()
    {
        return result;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#getStatement()
     */
    @Override
    public GaussStatement getStatement()
    {
        return statement;
    }

    public abstract ProcessState preProcess(ChannelHandler handler) throws SQLException;
    
    public abstract void postProcess(ChannelHandler handler) throws SQLException; 
    
    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#setException(java.lang.Throwable)
     */
    @Override
    public void setException(Throwable exception)
    {
        // A throwable that is not an SQLException is wrapped in one, so getException can always
        // return an SQLException.
        SQLException nextException = null;
        if(exception instanceof SQLException)
        {
            nextException = (SQLException) exception;
        }
        else
        {
            nextException = new SQLException(exception);
        }
        // The first failure is kept as the head and each later one goes onto its next-exception
        // chain. For example, a wrapped IOException stored first and then an SQLException leaves
        // the IOException wrapper as the head, with the SQLException as its next exception.
        if(this.exception != null)
        {
            this.exception.setNextException(nextException);
        }
        else
        {
            this.exception = nextException;
        }
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.channel.CHandlerContext#setResult(java.lang.Object)
     */
    @Override
    public void setResult(Object result)
    {
        this.result = (ResT) result;
    }

    /**
     * Maps the statement's auto-commit flag to AUTO_COMMIT_ON (1) or AUTO_COMMIT_OFF (0), so it
     * needs a non-null statement unless a subclass overrides it.
     */
    public int isAutoCommit()
    {
        return statement.isAutoCommit()?CHandlerContext.AUTO_COMMIT_ON:CHandlerContext.AUTO_COMMIT_OFF;
    }
    
    /**
     * Default is NEW_STATEMENT_ID (-1), meaning no statement id has been assigned; the method is
     * not final, so a subclass can return a real id.
     */
    public int getStatementId()
    {
        return NEW_STATEMENT_ID;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Prints all five fields, including the current result and the head of the exception
        // chain.
        StringBuilder builder = new StringBuilder();
        builder.append("CHandlerContext [gaussDriver=");
        builder.append(gaussDriver);
        builder.append(", gaussConnection=");
        builder.append(gaussConnection);
        builder.append(", statement=");
        builder.append(statement);
        builder.append(", result=");
        builder.append(result);
        builder.append(", exception=");
        builder.append(exception);
        builder.append(']');
        return builder.toString();
    }

}
