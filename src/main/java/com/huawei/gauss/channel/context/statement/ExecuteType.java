package com.huawei.gauss.channel.context.statement;

/**
 * The kind of execution a statement context stands for.
 */
public enum ExecuteType {
    /**
     * no execution of its own, e.g. batches and fetches
     */
    UNKNOWN(0),

    /**
     * execute
     */
    EXECUTE(1),

    /**
     * executeQuery
     */
    EXECUTE_QUERY(2),

    /**
     * executeUpdate
     */
    EXECUTE_UPDATE(3);

    private final int no;

    ExecuteType(int no) {
        this.no = no;
    }

    /**
     * get the number of the type
     *
     * @return number
     */
    public int getNo() {
        return no;
    }
}
