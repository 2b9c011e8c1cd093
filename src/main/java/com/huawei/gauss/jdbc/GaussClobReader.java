package com.huawei.gauss.jdbc;

import java.io.Reader;

/**
 * GaussClobReader
 *
 */
public abstract class GaussClobReader extends Reader {
}
