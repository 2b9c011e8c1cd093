/*
 * A Writer over a GaussClobImpl whose flush hands itself to the clob's writerFlush; close flushes
 * before the superclass close runs.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.jdbc.GaussClobWriter;

public class GaussClobWriterImpl extends GaussClobWriter {

    final GaussClobImpl gaussClob;

    GaussClobWriterImpl(GaussClobImpl gaussClob) {
        this.gaussClob = gaussClob;
    }

    @Override
    public void flush() {
        gaussClob.writerFlush(this);
    }

    @Override
    public void close() {
        flush();
        super.close();
    }

}
