/*
 * Static helpers that build the channel handler factory and the IO client factory for a driver,
 * each call returning a new instance of the default implementation bound to the given driver.
 */
package com.huawei.gauss.jdbc.inner.util;

import com.huawei.gauss.handler.factory.ChannelHandlerFactory;
import com.huawei.gauss.handler.factory.impl.DefaultChannelHandlerFactory;
import com.huawei.gauss.handler.inner.IOClientFactory;
import com.huawei.gauss.handler.inner.IOClientFactoryImpl;
import com.huawei.gauss.jdbc.IGaussDriver;

/**
 * GaussDriverInitUtil
 */
public class GaussDriverInitUtil {
    /**
     * Private so the class is never instantiated; it only holds static methods.
     */
    private GaussDriverInitUtil() {
    }

    /**
     * getChannelHandlerFactories
     *
     * @param driver GaussDriver
     * @return ChannelHandlerFactory
     */
    public static ChannelHandlerFactory getChannelHandlerFactories(IGaussDriver driver) {
        return new DefaultChannelHandlerFactory(driver);
    }

    /**
     * getIOClientFactory
     *
     * @param driver GaussDriver
     * @return IOClientFactory
     */
    public static IOClientFactory getIOClientFactory(IGaussDriver driver) {
        return new IOClientFactoryImpl(driver);
    }
}
