package com.huawei.gauss.channel;

import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * A channel handler context is used to pass the request and result through one handler to another handler.
 * 
 * @param <ResT> The result type after process by the channel handlers. 
 */
public interface CHandlerContext<ResT> 
{
    /**
     * Auto-commit state as an int flag: 1 when on, 0 when off, as returned by isAutoCommit in the
     * contexts.
     */
    public static final int AUTO_COMMIT_ON = 1;
    public static final int AUTO_COMMIT_OFF = 0;
    
    /**
     * Statement id used when no statement id has been assigned yet.
     */
    public static final int NEW_STATEMENT_ID = -1;
    
    /**
     * Returned by a context's preProcess; RETURN stops the handler chain early, and the result
     * already set is what the caller gets.
     */
    public enum ProcessState
    {
        /** Continue handler mechanism */
        CONTINUE,
        
        /** Return result earlier and don't continue handler mechanism */
        RETURN
    }
    
    /**
     * @return The driver of underlying connection.
     */
    IGaussDriver getGaussDriver();
    
    /**
     * @return The underlying connection.
     */
    GaussConnection getGaussConnection();
    
    /**
     * @return The underlying statement.
     */
    GaussStatement getStatement();
    
    void setResult(ResT result);
    
    ResT getResult();
    
    /**
     * Takes any Throwable, while getException yields an SQLException, so implementations have to
     * wrap non-SQL errors.
     */
    void setException(Throwable exception);
    
    SQLException getException();
    
}
