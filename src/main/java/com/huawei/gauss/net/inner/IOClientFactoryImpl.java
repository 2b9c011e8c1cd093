/*
 * Builds a new, unconnected IOClientImpl on every request, all sharing the driver's ConfigManager,
 * and releases a client by closing it while discarding any IOException.
 */
package com.huawei.gauss.net.inner;

import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.net.IOClient;
import com.huawei.gauss.net.IOClientFactory;
import com.huawei.gauss.om.ConfigManager;

import java.io.IOException;
import java.net.SocketAddress;

public class IOClientFactoryImpl implements IOClientFactory {
	private final ConfigManager configManager;
	

    public IOClientFactoryImpl(IGaussDriver ddsDriver) {
        this.configManager = ddsDriver.getConfigManager();
    }

	@Override
	public IOClient getIOClient(SocketAddress remoteAddress) {
		// Nothing is pooled; every call returns a fresh client.
		return new IOClientImpl(configManager, remoteAddress);
	}

	@Override
	public void releaseIOClient(IOClient ioClient) {
		try {
			ioClient.close();
		} catch (IOException e) {
			//ignore
		}
	}

}
