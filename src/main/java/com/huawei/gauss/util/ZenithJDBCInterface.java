package com.huawei.gauss.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how far a JDBC method is supported by the driver.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ZenithJDBCInterface {
    /**
     * How far the method is supported.
     *
     * @return the support level
     */
    Description description();

    /**
     * Support levels.
     */
    enum Description {
        /**
         * The method works as JDBC describes it.
         */
        FULL_SUPPORT,

        /**
         * The method works with limits.
         */
        PART_SUPPORT,

        /**
         * The method returns a constant or throws.
         */
        NO_SUPPORT
    }
}
