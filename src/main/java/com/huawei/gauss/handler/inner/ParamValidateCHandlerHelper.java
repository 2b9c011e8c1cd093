/*
 * Rejects a handler context whose connection is already closed.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.ExceptionUtil;

import java.sql.SQLException;

/**
 * 连接上下文帮助类
 */
public class ParamValidateCHandlerHelper
{
    /**
     * 连接上下文校验
     * 
     * @param context 上下文
     * @throws SQLException 异常
     */
    public void validateConnection(DefaultCHandlerContext<?> context)
        throws SQLException
    {
        // The error carries state 08003, code 514 and the connection's session id.
        if (context.getGaussConnection().isClosed())
        {
            throw ExceptionUtil.processJDBCException(
                    "Connection has been closed, session id=[" + context.getGaussConnection().getSessionId() + "].",
                    "08003",
                    514);
        }
    }
}
