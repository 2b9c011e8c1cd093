package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.concurrent.atomic.AtomicInteger;

public class GaussSavepoint implements Savepoint {

    /**
     * Shared by every unnamed savepoint in the JVM. getAndIncrement gives concurrent creations
     * distinct IDs, starting at 0.
     */
    private static AtomicInteger generateSavepointId = new AtomicInteger(0);

    private String savepointName;

    private int savepointId;

    /**
     * Create an unnamed savepoint with a generated ID.
     */
    GaussSavepoint() {
        savepointName = null;
        savepointId = generateSavepointId.getAndIncrement();
    }

    /**
     * generate savepoint receiving savepointName
     */
    GaussSavepoint(String name) throws SQLException {
        if (null == name || name.length() == 0)
            throw ExceptionUtil.illegalJDBCArgumentException("SavePoint name is invalid.");
        savepointName = name;
        // -1 marks a named savepoint, which takes no generated ID.
        savepointId = -1;
    }


    /**
     * Retrieve the generated ID for the savepoint that this Savepoint object represents.
     */
    @Override
    public int getSavepointId() throws SQLException {
        return savepointId;
    }

    /**
     * Retrieve the name of the savepoint that this Savepoint object represents.
     */
    @Override
    public String getSavepointName() throws SQLException {
        // Null for unnamed savepoints.
        return savepointName;
    }

}
