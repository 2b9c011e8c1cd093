package com.huawei.gauss.jdbc;

import java.sql.DatabaseMetaData;

/**
 * GaussDatabaseMetaData
 *
 */
public interface GaussDatabaseMetaData extends DatabaseMetaData {
}
