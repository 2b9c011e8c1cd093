/*
 * Every per-parameter query first goes through getParam. getParam checks the 1-based index against
 * the count and reads the entry from the current parameter set of the ParamsData chosen at
 * construction. Type answers come from the entry's dataType and the mode from its inOutType, with
 * fallbacks when the entry or its type is null. Precision, scale and nullability are fixed answers
 * given after the index check. Unwrapping can only return this object itself.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.ParamsData;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussParameterMetaData;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Parameter metadata of a prepared statement, answered from the parameters bound to it: the count
 * comes from the SQL, the type and the mode of a parameter from its bound value or its registered
 * out type. A parameter with nothing bound yet has the type OTHER and an unknown mode.
 */
public class GaussParameterMetaDataImpl implements GaussParameterMetaData {
    private final ParamsData paramsData;

    /**
     * Constructs the metadata.
     *
     * @param statement the statement
     * @param paramsData the parameters to describe, or null for those of the statement
     */
    public GaussParameterMetaDataImpl(GaussPrepareStmtImpl statement, ParamsData paramsData) {
        // A null paramsData falls back to the parameters held by the statement.
        this.paramsData = paramsData == null ? statement.getParamsData() : paramsData;
    }

    private ParamsData.Param getParam(int param) throws SQLException {
        // With three parameters, indices 0 and 4 throw, while index 3 reads the entry at position
        // 2 of the current parameter set.
        if (param < 1 || param > getParameterCount()) {
            throw ExceptionUtil.illegalJDBCArgumentException("Parameter index [" + param
                + "] out of range, the parameter count is [" + getParameterCount() + "].");
        }
        // The entry can be null; every caller treats a null entry as a parameter with nothing
        // bound.
        return paramsData.getCurrentParamData().getParam(param - 1);
    }

    @Override
    public int getParameterCount() throws SQLException {
        return paramsData.getParamCount();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        // The lookup is kept only so that an out-of-range index still throws; every valid index
        // answers unknown.
        getParam(param);
        return parameterNullableUnknown;
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        int type = getParameterType(param);
        // Only these four JDBC types count as signed: an INTEGER binding gives true, while a
        // VARCHAR or an unbound parameter (OTHER) gives false.
        return type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE || type == Types.NUMERIC;
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        // Every valid index answers 0.
        getParam(param);
        return 0;
    }

    @Override
    public int getScale(int param) throws SQLException {
        getParam(param);
        return 0;
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        ParamsData.Param value = getParam(param);
        return (value == null || value.dataType == null) ? Types.OTHER : value.dataType.getJdbcType();
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        ParamsData.Param value = getParam(param);
        return (value == null || value.dataType == null) ? "UNKNOWN" : value.dataType.getName();
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        ParamsData.Param value = getParam(param);
        // An unbound parameter reports the class name java.lang.Object.
        return (value == null || value.dataType == null) ? Object.class.getName()
            : value.dataType.getJdbcTypeName();
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        ParamsData.Param value = getParam(param);
        if (value == null) {
            return parameterModeUnknown;
        }
        // Maps the driver's in/out constants to the JDBC modes; any other value gives unknown.
        switch (value.inOutType) {
            case ParamsData.Param.PARAM_IN:
                return parameterModeIn;
            case ParamsData.Param.PARAM_OUT:
                return parameterModeOut;
            case ParamsData.Param.PARAM_INOUT:
                return parameterModeInOut;
            default:
                return parameterModeUnknown;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // No delegate is wrapped, so only types this object itself implements can be unwrapped;
        // any other type throws.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ExceptionUtil.illegalJDBCArgumentException("not a wrapper for " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
