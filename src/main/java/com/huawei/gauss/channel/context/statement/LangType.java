/*
 * Defines int codes 0 through 5 for statement categories, used as plain constants rather than an
 * enum.
 */
package com.huawei.gauss.channel.context.statement;

/**
 * GAUSS-DB语句类型
 */
public class LangType
{
    /**
     * 未知
     */
    public final static int LANG_UNKNOWN = 0;

    /**
     * DML
     */
    public final static int LANG_DML = 1;

    /**
     * DCL
     */
    public final static int LANG_DCL = 2;

    /**
     * DDL
     */
    public final static int LANG_DDL = 3;

    /**
     * PL
     */
    public final static int LANG_PL = 4;

    /**
     * EXPLAIN
     */
    public final static int LANG_EXPLAIN = 5;

    /**
     * Private so other classes cannot create instances; only the static constants are meant to be
     * used.
     */
    private LangType() {
    }
}
