package com.huawei.gauss.jdbc;

import java.io.CharArrayWriter;

/**
 * GaussClobWriter
 *
 */
public abstract class GaussClobWriter extends CharArrayWriter {
}
