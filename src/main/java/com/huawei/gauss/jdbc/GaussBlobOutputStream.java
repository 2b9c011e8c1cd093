package com.huawei.gauss.jdbc;

import java.io.ByteArrayOutputStream;

/**
 * GaussBlobOutputStream
 *
 */
public abstract class GaussBlobOutputStream extends ByteArrayOutputStream {
}
