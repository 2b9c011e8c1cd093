package com.huawei.gauss.jdbc;

import java.io.InputStream;

/**
 * GaussBlobInputStream
 *
 */
public abstract class GaussBlobInputStream extends InputStream {
}
