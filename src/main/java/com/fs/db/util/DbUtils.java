package com.fs.db.util;

import com.fs.bean.gener.BeanConvert;
import com.fs.bean.gener.BeanConvertInterface;
import com.fs.bean.util.GlobalConfig;
import com.fs.db.DbSetting;
import com.fs.db.interfaces.ModelInterface;
import com.fs.spi.PageOffset;
import com.fs.spi.PageSetting;

import io.datatree.Tree;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * 數據庫工具
 * 
 * */
public class DbUtils { 
	/**
	 * ArrayUtils.contains matches these keys case-sensitively, so "Language" is not treated as
	 * reserved.
	 */
	public static final String[] RESERVED_FIELDS = new String[] {"authtoken", "tokenkey", "ciphertext", "language"};
	public static final String[] KEY_PAGE_SETTING = new String[] {"page", "rowsPerPage", "orderBy", "orderDir", "offset", "limit", "totalRows", "totalPages", "queryPaging"};

	private DbUtils() {
		super();
	};

	/**
	 * Recomputes from the total already stored on the object, so that total is kept as it is.
	 */
	public static PageOffset calculatePageOffset(PageOffset pageOffset) {
		return calculatePageOffset(pageOffset, pageOffset.getTotalRows());
	}

	/**
	 * Sets offset, page and totalPages on the given object and returns that same object. A
	 * totalRows of zero or less keeps the total already stored.
	 */
	public static PageOffset calculatePageOffset(PageOffset pageOffset, int totalRows) {
		if (totalRows > 0) {
			pageOffset.setTotalRows(totalRows);
		}

		int page = pageOffset.getPage();
		int rowsPerPage = pageOffset.getRowsPerPage();
		int total = pageOffset.getTotalRows();

		// calculate total page
		int totalPages = 0;
		if (total > 0 && rowsPerPage > 0) {
			// Stepping by rowsPerPage gives the ceiling of total / rowsPerPage: 25 rows at 10 per
			// page gives 3 pages.
			int i = 0;
			while (i < total) {
				++totalPages;
				i += rowsPerPage;
			}

			// set current page to total page
			if (page > totalPages) {
				// A page past the end is clamped to the last page. With no rows, or rowsPerPage of
				// zero or less, the page is left as it is and totalPages stays 0.
				page = totalPages;
			}
		}

		// calculate offset
		int offset = 0;
		// Page 3 at 10 rows per page gives offset 20. A page of 0 or less gives offset 0.
		if (page > 0) {
			offset = (page - 1) * rowsPerPage;
		}

		pageOffset.setOffset(offset);
		pageOffset.setPage(page);
		pageOffset.setTotalPages(totalPages);
		return pageOffset;
	}

	/**
	 * The clause is padded with spaces so it can be appended to a query. An unrecognised dialect
	 * gives an empty string, so no paging is applied. MySQL/DB2 take "offset, count", while
	 * Postgres takes "count OFFSET offset".
	 */
	public static String createQueryPaging(Connection con, PageOffset pageOffset) {
		StringBuilder query = new StringBuilder("");

		if (GlobalConfig.isMYSQL(con) || GlobalConfig.isDB2(con)) {
			// MYSQL / DB2 DIALECT
			query.append(" LIMIT ").append(pageOffset.getOffset()).append(", ").append(pageOffset.getRowsPerPage()).append(" ");
		} else if (GlobalConfig.isSQLSERVER(con) || GlobalConfig.isORACLE(con)) {
			// SQLSERVER / ORACLE DIALECT
			query.append(" OFFSET ").append(pageOffset.getOffset()).append(" ROWS ");
			query.append(" FETCH NEXT ").append(pageOffset.getRowsPerPage()).append(" ROWS ONLY ");
		} else if (GlobalConfig.isINFORMIX(con)) {
			// INFORMIX DIALECT
			query.append(" SKIP ").append(pageOffset.getOffset()).append(" FIRST ").append(pageOffset.getRowsPerPage()).append(" ");
		} else if (GlobalConfig.isPROSTGRES(con)) {
			// POSTGRES DIALECT
			query.append(" LIMIT ").append(pageOffset.getRowsPerPage()).append(" OFFSET ").append(pageOffset.getOffset()).append(" ");
		}

		return query.toString();
	}

	/**
	 * Returns the first setting whose column name matches, ignoring case. Null entries are
	 * skipped. A null list, a blank name or no match gives null.
	 */
	public static DbColumnSetting getColumnSetting(List<DbColumnSetting> settings, String colname) {
		if (settings == null || colname == null || colname.trim().length() <= 0) {
			return null;
		}

		DbColumnSetting colset;
		for (Iterator<DbColumnSetting> iterator = settings.iterator(); iterator.hasNext();) {
			colset = iterator.next();
			if (colset != null && colset.getColumn().name().equalsIgnoreCase(colname)) {
				return colset;
			}
		}
		return null;
	}

	/**
	 * Same as getColumnSetting, but matches on the Java field name instead of the column name.
	 */
	public static DbColumnSetting getFieldSetting(List<DbColumnSetting> settings, String fldname) {
		if (settings == null || fldname == null || fldname.trim().length() <= 0) {
			return null;
		}

		DbColumnSetting colset;
		for (Iterator<DbColumnSetting> iterator = settings.iterator(); iterator.hasNext();) {
			colset = iterator.next();
			if (colset != null && colset.getField().getName().equalsIgnoreCase(fldname)) {
				return colset;
			}
		}
		return null;
	}

	/**
	 * 獲取分頁設置
	 * 
	 * */
	public static PageSetting getPageSetting(DbSetting settings, Tree params) {
		PageSetting result = new PageSetting(1, settings.getRowsPerPage(), 0, 1, 10, 10);

		if (params != null) {
			// Each key overrides the default only when it is present in params. The caps below run
			// after these overrides.
			result.setLimit(params.get("limit", result.getLimit()));
			result.setPage(params.get("page", result.getPage()));
			result.setOffset(params.get("offset", result.getOffset()));
			result.setRowsPerPage(params.get("rowsPerPage", result.getRowsPerPage()));
			result.setOrderBy(params.get("orderBy", result.getOrderBy()));
			result.setOrderDir(params.get("orderDir", result.getOrderDir()));
			result.setQueryPaging(params.get("queryPaging", result.isQueryPaging()));
		}

		// A cap applies only when its configured maximum is positive.
		if (settings.getMaxRowsPerPage() > 0 && result.getRowsPerPage() > settings.getMaxRowsPerPage()) {
			result.setRowsPerPage(settings.getMaxRowsPerPage());
		}

		if (settings.getMaxLimit() > 0 && result.getLimit() > settings.getMaxLimit()) {
			result.setLimit(settings.getMaxLimit());
		}

		// These fallbacks run after the caps. A rowsPerPage of zero or less takes the configured
		// default, and that default is not capped.
		if (result.getLimit() <= 0) {
			result.setLimit(10);
		}

		if (result.getPage() <= 0) {
			result.setPage(1);
		}

		if (result.getRowsPerPage() <= 0) {
			result.setRowsPerPage(settings.getRowsPerPage());
		}

		return result;
	}

	/**
	 * Unlike the overload, this applies no defaults or caps. It removes each recognised key from
	 * params, so later code sees only the remaining keys. A negative number counts as absent and
	 * stays in params.
	 */
	public static PageSetting getPageSetting(Tree params) {
		PageSetting result = new PageSetting();

		if (params != null) {
			int limit = params.get("limit", -1);
			if (limit > -1) {
				result.setLimit(limit);
				params.remove("limit");
			}

			int page = params.get("page", -1);
			if (page > -1) {
				result.setPage(page);
				params.remove("page");
			}

			int offset = params.get("offset", -1);
			if (offset > -1) {
				result.setOffset(offset);
				params.remove("offset");
			}

			int rowsPerPage = params.get("rowsPerPage", -1);
			if (rowsPerPage > -1) {
				result.setRowsPerPage(rowsPerPage);
				params.remove("rowsPerPage");
			}

			String orderBy = params.get("orderBy", (String) null);
			if (orderBy != null) {
				result.setOrderBy(orderBy);
				params.remove("orderBy");
			}

			String orderDir = params.get("orderDir", (String) null);
			if (orderDir != null) {
				result.setOrderDir(orderDir);
				params.remove("orderDir");
			}

			String queryPaging = params.get("queryPaging", (String) null);
			if (queryPaging != null) {
				// Only "true", ignoring case, gives true; any other text gives false.
				result.setQueryPaging(Boolean.parseBoolean(queryPaging));
				params.remove("queryPaging");
			}
		}

		return result;
	}
	
	/**
	 * True for reserved fields, paging keys, and the model's disabled fields.
	 */
	public static boolean isInPageSetting(String key, ModelInterface model) {
		boolean result = isReservedField(key);
		if (!result) {
			result = ArrayUtils.contains(KEY_PAGE_SETTING, key);
		}
		if (!result && model != null){ 
			if (model.disableFields() != null) {
				result = ArrayUtils.contains(model.disableFields(), key);
			}
		}
		return result;
	}

	public static boolean isReservedField(String key) {
		return ArrayUtils.contains(RESERVED_FIELDS, key);
	}

	/**
	 * Returns null when the field is absent or null. Numbers and dates pass through unconverted.
	 * Anything else is read as text and converted by the column's JDBC type; unlisted types return
	 * the raw string.
	 */
	public static Object parseParameterValue(Tree params, DbColumnSetting colset) throws Exception {
		String fldname = colset.getField().getName();

		Tree tp = params.get(fldname);
		if (tp == null || tp.isNull()) {
			return null;
		}

		Object param = tp.asObject();
		if (param instanceof Number || param instanceof java.util.Date) {
			return param;
		}

		String value = params.get(fldname, (String) null);
		if (value == null) {
			return value;
		}

		BeanConvertInterface converter = new BeanConvert();
		converter.assign(value);

		int type = colset.getColumn().type();
		switch (type) {
			case Types.BIT :
			case Types.BOOLEAN : {
				return converter.asBoolean();
			}
			case Types.TINYINT :
			case Types.SMALLINT :
			case Types.INTEGER : {
				return converter.asInt();
			}
			case Types.BIGINT : {
				return converter.asLong();
			}
			case Types.FLOAT :
			case Types.REAL : {
				return converter.asFloat();
			}
			case Types.NUMERIC :
			case Types.DECIMAL : {
				return converter.asBigDecimal();
			}
			case Types.DOUBLE : {
				return converter.asDouble();
			}
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
			case Types.NCHAR :
			case Types.NVARCHAR :
			case Types.LONGVARBINARY : {
				return value;
			}
			case Types.DATE : {
				return converter.asDate();
			}
			case Types.TIME : {
				return converter.asTime();
			}
			case Types.TIMESTAMP : {
				return converter.asTimestamp();
			}
			default : {
				return value;
			}
		}
	}

	/**
	 * Covers only fields declared on the object's own class, static ones included, not inherited
	 * ones.
	 */
	public static Map<String, Object> scrapeObjectToMap(Object object) throws Exception {
		if (object == null) {
			return null;
		}

		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Field fields[] = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			result.put(field.getName(), field.get(object));
		}
		return result;
	}

	/**
	 * Null settings are derived from the class. When there are no settings, null is returned and
	 * no instance is created. The class needs an accessible no-argument constructor.
	 */
	public static <T> T scrapeParameterToObject(Tree params, Class<T> clazz, List<DbColumnSetting> settings) throws Exception {
		if (settings == null) {
			settings = DbColumnSetting.getFieldSettings(clazz);
		}

		if (settings == null || settings.isEmpty()) {
			return null;
		}

		T bean = clazz.newInstance();
		for (DbColumnSetting colset : settings) {
			String fldname = colset.getField().getName();
			Object fldvalue = parseParameterValue(params, colset);
			// A null value is skipped for primitive fields, which cannot hold null, so those
			// fields keep their default.
			if (fldvalue != null || !DbResultSetMapper.isPrimitiveType(colset.getField())) {
				PropertyUtils.setProperty(bean, fldname, fldvalue);
			}
		}

		return bean;
	}
}
