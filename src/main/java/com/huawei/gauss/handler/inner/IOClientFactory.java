/*
 * Creates I/O clients for addresses and closes them on release.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.jdbc.inner.UrlAddress;

public interface IOClientFactory {

    IOClient getIOClient(UrlAddress urlAddress);

    void releaseIOClient(IOClient ioClient);
}
