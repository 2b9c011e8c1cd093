/*
 * Builds XA exceptions that carry an XA error code, with an optional reason message and an
 * optional cause.
 */
package com.huawei.gauss.xa;

import javax.transaction.xa.XAException;

/**
 * GSXAException is thrown by {@link GSXAConnection}.
 *
 */
public class GSXAException extends XAException {
    private static final long serialVersionUID = 1L;

    GSXAException(String reason, int errCode) {
        super(reason);
        this.errorCode = errCode;
    }

    GSXAException(String reason, Throwable causeDetail, int errCode) {
        super(reason);
        initCause(causeDetail);
        this.errorCode = errCode;
    }

    /**
     * The XAException(int) constructor sets errorCode itself, so this form has no message.
     */
    GSXAException(Throwable causeDetail, int errCode) {
        super(errCode);
        initCause(causeDetail);
    }
}
