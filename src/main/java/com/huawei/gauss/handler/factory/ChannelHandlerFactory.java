package com.huawei.gauss.handler.factory;

import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.jdbc.GaussConnection;

import java.util.List;

/**
 * Channel处理器工厂
 *
 */
public interface ChannelHandlerFactory {

    /**
     * 创建 ConnectionCHandler
     * 
     * @param handlerList ConnectionCHandler Set
     * @return ConnectionCHandler
     */
    List<ChannelHandler> createConnectionCHandlers(List<ChannelHandler> handlerList);

    /**
     * 创建 StatementCHandler
     * 
     * @param handlerList StatementCHandler Set
     * @param gaussConnection GaussConnection
     * @return StatementCHandler
     */
    List<ChannelHandler> createStatementCHandlers(List<ChannelHandler> handlerList,
            GaussConnection gaussConnection);

    /**
     * 创建 PrepareStmtCHandler
     * 
     * @param handlerList PrepareStmtCHandler Set
     * @param gaussConnection GaussConnection
     * @return PrepareStmtCHandler
     */
    List<ChannelHandler> createPrepareStmtCHandlers(List<ChannelHandler> handlerList,
            GaussConnection gaussConnection);

    /**
     * 创建 CallableStmtCHandler
     * 
     * @param handlerList CallableStmtCHandler Set
     * @param gaussConnection GaussConnection
     * @return CallableStmtCHandler
     */
    List<ChannelHandler> createCallableStmtCHandlers(List<ChannelHandler> handlerList,
            GaussConnection gaussConnection);

    /**
     * 创建 ResultSetCHandler
     * 
     * @param handlerList ResultSetCHandler Set
     * @param gaussConnection GaussConnection
     * @return ResultSetCHandler
     */
    List<ChannelHandler> createResultSetCHandlers(List<ChannelHandler> handlerList,
            GaussConnection gaussConnection);
}
