/*
 * A callable-statement handler that adds no behaviour to the prepared-statement handler; its only
 * constructor passes the driver and connection to the parent.
 */
package com.huawei.gauss.handler.callablestmt;

import com.huawei.gauss.handler.preparestmt.DefaultPrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;

public class DefaultCallableStmtCHandler extends DefaultPrepareStmtCHandler {
    public DefaultCallableStmtCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
    }
}
