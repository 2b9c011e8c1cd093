/*
 * Builds a new IOClientImpl for each request, sharing the driver's ConfigManager, and closes
 * clients when they are released.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.UrlAddress;
import com.huawei.gauss.om.ConfigManager;

public class IOClientFactoryImpl implements IOClientFactory {
    private final ConfigManager configManager;

    public IOClientFactoryImpl(IGaussDriver gaussDriver) {
        this.configManager = gaussDriver.getConfigManager();
    }

    public IOClient getIOClient(UrlAddress urlAddress) {
        return new IOClientImpl(configManager, urlAddress);
    }

    /**
     * Null is ignored, and a close failure goes to ExceptionUtil.handleUnThrowException instead of
     * being rethrown here.
     */
    public void releaseIOClient(IOClient ioClient) {
        try {
            if (ioClient !=null){
                ioClient.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when close ioClient", e);
        }
    }
}
