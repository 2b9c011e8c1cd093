package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.jdbc.GaussBlobOutputStream;

/**
 * To write a binary stream into the GaussBlob object
 *
 */
public class GaussBlobOutputStreamImpl extends GaussBlobOutputStream {
    /**
     * Every write ends up in this blob when flush() or close() is called.
     */
    final GaussBlobImpl gaussBlob;

    /**
     * @param gaussBlob The gaussBlob.
     */
    GaussBlobOutputStreamImpl(GaussBlobImpl gaussBlob) {
        this.gaussBlob = gaussBlob;
    }

    /**
     * @see GaussBlobOutputStream#flush()
     */
    @Override
    public void flush() {
        // Replaces the blob's binaryData with everything written so far.
        gaussBlob.setBinaryData(toByteArray());
    }

    @Override
    public void close() {
        flush();
    }
}
