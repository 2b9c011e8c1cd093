package com.huawei.gauss.jdbc;

import java.sql.CallableStatement;

/**
 *
 * Description:
 *       GaussCallableStatement
 *
 */
public interface GaussCallableStatement extends GaussPrepareStatement, CallableStatement {

}
