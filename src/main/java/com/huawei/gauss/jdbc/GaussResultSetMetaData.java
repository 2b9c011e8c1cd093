package com.huawei.gauss.jdbc;

import java.sql.ResultSetMetaData;

/**
 *
 * Description:
 *      GaussResultSetMetaData
 *
 */
public interface GaussResultSetMetaData extends ResultSetMetaData {

}
