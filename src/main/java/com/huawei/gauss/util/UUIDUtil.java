/*
 * Hands out per-instance sequential ids from zero; synchronized so concurrent callers get distinct
 * values.
 */
package com.huawei.gauss.util;

public class UUIDUtil {

    private long startId = 0;

    public synchronized long getUUID() {
        return this.startId++;
    }
}
