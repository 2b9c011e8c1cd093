/*
 * Contract for channel handlers: each reports a name and handles an exception through a handler
 * context, which may raise SQLException.
 */
package com.huawei.gauss.handler;

import com.huawei.gauss.channel.CHandlerContext;

import java.sql.SQLException;

public interface ChannelHandler {
    public String getCHandlerName();

    public void catchExeption(CHandlerContext<?> context) throws SQLException;
}
