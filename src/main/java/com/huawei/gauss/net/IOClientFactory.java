/*
 * Creates an IOClient for a remote address and disposes of it.
 */
package com.huawei.gauss.net;

import java.net.SocketAddress;

public interface IOClientFactory {
	public IOClient getIOClient(SocketAddress remoteAddress);
	public void releaseIOClient(IOClient ioClient);
}
