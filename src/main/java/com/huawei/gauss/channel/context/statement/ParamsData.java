/*
 * Holds the parameter values bound to one statement, with one ParamData per batch row. The set
 * methods fill the current row by 1-based index. addBatch checks that every slot is bound and
 * merges each column's type into paramInfos through ParamAlignHelper.alignType. It then caches the
 * row and starts a fresh one. clear resets rows, agreed types, position, mark and the lazily built
 * processor.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.handler.inner.IOClient;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 文件名称: ParamsData.java
 *
 * 功能描述：参数类
 */
public class ParamsData
{

	/**
	 * One bound value, with its type tag, an optional calendar and IN/OUT bit flags; INOUT equals
	 * IN OR OUT (0x40 | 0x80 = 0xC0).
	 */
	public static class Param
	{
		public static final int PARAM_NORMAL = 0X00;
		public static final int PARAM_IN = 0X40;
		public static final int PARAM_OUT = 0X80;
		public static final int PARAM_INOUT = 0XC0;

		public FieldType dataType;
		public Object value = null;
		public Calendar calendar = null;
		public int inOutType = 0;
	}

	/**
	 * the class of userdata is to storage param of user.
	 */
	public static class ParamData
	{
		/**
		 * Indexed from 0; a null slot means the column is not bound yet.
		 */
		final Param[] params;

		ParamData(int paramCount)
		{
			params = new Param[paramCount];
		}

		void setParamValue(int realIndex, FieldType fieldType, Object value)
		{
			Param para = params[realIndex];
			
			if (para == null)
			{
				para = new Param();
				// Only a slot created by value binding is flagged IN at once; slots created by
				// setParamCalendar or setOutParamType are not.
				para.inOutType |= Param.PARAM_IN;
				params[realIndex] = para;
			}
			
			para.dataType = fieldType;

			// For example, a BigDecimal 1.50 is stored as "1.50", the text form that
			// ParamAlignHelper expects for NUMERIC and DECIMAL.
			if (value != null
					&& (fieldType == FieldType.NUMERIC || fieldType == FieldType.DECIMAL))
			{
				para.value = value.toString();
			}
			else
			{
				para.value = value;
			}
		}

		void setParamCalendar(int realIndex, Calendar cal)
		{
			Param para = params[realIndex];
			
			if (para == null)
			{
				para = new Param();
				params[realIndex] = para;
			}
			
			para.calendar = cal;
		}
		
		/**
		 * The slot must already exist, or this throws NullPointerException; bits are only ever
		 * added here, never cleared.
		 */
		void setInOutType(int realIndex, int inOutType)
		{
			Param para = params[realIndex];
			
			para.inOutType |= inOutType;
		}
		
		void setOutParamType(int realIndex, FieldType fieldType)
		{
			Param para = params[realIndex];

			if (para == null)
			{
				para = new Param();
				params[realIndex] = para;
			}
			
			/**
			 * in param type take precedence
			 */
			if ((para.inOutType & Param.PARAM_IN) == 0)
			{
				para.dataType = fieldType;
			}
			
			setInOutType(realIndex, Param.PARAM_OUT);
		}
		
		/**
		 * Dereferences every slot, so all of them must be bound, as checkHasNoBindColumn ensures.
		 */
		public boolean hasOutParam()
		{
			boolean hasOutParam = false;
			for (int i = 0; i < params.length; i++)
			{
				if ((params[i].inOutType & Param.PARAM_OUT) != 0)
				{
					hasOutParam = true;
					break;
				}
			}
			
			return hasOutParam;
		}
		
		public Param getParam(int realIndex)
		{
			return params[realIndex];
		}

		public boolean isOutParam(int realIndex)
		{
			if ((params[realIndex].inOutType & Param.PARAM_OUT) != 0)
			{
				return true;
			}
			return false; 
		}

		void clear()
		{
			for (int i = 0; i < params.length; i++)
			{
				params[i] = null;
			}

		}

		/**
		 * Reports the first unbound slot in 1-based numbering, with error code 506; for example,
		 * an empty slot 0 is reported as column 1.
		 */
		void checkHasNoBindColumn() throws SQLException
		{
			int index = 0;
			for (Param para : params)
			{
				index++;
				if (para == null)
				{
					throw ExceptionUtil.illegalJDBCArgumentExceptionWithErrCode(
							"Missing binding parameter value in column " + index, 506);
				}
			}
		}
	}

	public static class ParamInfo
	{
		/**
		 * Type agreed across the batch rows seen so far for this column.
		 */
		private FieldType alignType;
		private boolean isNeedAlign;

		public FieldType getAlignType()
		{
			return alignType;
		}

		public void setAlignType(FieldType alignType)
		{
			this.alignType = alignType;
		}

		public boolean isNeedAlign()
		{
			return isNeedAlign;
		}

		public void setNeedAlign(boolean isNeedAlign)
		{
			this.isNeedAlign = isNeedAlign;
		}
	}
	
	ParamsDataProcessor processor;
	final boolean isBigEndianess;
	final int paramCount;
	/**
	 * Completed rows in addBatch order; each is a distinct ParamData object.
	 */
	final List<ParamData> paramsCache;
	ParamData currentParam;
	ParamInfo[] paramInfos;
	/**
	 * getBatchCount reports position minus mark; for example, position 5 and mark 2 give 3.
	 */
	int position;
	int mark;	
	int callVersion;
	Charset charset;
	/**
	 * When true, each value binding also ORs IN into the slot. This covers slots first created by
	 * setParamCalendar or setOutParamType, which start without IN.
	 */
	boolean isNeedSetInOutType = false;
	
	public ParamsData(int paramCount, boolean isBigEndianess, IOClient ioClient)
	{
		this.paramCount = paramCount;
		this.paramInfos = new ParamInfo[paramCount];
		currentParam = new ParamData(paramCount);
		paramsCache = new ArrayList<ParamData>();
		this.isBigEndianess = isBigEndianess;
		this.callVersion = ioClient.getCallVersion();
		this.charset = ioClient.getCharset();
	}
	
	public Charset getCharset()
	{
		return charset;
	}

	public void setCharset(Charset charset)
	{
		this.charset = charset;
	}

	public void setParamValue(int index, FieldType dataType, Object value) 
			throws SQLException
	{
		// JDBC-style 1-based index, converted to the 0-based realIndex.
		if (index < 1 || index > paramCount)
		{
			throw ExceptionUtil.illegalJDBCArgumentExceptionWithErrCode(
					"Parameter index is invalid, " + 
			  "index must start from 1 and be less than or equal to the parameter count," + 
							"the count is [" + paramCount + "], " + 
							"but index is [" + index + "].", 504);
		}
		
		int realIndex = index - 1;
		
		currentParam.setParamValue(realIndex, dataType, value);
		
		if (isNeedSetInOutType)
		{
			currentParam.setInOutType(realIndex, Param.PARAM_IN);
		}
		
	}
	
	public void setParamCalendar(int index, Calendar cal) 
			throws SQLException
	{
		if (index < 1 || index > paramCount)
		{
			throw ExceptionUtil.illegalJDBCArgumentExceptionWithErrCode(
					"Parameter index is invalid, "
							+ "index value must between 1 to" + paramCount + ", "
							+ "but index is [" + index + "].", 504);
		}
		
		int realIndex = index - 1;
		
		currentParam.setParamCalendar(realIndex, cal);
	}
	
	public void setParamType(int index, int jdbcType) throws SQLException
	{
		if (index < 1 || index > paramCount)
		{
			throw ExceptionUtil.illegalJDBCArgumentExceptionWithErrCode("Column index starts from 1"
					+ " to " + paramCount + ", " + "but index is [" + index
					+ "].", 504);
		}
		
		int realIndex = index - 1;
		// The JDBC type code is mapped to a FieldType before the slot is registered as OUT.
		FieldType fieldType = FieldType.getGaussTypeFromJDBCType(jdbcType);
		
		currentParam.setOutParamType(realIndex, fieldType);
	}
	
	public void addBatch() throws SQLException
	{
		// A statement without parameters records no rows.
		if (paramCount < 1)
		{
			return;
		}
		
		currentParam.checkHasNoBindColumn();
		
		for (int i = 0; i < paramCount; i++)
		{
			// Safe to dereference because checkHasNoBindColumn has just rejected any null slot.
			FieldType dataType = currentParam.params[i].dataType;
			
			alignParamType(i, dataType);
		}

		paramsCache.add(currentParam);

		// The cached row object is replaced rather than cleared, so later set calls do not alter
		// rows already in paramsCache.
		currentParam = new ParamData(paramCount);
	}
	
	private void alignParamType(int realIndex, FieldType dataType) throws SQLException
	{
		// The first row fixes the column's type without marking it for alignment. A later mismatch
		// goes through alignType; for example, INTEGER followed by BIGINT leaves BIGINT with the
		// flag set.
		ParamInfo info = paramInfos[realIndex];
		if (info == null)
		{
			info = new ParamInfo();
			info.alignType = dataType;
			paramInfos[realIndex] = info;
			return;
		}
		
		if (dataType == info.alignType)
		{
			return;
		}
		
		ParamAlignHelper.alignType(info, dataType);
	}
	
	/**
	 * paramInfos is emptied so that the next batch agrees on types from scratch. The dropped
	 * processor is rebuilt by getProcessor.
	 */
	public void clear()
	{
		paramsCache.clear();
		currentParam.clear();
		position = 0;
		mark = 0;
		processor = null;
		for (int i = 0; i < paramCount; i++)
		{
			paramInfos[i] = null;
		}

	}
	
	public ParamsDataProcessor getProcessor()
	{
		if (processor == null)
		{
			processor = new ParamsDataProcessor(this);
		}
		
		return processor;
	}

	public int getParamCount()
	{
		return paramCount;
	}
	
	public int getBatchCount()
	{
		return position - mark;
	}

	public ParamData getCurrentParamData()
	{
		return currentParam;
	}

	public List<ParamData> getParamsCache()
	{
		return paramsCache;
	}
	
	public void markPosition()
	{
		mark = position;
	}
	
	/**
	 * Lowering mark by one raises getBatchCount by one.
	 */
	public void decreaseMark()
	{
		mark--;
	}
	
	public void setNeedSetInOutType(boolean isNeedSetInOutType)
	{
		this.isNeedSetInOutType = isNeedSetInOutType;
	}

}
