/*
 * Gets the current JVM's process id by reflecting into the RuntimeMXBean's private "jvm" field and
 * calling its getProcessId method. Any Throwable, including a missing field or denied access, is
 * reported through ExceptionUtil.handleUnThrowException, and 0 is returned instead.
 */
package com.huawei.gauss.util;

import com.huawei.gauss.exception.ExceptionUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProcessIDHelper {
    /**
     * @return Client side process id
     */
    public long getProcessID() {
        try {
            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
            Field jvm = runtime.getClass().getDeclaredField("jvm");
            jvm.setAccessible(true);
            Object mgmt = jvm.get(runtime);
            Method pid = mgmt.getClass().getDeclaredMethod("getProcessId");
            pid.setAccessible(true);
            return (Integer) pid.invoke(mgmt);
        } catch (Throwable e) {
            ExceptionUtil.handleUnThrowException("Get process id failed.", e);
            return 0;
        }
    }
}
