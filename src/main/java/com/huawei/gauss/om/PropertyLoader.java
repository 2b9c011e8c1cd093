/*
 * Merges a named properties resource into a caller's Properties object, taken either from the
 * system class loader or from the loader of the driver class. Both public entry points share one
 * private routine, which skips a missing resource, loads the rest and closes any stream it opened.
 */
package com.huawei.gauss.om;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussDriver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * zenith jdbc配置属性加载器，从系统资源或驱动资源中加载属性信息
 */
public class PropertyLoader
{
    private PropertyLoader()
    {
        // do nothing.
    }

    /**
     * 加载配置文件属性信息
     * @param system 加载后的属性存放系统内存器
     * @param propertyFileName 属性文件名称
     * @throws IOException 加载配置文件异常
     */
    public static void loadSystemProperties(final Properties system, final String propertyFileName) throws IOException
    {
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(propertyFileName);
        // A resource that is not found gives a null stream, which the routine below treats as
        // nothing to load.
        priLoadProperties(system, inputStream);
    }

    /**
     * 加载资源文件属性信息
     * @param system 加载后的属性存放系统内存器
     * @param resourceFilePath 资源文件路径
     * @throws IOException 加载资源文件异常
     */
    public static void loadResourceProperties(final Properties system, final String resourceFilePath) throws IOException
    {
        InputStream inputStream = GaussDriver.class.getClassLoader().getResourceAsStream(resourceFilePath);
        priLoadProperties(system, inputStream);
    }

    private static void priLoadProperties(final Properties system, final InputStream inputStream) throws IOException
    {
        if (inputStream == null)
        {
            return;
        }
        try
        {
            system.load(inputStream);
        }
        finally
        {
            // A close failure is logged rather than thrown, so it cannot replace an IOException
            // already thrown by load.
            try
            {
                inputStream.close();
            }
            catch (IOException ignore)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when close inputStream", ignore);
            }
        }
    }
}
