/*
 * Fills a caller-supplied list with the handler chain for connections, plain statements, prepared
 * statements, callable statements or result sets. Every handler gets the driver held since
 * construction, except the result-set handler, which gets only the connection. Each method appends
 * to the list it was given and returns that same list, so handlers already in it stay in front,
 * and the list order follows the order of the add calls.
 */
package com.huawei.gauss.handler.factory.impl;

import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.inner.ConnMsgProcessCHandler;
import com.huawei.gauss.handler.connection.inner.ConnParamValidateCHandler;
import com.huawei.gauss.handler.connection.inner.ConnStmtManageCHandler;
import com.huawei.gauss.handler.factory.ChannelHandlerFactory;
import com.huawei.gauss.handler.preparestmt.inner.PrepareStmtMsgProcessCHandler;
import com.huawei.gauss.handler.resultset.inner.ResultMsgProcessCHandler;
import com.huawei.gauss.handler.statement.inner.StmtMsgProcessCHandler;
import com.huawei.gauss.handler.statement.inner.StmtParamValidateCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.util.List;

/**
 * 
 * Class description: 默认链式调用责任工厂类
 */
public class DefaultChannelHandlerFactory implements ChannelHandlerFactory {
    /**
     * Passed to every handler built here except the result-set handler; set once in the
     * constructor.
     */
    private final IGaussDriver gaussDriver;

    /**
     * 
     * Description: GaussDB链式调用责任工厂类
     * @param gaussDriver GaussDriver
     */
    public DefaultChannelHandlerFactory(IGaussDriver gaussDriver) {
        this.gaussDriver = gaussDriver;
    }

    /**
     * Appends parameter validation, then statement management, then message processing; a null
     * list fails on the first add.
     */
    public List<ChannelHandler> createConnectionCHandlers(
            List<ChannelHandler> handlers) {
        handlers.add(new ConnParamValidateCHandler(gaussDriver));
        handlers.add(new ConnStmtManageCHandler(gaussDriver));
        handlers.add(new ConnMsgProcessCHandler(gaussDriver));
        return handlers;
    }

    /**
     * Validation is appended before message processing, and both are bound to the given
     * connection.
     */
    public List<ChannelHandler> createStatementCHandlers(
            List<ChannelHandler> handlers, GaussConnection gaussConnection) {
        handlers.add(new StmtParamValidateCHandler(gaussDriver,
                gaussConnection));
        handlers.add(new StmtMsgProcessCHandler(gaussDriver, gaussConnection));
        return handlers;
    }


    public List<ChannelHandler> createPrepareStmtCHandlers(
            List<ChannelHandler> handlers, GaussConnection gaussConnection) {
        handlers.add(
                new PrepareStmtMsgProcessCHandler(gaussDriver, gaussConnection));
        return handlers;
    
    }

    /**
     * Uses the same handler type as the prepared-statement chain, so callable statements go
     * through prepared-statement message processing.
     */
    public List<ChannelHandler> createCallableStmtCHandlers(
            List<ChannelHandler> handlers, GaussConnection gaussConnection) {
        handlers.add(
                new PrepareStmtMsgProcessCHandler(gaussDriver, gaussConnection));
        return handlers;
    }

    /**
     * The result-set handler is built from the connection alone, without the driver.
     */
    public List<ChannelHandler> createResultSetCHandlers(
            List<ChannelHandler> handlers, GaussConnection gaussConnection) {
        handlers.add(new ResultMsgProcessCHandler(gaussConnection));
        return handlers;
    
    }

}
