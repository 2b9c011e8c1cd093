package com.huawei.gauss.jdbc;

import java.sql.Blob;

/**
 * GaussBlob
 *
 */
public interface GaussBlob extends Blob {
}
