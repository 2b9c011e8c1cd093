package com.huawei.gauss.jdbc;

import java.sql.ParameterMetaData;

/**
 * Gauss parameter meta data.
 */
public interface GaussParameterMetaData extends ParameterMetaData {
}
