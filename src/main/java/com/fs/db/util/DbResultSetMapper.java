/*
 * Converts JDBC rows into either ordered maps or annotated objects. getResultSet reads one column
 * with the getter that matches its SQL type and maps SQL NULL to null. resultSetToMap applies it
 * to every column. resultSetToObject uses DbColumnSetting to match columns to fields, and
 * isPrimitiveType with toPrimitiveValue to fit numbers into primitive fields. Both read the result
 * set to its end and return null, not an empty list, when there are no rows or no result set.
 */
package com.fs.db.util;

import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.FieldSet;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class DbResultSetMapper {

	/**
	 * wasNull must be checked after the read because getInt, getBoolean and similar return 0 or
	 * false for SQL NULL; unlisted types, character types included, fall back to getString.
	 */
	public static Object getResultSet(ResultSet rs, int coltype, String colname) throws Exception {
		Object columnValue = null;
		switch (coltype) {
		case Types.BIT:
		case Types.BOOLEAN:
			columnValue = rs.getBoolean(colname);
			break;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			columnValue = rs.getInt(colname);
			break;
		case Types.BIGINT:
			columnValue = rs.getLong(colname);
			break;
		case Types.FLOAT:
		case Types.REAL:
			columnValue = rs.getFloat(colname);
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			columnValue = rs.getBigDecimal(colname);
			break;
		case Types.DOUBLE:
			columnValue = rs.getDouble(colname);
			break;
		case Types.DATE:
			columnValue = rs.getDate(colname);
			break;
		case Types.TIME:
			columnValue = rs.getTime(colname);
			break;
		case Types.TIMESTAMP:
			columnValue = rs.getTimestamp(colname);
			break;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		default:
			columnValue = rs.getString(colname);
			break;
		}
		return rs.wasNull() ? null : columnValue;
	}
	
	/**
	 * Checks the declared type name, so wrapper types such as Integer count as non-primitive.
	 */
	public static boolean isPrimitiveType(Field field) {
		String type = field.getType().getName();
		switch (type) {
			case "boolean" :
			case "byte" :
			case "short" :
			case "int" :
			case "long" :
			case "float" :
			case "double" :
			case "char" :
				return true;
		}
		return false;
	}
	
	public static List<Map<String, Object>> resultSetToMap(ResultSet rs) throws Exception {
		List<Map<String, Object>> results = null;
		if (rs != null) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				// LinkedHashMap keeps the select-list column order; if two columns share a name,
				// only the last value is kept.
				Map<String, Object> bean = new LinkedHashMap<>();
				final int columnCount = meta.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					// JDBC column indexes start at 1, hence i + 1.
					String colname = meta.getColumnName(i + 1);
					int coltype = meta.getColumnType(i + 1);
					Object colvalue = getResultSet(rs, coltype, colname);
					bean.put(colname, colvalue);
				}
				if (results == null) {
					results = new ArrayList<>();
				}
				results.add(bean);
			}
			return results;
		}
		return results;
	}
	
	public static <T> List<T> resultSetToObject(ResultSet rs, Class<T> clazz) throws Exception {
		List<T> results = null;
		if (rs != null) {
			List<DbColumnSetting> settings = DbColumnSetting.getFieldSettings(clazz);
			// A class without DbTable or DbColumn fields gives no settings, so no rows are read
			// and null comes back.
			if (settings != null && !settings.isEmpty()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					// Needs an accessible no-argument constructor.
					T bean = clazz.newInstance();
					final int columnCount = meta.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						String colname = meta.getColumnName(i + 1);
						String collabel = meta.getColumnLabel(i + 1);
						int coltype = meta.getColumnType(i + 1);
						Object colvalue = rs.getObject(i + 1);
						for (DbColumnSetting colset : settings) {
							DbColumn col = colset.getColumn();
							// A column maps to the first setting whose name equals its name or
							// label ignoring case; the break stops later matching settings from
							// being reached.
							if (col.name().equalsIgnoreCase(colname) || col.name().equalsIgnoreCase(collabel)) {
								String fldname = colset.getField().getName(); 
								if (isPrimitiveType(colset.getField())) {
									// A SQL NULL leaves a primitive field at its default, since
									// null cannot be set on it.
									if (colvalue == null) {
										break;
									}
									// Numbers are narrowed to the field's type first; a Long 7
									// read for an int field becomes Integer 7, so the int setter
									// accepts it.
									if (colvalue instanceof Number) {
										PropertyUtils.setProperty(bean, fldname, toPrimitiveValue(colset.getField(), colvalue));
										break;
									}
								}
								// In every other case the column is read again by its label
								// through the type-driven getter.
								colvalue = getResultSet(rs, coltype, collabel);
								PropertyUtils.setProperty(bean, fldname, colvalue);
								break;
							}
						}
					}
					// Called once per row after field mapping, with the cursor still on that row.
					if (bean instanceof FieldSet) {
						((FieldSet) bean).fetchResult(rs);
					}
					if (results == null) {
						results = new ArrayList<>();
					}
					results.add(bean);
				}
				return results;
			}
		}
		return results;
	}
	
	/**
	 * Numbers are converted for byte, short, int, long, float and double fields; any other field
	 * type, or a non-Number value, is returned unchanged.
	 */
	public static Object toPrimitiveValue(Field field, Object colvalue) {
		if (colvalue instanceof Number) {
			Number num = (Number) colvalue;
			String type = field.getType().getName();
			switch (type) {
				case "byte":
					return num.byteValue();
				case "short":
					return num.shortValue();
				case "int":
					return num.intValue();
				case "long":
					return num.longValue();
				case "float":
					return num.floatValue();
				case "double":
					return num.doubleValue();
				default:
			}
		}
		return colvalue;
	}
	
}
