/*
 * Converts bound parameter values so that every batch row of one statement column ends up with the
 * same type. alignType works on the column's ParamInfo as rows with different types arrive: it
 * picks a common type and sets the needs-alignment flag. alignData then walks one row's Param
 * array. For each flagged column it rewrites the Java value and its dataType into that recorded
 * type. A type pair with no branch fails with an SQLException built by throwException.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.context.statement.ParamsData.Param;
import com.huawei.gauss.channel.context.statement.ParamsData.ParamInfo;
import com.huawei.gauss.exception.ExceptionUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件名称: ParamAlignHelper.java
 *
 * 功能描述：
 *   用于参数对齐处理的静态类
 *   其主要功能包括根据类型对齐数据和根据类型进行对齐
 */
public class ParamAlignHelper
{
	/**
	 * Private so that the class, which holds only static methods, is never instantiated.
	 */
	private ParamAlignHelper()
	{
		
	}
	
	/**
	 * alignData(根据参数启动对齐数据处理)
	 *
	 * @param params Param[]
	 * @param paramInfos ParamInfo[]
	 * @param paramCount int
	 * @throws SQLException
	 */
	public final static void alignData(Param[] params,
			ParamInfo[] paramInfos, 
			int paramCount) throws SQLException
	{
		ParamInfo info = null;
		Param para = null;
		Boolean isLob = false;
		// Only the first paramCount entries are visited, and each of them must be non-null in both
		// arrays; otherwise dereferencing para or info throws NullPointerException.
		for (int i = 0; i < paramCount; i++)
		{
			info = paramInfos[i];
			para = params[i];
			
			// LOB rows keep their value and type whatever align type the column recorded.
			isLob = (para.dataType == FieldType.CLOB
					|| para.dataType == FieldType.BLOB
					|| para.dataType == FieldType.IMAGE);
			
			// The flag is set only by alignType, so a column whose rows all arrived with one type
			// is skipped here.
			if (!isLob && info.isNeedAlign())
			{
				alignData(para, info.getAlignType());
			}
		}
	}
	
	/**
	 * alignData(根据类型进行对齐)
	 *
	 * @param param Param
	 * @param toType FieldType
	 * @throws SQLException
	 */
	private static void alignData(Param param, FieldType toType) throws SQLException
	{
		// A null value needs no conversion, so only the type tag changes; for example, a null
		// INTEGER aligned to STRING becomes a null STRING.
		if (param.dataType == toType || param.value == null)
		{
			param.dataType = toType;
			return;
		}
		
		// The helpers cast value by its current tag: Integer for INTEGER, Long for BIGINT, Double
		// for REAL and Date for the date kinds. A value of another class throws
		// ClassCastException.
		switch (param.dataType)
		{
			case STRING:
				alignDataFromString(param, toType);
				break;
			case INTEGER:
				alignDataFromInt(param, toType);
				break;
			case REAL:
				alignDataFromReal(param, toType);
				break;
			case NUMERIC:
			case DECIMAL:
				alignDataFromNumeric(param, toType);
				break;
			case BIGINT:
				alignDataFromBigInt(param, toType);
				break;
			case TIME:
			case DATE_NOTIME:
			case DATE:
			case TIMESTAMP:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_TZ:
			case TIMESTAMP_LTZ:
			case UTC:
				alignDataFromDate(param, toType);
				break;
			// These cases return before the tag update below, so dataType keeps its original
			// value.
			case UNKNOWN:
			case BLOB:
				return;
			case CLOB:
			case IMAGE:
				return;
			default:
				throw throwException(param.dataType, toType);
		}
		
		// Reached only after a conversion succeeded; when a helper throws, both value and dataType
		// are left unchanged.
		param.dataType = toType;
	}
	
	private static void alignDataFromDate(Param param, FieldType toType) throws SQLException
	{
		// The cast accepts java.sql.Timestamp, Date and Time values too, since they all extend
		// java.util.Date.
		Date temp = (Date)param.value;
		
		switch (toType)
		{
			case TIMESTAMP:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_LTZ:
				param.value = new Timestamp(temp.getTime());
				break;
			case STRING:
				// Only a TIMESTAMP source is formatted with a fixed pattern that includes
				// milliseconds. Other date kinds use the value's own toString, whose form depends
				// on its runtime class.
				if (param.dataType == FieldType.TIMESTAMP)
				{
					SimpleDateFormat dateFormat =
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					param.value = dateFormat.format(temp);
				}
				else
				{
					param.value = String.valueOf(temp);
				}
				break;
			default:
				throw throwException(param.dataType, toType);
		}
	}
	
	private static void alignDataFromNumeric(Param param, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case NUMERIC:
			case DECIMAL:
			case STRING:
				// The result stays decimal text. ParamData.setParamValue already stores NUMERIC
				// and DECIMAL values through toString.
				param.value = param.value.toString();
				return;
			default:
				throw throwException(param.dataType, toType);	
		}
	}
	
	private static void alignDataFromReal(Param param, FieldType toType) throws SQLException
	{
		Double temp = (Double)param.value;
		
		switch (toType)
		{
			case NUMERIC:
			case DECIMAL:
				// BigDecimal.valueOf(double) goes through Double.toString, so 0.1 becomes "0.1"
				// rather than the long binary expansion of the double.
				param.value = BigDecimal.valueOf(temp).toString();
				break;
			case STRING:
				param.value = String.valueOf(temp);
				break;
			default:
				throw throwException(param.dataType, toType);	
		}
	}
	
	private static void alignDataFromBigInt(Param param, FieldType toType) throws SQLException
	{
		Long temp = (Long)param.value;
		
		switch (toType)
		{
			case NUMERIC:
			case DECIMAL:
				param.value = BigDecimal.valueOf(temp).toString();
				break;
			case REAL:
				param.value = temp.doubleValue();
				break;
			case STRING:
				param.value = String.valueOf(temp);
				break;
			case TIMESTAMP:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_LTZ:
				// The long is read as epoch milliseconds, so 1000 becomes one second after the
				// epoch.
				param.value = new Timestamp(temp);
				break;
			default:
				throw throwException(param.dataType, toType);		
		}
	}
	
	private static void alignDataFromInt(Param param, FieldType toType) throws SQLException
	{
		Integer temp = (Integer)param.value;
		
		switch (toType)
		{
			case NUMERIC:
			case DECIMAL:
				param.value = BigDecimal.valueOf(temp).toString();
				break;
			case REAL:
				param.value = temp.doubleValue();
				break;
			case STRING:
				param.value = String.valueOf(temp);
				break;
			case BIGINT:
				// Widening from int to long is exact, so the value itself does not change.
				param.value = temp.longValue();
				break;
			default:
				throw throwException(param.dataType, toType);
		}
	}
	
	private static void alignDataFromString(Param param, FieldType toType) throws SQLException
	{
		// A string is already usable as CHAR, VARCHAR or UNKNOWN, and the caller then retags it.
		// No string is parsed into a number or date; any other target throws.
		switch (toType)
		{
			case CHAR:
			case UNKNOWN:
			case VARCHAR:
				return;
			default:
				throw throwException(param.dataType, toType);
		}
	}
	
	/**
	 * Called when a new row's type, toType, differs from the column's recorded type. It picks a
	 * type both can be sent as and marks the column for alignData. For example, a column recorded
	 * as INTEGER that gets a REAL row becomes REAL through alignFromInteger; a later BIGINT row
	 * then turns it into NUMERIC through alignFromReal.
	 */
	public final static void alignType(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (info.getAlignType())
		{
			case STRING:
			case CHAR:
				alignFromString(info, toType);
				break;
			case TIMESTAMP:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_LTZ:
			case TIME:
			case DATE_NOTIME:
			case DATE:
			case UTC:
				alignToTimestamp(info, toType);
				break;
			case INTEGER:
				alignFromInteger(info, toType);
				break;
			case REAL:
				alignFromReal(info, toType);
				break;
			case NUMERIC:
			case DECIMAL:
				alignFromNumeric(info, toType);
				break;
			case BIGINT:
				alignFromBigint(info, toType);
				break;
			// A recorded UNKNOWN or VARCHAR simply adopts the new row's type.
			case UNKNOWN:
			case VARCHAR:
				info.setAlignType(toType);
				break;
			// Recorded LOB types are mapped to BINARY or STRING regardless of toType, while
			// alignData still leaves LOB rows unconverted.
			case BLOB:
			case IMAGE:
				info.setAlignType(FieldType.BINARY);
				break;
			case CLOB:
				info.setAlignType(FieldType.STRING);
				break;	
			case BINARY:
				break;
			default:
				throw throwException(info.getAlignType(), toType);			
		}
		
		// Set even when the recorded type did not change (for example, INTEGER followed by
		// VARCHAR), so alignData will still visit this column.
		info.setNeedAlign(true);
	}
	
	/**
	 * Any mix of date kinds is recorded as TIMESTAMP, which alignDataFromDate produces through
	 * java.sql.Timestamp. A STRING or CHAR row instead forces STRING, so date rows are later
	 * formatted as text.
	 */
	private static void alignToTimestamp(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case TIMESTAMP:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_LTZ:
			case TIME:
			case DATE_NOTIME:
			case DATE:
			case UTC:
			case VARCHAR:
			case UNKNOWN:
				info.setAlignType(FieldType.TIMESTAMP);
				break;
			case STRING:
			case CHAR:
				info.setAlignType(FieldType.STRING);
				break;				
			default:
				throw throwException(info.getAlignType(), toType);
		}
	}
	
	/**
	 * The recorded NUMERIC or DECIMAL is kept for integer and real rows, which alignData later
	 * turns into decimal text; only a string row changes it to STRING.
	 */
	private static void alignFromNumeric(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case INTEGER:
			case BIGINT:
			case REAL:
				return;
			case STRING:
			case CHAR:
				info.setAlignType(FieldType.STRING);
				break;
			case NUMERIC:
			case DECIMAL:
			case VARCHAR:
			case UNKNOWN:
				return;
			default:
				throw throwException(info.getAlignType(), toType);
		}
	}
	
	/**
	 * REAL absorbs INTEGER rows, while BIGINT or decimal rows move the column to NUMERIC decimal
	 * text.
	 */
	private static void alignFromReal(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case INTEGER:
			case REAL:
			case VARCHAR:
			case UNKNOWN:
				return;
			case BIGINT:
			case NUMERIC:
			case DECIMAL:
				info.setAlignType(FieldType.NUMERIC);
				break;
			case STRING:
			case CHAR:
				info.setAlignType(FieldType.STRING);
				break;
			default:
				throw throwException(info.getAlignType(), toType);	
		}
	}
	
	/**
	 * BIGINT absorbs INTEGER rows; a REAL or decimal row moves the column to NUMERIC.
	 */
	private static void alignFromBigint(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case INTEGER:
			case BIGINT:
			case VARCHAR:
			case UNKNOWN:
				return;
			case REAL:
			case NUMERIC:
			case DECIMAL:
				info.setAlignType(FieldType.NUMERIC);
				break;
			case STRING:
			case CHAR:
				info.setAlignType(FieldType.STRING);
				break;
			default:
				throw throwException(info.getAlignType(), toType);	
		}
	}
	
	/**
	 * INTEGER adopts a wider numeric type as it stands, and alignDataFromInt supports each of them
	 * as a target.
	 */
	private static void alignFromInteger(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case INTEGER:
			case VARCHAR:
			case UNKNOWN:
				return;
			case BIGINT:
			case REAL:
			case NUMERIC:
			case DECIMAL:
				info.setAlignType(toType);
				break;
			case STRING:
			case CHAR:
				info.setAlignType(FieldType.STRING);
				break;
			default:
				throw throwException(info.getAlignType(), toType);	
		}
	}
	
	/**
	 * Once a column holds text, numeric and date rows are recorded as STRING too; a CHAR row also
	 * moves the column to STRING.
	 */
	private static void alignFromString(ParamInfo info, FieldType toType) throws SQLException
	{
		switch (toType)
		{
			case STRING:
			case CLOB:
			case VARCHAR:
			case UNKNOWN:
				return;
			case INTEGER:
			case BIGINT:
			case REAL:
			case NUMERIC:
			case DECIMAL:
			case TIMESTAMP:
			case TIMESTAMP_TZ:
			case TIMESTAMP_TZ_FAKE:
			case TIMESTAMP_LTZ:
			case TIME:
			case DATE_NOTIME:
			case DATE:
			case CHAR:	
				info.setAlignType(FieldType.STRING);
				break;
			default:
				throw throwException(info.getAlignType(), toType);
		}
	}
	
	/**
	 * Returns rather than throws so that callers write "throw throwException(...)", which lets the
	 * compiler see that the switch branch ends.
	 */
	private static SQLException throwException(FieldType fromType, FieldType toType)
	{
		return ExceptionUtil.illegalJDBCArgumentException("Align type failed, from type is ["
				+ fromType.getName() + "], to type is [" + toType.getName() + "].");
	}
}
