/*
 * Adds no behavior of its own: a connection handler that passes the driver to
 * DefaultConnectionCHandler and inherits all of its handling.
 */
package com.huawei.gauss.handler.connection.inner;

import com.huawei.gauss.handler.connection.DefaultConnectionCHandler;
import com.huawei.gauss.jdbc.IGaussDriver;

/**
 * 连接对象的Statement管理类
 *
 */
public class ConnStmtManageCHandler extends DefaultConnectionCHandler {
    /**
     * 构造函数
     *
     * @param gaussDriver Driver对象
     */
    public ConnStmtManageCHandler(IGaussDriver gaussDriver) {
        super(gaussDriver);
    }
}
