/*
 * Base for prepared-statement execution contexts: it keeps the GaussPrepareStatement it was built
 * for and exposes that statement's executed flag and parameter data. Parameter and batch counts
 * come from the statement's parameter data, read once at construction. Subclasses then add only
 * the request type and their own result handling.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

/**
 * <desc>
 *     prepare类抽象类
 * </desc>
 */
public abstract class AbstractPrepareExecuteContext<T> extends AbstractExecuteContext<T>{

    //跟statement是一对一关系，所以在此缓存一份
    final GaussPrepareStatement prepareStatement;

    public AbstractPrepareExecuteContext(IGaussDriver gaussDriver,
                                         GaussConnection gaussConnection, GaussPrepareStatement statment)
    {
        super(gaussDriver, gaussConnection, statment);
        this.prepareStatement = statment;
        // paramsData is set once here, so getParamCount and getBatchCount read whatever object
        // getParamsData returned when this context was built.
        this.paramsData = statment.getParamsData();
    }

    /**
     * 是否已经处理过
     * @return
     */
    public boolean hasExecuted()
    {
        return prepareStatement.hasExecuted();
    }

    /**
     * 设置为已经处理过
     */
    public void setExecuted()
    {
        prepareStatement.setExecuted();
    }

    @Override
    public int getParamCount()
    {
        return paramsData.getParamCount();
    }

    @Override
    public int getBatchCount()
    {
        return paramsData.getBatchCount();
    }

    public GaussPrepareStatement getPrepareStatement()
    {
        return prepareStatement;
    }
}
