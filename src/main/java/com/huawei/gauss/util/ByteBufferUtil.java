/*
 * Hands out and takes back direct ByteBuffers, preferring the JDK's internal temporary buffer
 * cache reached by reflection and falling back to plain allocation. A static initializer looks up
 * the cache's get and release methods once. Each public method checks its own method field, so a
 * failed lookup routes calls to ByteBuffer.allocateDirect or to an explicit cleaner call instead.
 * Every reflective failure is logged and swallowed, so none reaches the caller.
 */
package com.huawei.gauss.util;

import com.huawei.gauss.exception.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * 管理 ByteBuffer，包括从 jvm 的内存池申请和释放堆外内存
 */
public class ByteBufferUtil
{
    /**
     * Set only during class initialization, so later readers see a fixed value; null means the
     * lookup failed.
     */
    static Method getBufferMethod = null;

    static Method releaseBuffMethod = null;
    
    static
    {
        // Runs the reflective lookup with this class's own permissions, so a caller lacking them
        // under a security manager does not block it.
        AccessController.doPrivileged(new PrivilegedAction<Object>()
        {
            @Override
            public Object run()
            {
                try
                {
                    Class<?> bufferCacheClass = Class.forName("sun.nio.ch.Util");
                    getBufferMethod = bufferCacheClass.getDeclaredMethod("getTemporaryDirectBuffer", int.class);
                    getBufferMethod.setAccessible(true);
                    // If this lookup throws a checked exception, getBufferMethod stays set, so the
                    // get path can still use the cache while release falls back to the cleaner.
                    releaseBuffMethod =
                            bufferCacheClass.getDeclaredMethod("releaseTemporaryDirectBuffer", ByteBuffer.class);
                    releaseBuffMethod.setAccessible(true);
                }
                catch (ClassNotFoundException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when init byteBuffer", e);
                }
                catch (SecurityException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when init byteBuffer", e);
                }
                catch (NoSuchMethodException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when init byteBuffer", e);
                }
                catch (RuntimeException e)
                {
                    // JDK 16+ refuses setAccessible on sun.nio.ch: fall back to plain direct buffers.
                    getBufferMethod = null;
                    releaseBuffMethod = null;
                    ExceptionUtil.handleUnThrowException("Exception occur when init byteBuffer", e);
                }
                
                return null;
            }
        });
    }

    /**
     * 获取堆外内存
     * @param size 指定的分区大小
     * @return 执行成功返回ByteBuffer
     */
    public static ByteBuffer getDirectByteBuffer(int size)
    {
        ByteBuffer byteBuffer = null;
        // Any of the three invocation failures leaves byteBuffer null, so the allocation below
        // still runs.
        if (null != getBufferMethod)
        {
            try
            {
                byteBuffer = (ByteBuffer) getBufferMethod.invoke(null, size);
            }
            catch (IllegalAccessException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when get byteBuffer", e);
            }
            catch (IllegalArgumentException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when get byteBuffer", e);
            }
            catch (InvocationTargetException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when get byteBuffer", e);
            }
        }

        // Also covers the cache returning null. ByteBuffer.allocateDirect rejects a negative size
        // with IllegalArgumentException.
        if (null == byteBuffer)
        {
            byteBuffer = ByteBuffer.allocateDirect(size);
        }

        return byteBuffer;
    }

    /**
     * 释放堆外内存
     * @param buffer 需要释放的内存区块
     */
    public static void releaseDirectByteBuffer(ByteBuffer buffer)
    {
        // Heap buffers and null need no native release. Callers must not use the buffer after this
        // call, since it may be pooled or freed.
        if (buffer == null || !buffer.isDirect())
        {
            return;
        }

        boolean isBackToPool = false;
        if (null != releaseBuffMethod)
        {
            try
            {
                releaseBuffMethod.invoke(null, buffer);
                // Set only after a successful invoke, so a failed return to the cache still frees
                // the memory through the cleaner.
                isBackToPool = true;
            }
            catch (IllegalAccessException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
            }
            catch (IllegalArgumentException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
            }
            catch (InvocationTargetException e)
            {
                ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
            }
        }

        if (!isBackToPool)
        {
            doReleaseByteBuffer(buffer);
        }
    }

    private static void doReleaseByteBuffer(final ByteBuffer buffer)
    {
        AccessController.doPrivileged(new PrivilegedAction<Object>()
        {
            @Override
            public Object run()
            {
                try
                {
                    // Looks up a public cleaner() on the buffer's runtime class and calls clean()
                    // on its result, freeing the native memory at once instead of waiting for
                    // garbage collection.
                    Method cleanerMethod = buffer.getClass().getMethod("cleaner");
                    cleanerMethod.setAccessible(true);
                    // A null cleaner makes the next getClass call throw NullPointerException,
                    // which the RuntimeException branch logs.
                    Object cleaner = cleanerMethod.invoke(buffer);
                    Method cleanMethod = cleaner.getClass().getMethod("clean");
                    cleanMethod.invoke(cleaner);
                }
                catch (NoSuchMethodException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }
                catch (SecurityException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }
                catch (IllegalAccessException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }
                catch (IllegalArgumentException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }
                catch (InvocationTargetException e)
                {
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }
                catch (RuntimeException e)
                {
                    // JDK 16+ refuses setAccessible on java.nio: the collector frees the memory.
                    ExceptionUtil.handleUnThrowException("Exception occur when release byteBuffer", e);
                }

                return null;
            }
        });
    }

}
