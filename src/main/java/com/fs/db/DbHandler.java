/*
 * Builds and runs SQL against the table named by the model: insert, update, delete and paged
 * select statements are assembled from the model's column settings and from request parameters
 * held in a Tree. Placeholders are written as ?name and bound under the same column name through
 * setParameter, so the text and the bound values line up by name. The create, update and clear
 * paths open a connection, turn off auto-commit, call the matching perform method and commit. That
 * perform method builds the statement, passes it through the assignParameters hook and executes
 * it. Finding first counts matching rows to fill the PageSetting unless query paging is disabled,
 * then builds a select with filter, order and paging text.
 */
package com.fs.db;

import com.fs.api.interfaces.TokenKeyable;
import com.fs.bean.misc.ExecuteStatement;
import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalConfig;
import com.fs.db.interfaces.DbColumn;
import com.fs.db.interfaces.ModelInterface;
import com.fs.db.util.DbColumnSetting;
import com.fs.db.util.DbResultSetMapper;
import com.fs.db.util.DbUtils;
import com.fs.spi.PageSetting;
import com.fs.spi.RecordSet;

import io.datatree.Tree;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import services.moleculer.service.Service;

/**
 * Object Database Handler
 */
public class DbHandler extends DbControl {

	public DbHandler() {
		super();
	}

	public DbHandler(final ModelInterface model) {
		super(model);
	}

	public DbHandler(final Service service) {
		super(service);
	}

	public DbHandler(final Service service, final ModelInterface model) {
		super(service, model);
	}

	public DbHandler(final Service service, final ModelInterface model, final TokenKeyable token) {
		super(service, model, token);
	}

	public DbHandler(final Service service, final TokenKeyable token) {
		super(service, token);
	}

	/**
	 * Empty hook, called after every built statement with the action and a mode such as count,
	 * clear, create or update. A subclass can override it to add or change parameters before
	 * execution.
	 */
	protected void assignParameters(final Tree params, final ExecuteStatement sql, final String action,
			final String mode) {
	}

	/**
	 * Reuses the select filter logic with a count selector. For a table T with key id and params
	 * {id: 5}, this yields "select count(*) as counter from T where id = ?id".
	 */
	protected ExecuteStatement buildCountQuery(final Tree params, final String action,
			final List<DbColumnSetting> settings) throws Exception {
		final KnSQL knsql = new KnSQL(this);
		return buildFilterQuery(params, knsql, "select count(*) as counter", action, "count", settings);
	}

	/**
	 * Fallback filter that turns every parameter whose name matches a column setting into "name
	 * operator ?name", whether or not the column is a key. Parameters that are page settings are
	 * skipped, and so are parameters with no setting. It returns true only if at least one
	 * condition was written. With params {name: "x", code: "y"} and operator "=", it appends "
	 * where name = ?name and code = ?code".
	 */
	protected boolean buildCriteriaQuery(final Tree params, final ExecuteStatement sql, final String operator,
			final List<DbColumnSetting> settings) throws Exception {
		boolean result = false;
		if ((params == null) || (getModel().getFields() == null)) {
			return result;
		}
		// The first condition is joined with where and every later one with and.
		String filter = " where ";
		final Iterator<Tree> it = params.iterator();
		while (it.hasNext()) {
			final Tree t = it.next();
			final String name = t.getName();
			if (isInPageSetting(name)) {
				continue;
			}
			// Parameters with no column setting are ignored, so unknown keys never reach the
			// statement text.
			final DbColumnSetting colset = DbUtils.getFieldSetting(settings, name);
			if (colset == null) {
				continue;
			}
			final Object colvalue = DbUtils.parseParameterValue(params, colset);
			sql.append(filter);
			if (getModel().isPrefixNaming()) {
				sql.append(getModel().getName());
				sql.append(".");
			}
			sql.append(name);
			sql.append(" ");
			sql.append(operator);
			sql.append(" ?");
			sql.append(name);
			sql.setParameter(name, colvalue);
			filter = " and ";
			result = true;
		}
		return result;
	}

	/**
	 * Deletes only by key columns that are present in params, and non-key columns are never used.
	 * If no key value is supplied, it throws DbError -30003 instead of producing a delete with no
	 * where clause. Keys {id, line} with params {id: 1} give "delete from T where id = ?id".
	 */
	protected ExecuteStatement buildDeleteQuery(final Tree params, final String action,
			final List<DbColumnSetting> settings) throws Exception {
		boolean found = false;
		final KnSQL knsql = new KnSQL(this);
		List<DbColumnSetting> finalsettings = settings;
		if (getModel().getFields() != null) {
			knsql.append("delete from ");
			knsql.append(getModel().getName());
			// When the caller passes no settings, they are derived from the model fields; the
			// perform methods always pass null here.
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			if ((finalsettings != null) && !finalsettings.isEmpty()) {
				String filter = " where ";
				for (final DbColumnSetting colset : finalsettings) {
					final DbColumn dbf = colset.getColumn();
					if (!isInPageSetting(dbf.name()) && dbf.key()) {
						final String fname = dbf.name();
						if (hasParams(fname, params)) {
							knsql.append(filter);
							knsql.append(fname);
							knsql.append(" = ?");
							knsql.append(fname);
							filter = " and ";
							found = true;
						}
					}
				}
			}
		}
		if (!found) {
			throw new DbError("Invalid delete statement", -30003);
		}
		if (found) {
			// Binds a value for every column setting, including ones that do not appear in the
			// statement text.
			obtainParameters(knsql, params, finalsettings);
		}
		return knsql;
	}

	/**
	 * Criteria come only from key columns that are not calculated and have a value in params. For
	 * key id and params {id: 5, name: "x"}, only "where id = ?id" is used. If no key matched, the
	 * statement falls back to buildCriteriaQuery, which filters on every matching parameter. For
	 * params {name: "x"}, that gives "where name = ?name".
	 */
	protected ExecuteStatement buildFilterQuery(final Tree params, final ExecuteStatement sql, final String selector,
			final String action, final String subaction, final List<DbColumnSetting> settings) throws Exception {
		final StringBuilder criteria = new StringBuilder();
		List<DbColumnSetting> finalsettings = settings;
		if (getModel().getFields() != null) {
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			if ((finalsettings != null) && !finalsettings.isEmpty()) {
				for (final DbColumnSetting colset : finalsettings) {
					final DbColumn dbf = colset.getColumn();
					final String fname = dbf.name();
					if (isInPageSetting(fname) || dbf.calculated()) {
						continue;
					}
					if (!dbf.key() || !hasParams(fname, params)) {
						continue;
					}
					// Criteria are gathered apart from the statement, so where is written only
					// once and only if at least one key matched.
					if (criteria.length() > 0) {
						criteria.append(" and ");
					}
					if (getModel().isPrefixNaming()) {
						criteria.append(getModel().getName()).append(".");
					}
					criteria.append(fname).append(" = ?").append(fname);
				}
			}
		}
		sql.append(selector);
		sql.append(" from ");
		sql.append(getModel().getName());
		if (criteria.length() > 0) {
			sql.append(" where ");
			sql.append(criteria.toString());
			// Parameter binding happens only on the key path; buildCriteriaQuery binds its own
			// values as it writes them.
			obtainParameters(sql, params, finalsettings);
		} else {
			buildCriteriaQuery(params, sql, "=", finalsettings);
		}
		return sql;
	}

	/**
	 * Inserts every column flagged created that is not calculated, in settings order. Fields id
	 * and name that are created, plus a calculated total, give "insert into T(id,name)
	 * values(?id,?name)". If no column qualifies, it throws DbError -30001.
	 */
	protected ExecuteStatement buildInsertQuery(final Tree params, final String action,
			final List<DbColumnSetting> settings) throws Exception {
		boolean found = false;
		final KnSQL knsql = new KnSQL(this);
		List<DbColumnSetting> finalsettings = settings;
		if (getModel().getFields() != null) {
			final StringBuilder cols = new StringBuilder();
			final StringBuilder vals = new StringBuilder();
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			if ((finalsettings != null) && !finalsettings.isEmpty()) {
				for (final DbColumnSetting colset : finalsettings) {
					final DbColumn dbf = colset.getColumn();
					final String fname = dbf.name();
					if (isInPageSetting(fname)) {
						continue;
					}
					if (dbf.calculated() || !dbf.created()) {
						continue;
					}
					// found doubles as the comma guard, so the separator goes before every column
					// except the first.
					if (found) {
						cols.append(",");
						vals.append(",");
					}
					cols.append(fname);
					vals.append("?").append(fname);
					found = true;
				}
			}
			if (found) {
				knsql.append("insert into ");
				knsql.append(getModel().getName());
				knsql.append("(");
				knsql.append(cols.toString());
				knsql.append(") values(");
				knsql.append(vals.toString());
				knsql.append(")");
			}
		}
		if (!found) {
			throw new DbError("Invalid insert statement", -30001);
		}
		// Values are bound from params for all settings, so a created column missing from params
		// is still bound to whatever parseParameterValue yields for it.
		obtainParameters(knsql, params, finalsettings);
		return knsql;
	}

	/**
	 * Appends an ORDER BY clause only when a PageSetting is given. If there is no usable column
	 * list, it sorts by the first selected column.
	 */
	protected ExecuteStatement buildOrderQuery(final Tree params, final ExecuteStatement sql,
			final PageSetting pageSetting, final String action, final String subaction,
			final List<DbColumnSetting> settings) throws Exception {
		if (pageSetting != null) {
			// only plain column lists and directions may go into the statement text
			if ((pageSetting.getOrderBy() != null) && (pageSetting.getOrderBy().trim().length() > 0)
					&& pageSetting.getOrderBy().matches("[\\w.,\\s]+")) {
				sql.append(" ORDER BY ");
				sql.append(pageSetting.getOrderBy());
				// The direction is added only when it is asc or desc, ignoring case and
				// surrounding spaces; any other value leaves the database default order.
				if ((pageSetting.getOrderDir() != null) && (pageSetting.getOrderDir().trim().equalsIgnoreCase("asc")
						|| pageSetting.getOrderDir().trim().equalsIgnoreCase("desc"))) {
					sql.append(" ");
					sql.append(pageSetting.getOrderDir());
				}
				sql.append(" ");
			} else {
				sql.append(" ORDER BY 1 ");
			}
		}
		return sql;
	}

	/**
	 * Stores the row count held in the record set as the page's total rows; a null record set
	 * leaves the page setting unchanged.
	 */
	protected void buildPageSetting(final RecordSet<?> rs, final PageSetting pageSetting) {
		if (rs != null) {
			pageSetting.setTotalRows(rs.getRecords());
		}
	}

	/**
	 * Copies paging offsets into the result unless the handler setting disables page offsets.
	 */
	protected void buildResultSet(final RecordSet<?> rs, final PageSetting pageSetting) {
		if (!getSetting().isDisablePageOffset()) {
			rs.setOffsets(pageSetting);
		}
	}

	/**
	 * Produces the comma-separated select list from columns flagged selected that are not
	 * calculated or page settings. With prefix naming, each column is qualified as table.column.
	 * If nothing qualifies, or the model has no fields, it returns "*".
	 */
	protected String buildSelectField(final Tree params, final List<DbColumnSetting> settings) throws Exception {
		final StringBuilder selstr = new StringBuilder();
		if (getModel().getFields() != null) {
			boolean foundselected = false;
			List<DbColumnSetting> finalsettings = settings;
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			if ((finalsettings != null) && !finalsettings.isEmpty()) {
				for (final DbColumnSetting colset : finalsettings) {
					final DbColumn dbf = colset.getColumn();
					final String fname = dbf.name();
					if (isInPageSetting(fname) || dbf.calculated()) {
						continue;
					}
					if (!dbf.selected()) {
						continue;
					}
					if (foundselected) {
						selstr.append(",");
					}
					if (getModel().isPrefixNaming()) {
						selstr.append(getModel().getName()).append(".");
					}
					selstr.append(fname);
					foundselected = true;
				}
			}
		}
		if (selstr.length() == 0) {
			selstr.append("*");
		}
		return selstr.toString();
	}

	/**
	 * Assembles select, paging, columns, filter and order. The paging text from createQueryPaging
	 * goes right after select for Informix connections and at the very end for other databases.
	 * With paging disabled, that text is built but never appended.
	 */
	protected ExecuteStatement buildSelectQuery(final Tree params, final Connection connection, final PageSetting ps,
			final String action, final List<DbColumnSetting> settings) throws Exception {
		final KnSQL knsql = new KnSQL(this);
		if (getModel().getFields() != null) {
			List<DbColumnSetting> finalsettings = settings;
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			final String selstr = buildSelectField(params, finalsettings);
			knsql.append("select ");
			final boolean disableQueryPaging = isDisableQueryPaging(ps);
			final boolean isInformix = GlobalConfig.isINFORMIX(connection);
			final String offsetQuery = createQueryPaging(connection, ps);
			if (!disableQueryPaging && isInformix) {
				knsql.append(offsetQuery);
			}
			// action is passed as both action and subaction, so filter and order building see the
			// same name.
			buildFilterQuery(params, knsql, selstr, action, action, finalsettings);
			buildOrderQuery(params, knsql, ps, action, action, finalsettings);
			if (!disableQueryPaging && !isInformix) {
				knsql.append(offsetQuery);
			}
		}
		return knsql;
	}

	/**
	 * Writes a set item for each non-key column that has a param, and also for any column flagged
	 * updated even without a param. Calculated columns are included only when flagged updated.
	 * Every key column joins the where clause whether or not params hold it. For id (key), name,
	 * and stamp (calculated, updated) with params {id: 1, name: "A"}, this gives "update T set
	 * name = ?name, stamp = ?stamp where id = ?id".
	 */
	protected ExecuteStatement buildUpdateQuery(final Tree params, final String action,
			final List<DbColumnSetting> settings) throws Exception {
		final KnSQL knsql = new KnSQL(this);
		final StringBuilder criteria = new StringBuilder();
		boolean found = false;
		boolean foundflag = false;
		knsql.append("update ");
		knsql.append(getModel().getName());
		knsql.append(" set ");
		List<DbColumnSetting> finalsettings = settings;
		if (getModel().getFields() != null) {
			if (finalsettings == null) {
				finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
			}
			if ((finalsettings != null) && !finalsettings.isEmpty()) {
				for (final DbColumnSetting colset : finalsettings) {
					final DbColumn dbf = colset.getColumn();
					final String fname = dbf.name();
					if (isInPageSetting(fname)) {
						continue;
					}
					if (!dbf.key()) {
						if (!dbf.calculated() || dbf.updated()) {
							if (hasParams(fname, params)) {
								// found tracks param-backed columns and foundflag tracks
								// updated-only columns; either one means a column is already
								// written and a comma is needed.
								if ((found || foundflag)) {
									knsql.append(", ");
								}
								knsql.append(fname);
								knsql.append(" = ?");
								knsql.append(fname);
								found = true;
							} else if (dbf.updated()) {
								if ((found || foundflag)) {
									knsql.append(", ");
								}
								knsql.append(fname);
								knsql.append(" = ?");
								knsql.append(fname);
								foundflag = true;
							}
						}
					}
					if (!dbf.key()) {
						continue;
					}
					if (criteria.length() > 0) {
						criteria.append(" and ");
					}
					criteria.append(fname).append(" = ?").append(fname);
				}
			}
		}
		// An update with no set column is rejected with DbError -30002 before the where clause is
		// added.
		if (!found && !foundflag) {
			throw new DbError("Invalid update statement", -30002);
		}
		// The where clause is added only when the model has key columns; with no keys, the update
		// has no condition.
		if (criteria.length() > 0) {
			knsql.append(" where ");
			knsql.append(criteria.toString());
		}
		obtainParameters(knsql, params, finalsettings);
		return knsql;
	}

	@Override
	protected <T> RecordSet<T> doClear(final Tree params) throws Exception {
		return doClearing(params);
	}

	/**
	 * The commit happens only after performClearing returns. The finally block then calls rollback
	 * on every exit: after a commit nothing is pending, and after an exception the uncommitted
	 * delete is undone. A rollback failure is logged and not rethrown, so it cannot hide the
	 * original exception.
	 */
	protected <T> RecordSet<T> doClearing(final Tree params) throws Exception {
		try (Connection connection = getPrivateConnection()) {
			connection.setAutoCommit(false);
			try {
				final RecordSet<T> result = performClearing(params, connection);
				connection.commit();
				return result;
			} finally {
				Trace.info(this, "rollback work");
				try {
					connection.rollback();
				} catch (final Exception ex) {
					Trace.error(ex);
				}
			}
		} catch (final Exception ex) {
			throw ex;
		}
	}

	@Override
	protected <T> RecordSet<T> doCreate(final Tree params) throws Exception {
		return doCreating(params);
	}

	/**
	 * Same transaction pattern as doClearing, wrapped around the insert built by performCreating.
	 */
	protected <T> RecordSet<T> doCreating(final Tree params) throws Exception {
		try (Connection connection = getPrivateConnection()) {
			connection.setAutoCommit(false);
			try {
				final RecordSet<T> result = performCreating(params, connection);
				connection.commit();
				return result;
			} finally {
				Trace.info(this, "rollback work");
				try {
					connection.rollback();
				} catch (final Exception ex) {
					Trace.error(ex);
				}
			}
		} catch (final Exception ex) {
			throw ex;
		}
	}

	@Override
	protected RecordSet<Map<String, Object>> doFind(final Tree params) throws Exception {
		return doFinding(params);
	}

	@Override
	protected <T> RecordSet<T> doFind(final Tree params, final Class<T> clazz) throws Exception {
		return doFinding(params, clazz);
	}

	protected RecordSet<Map<String, Object>> doFinding(final Tree params) throws Exception {
		return doFinding(params, "find");
	}

	protected <T> RecordSet<T> doFinding(final Tree params, final Class<T> clazz) throws Exception {
		return doFinding(params, "find", clazz);
	}

	/**
	 * Reads run on a fresh connection without changing auto-commit, and the connection is closed
	 * when the result is built.
	 */
	protected RecordSet<Map<String, Object>> doFinding(final Tree params, final String action) throws Exception {
		try (Connection connection = getPrivateConnection()) {
			return performFinding(params, connection, action);
		} catch (final Exception ex) {
			throw ex;
		}
	}

	protected <T> RecordSet<T> doFinding(final Tree params, final String action, final Class<T> clazz) throws Exception {
		try (Connection connection = getPrivateConnection()) {
			return performFinding(params, connection, action, clazz);
		} catch (final Exception ex) {
			throw ex;
		}
	}

	@Override
	protected <T> RecordSet<T> doUpdate(final Tree params) throws Exception {
		return doUpdating(params);
	}

	/**
	 * Same transaction pattern as doClearing, wrapped around the update built by performUpdating.
	 */
	protected <T> RecordSet<T> doUpdating(final Tree params) throws Exception {
		try (Connection connection = getPrivateConnection()) {
			connection.setAutoCommit(false);
			try {
				final RecordSet<T> result = performUpdating(params, connection);
				connection.commit();
				return result;
			} finally {
				Trace.info(this, "rollback work");
				try {
					connection.rollback();
				} catch (final Exception ex) {
					Trace.error(ex);
				}
			}
		} catch (final Exception ex) {
			throw ex;
		}
	}

	/**
	 * When the model configuration is not valid, it returns an empty record set without opening a
	 * connection.
	 */
	protected RecordSet<Map<String, Object>> executeQuerying(final ExecuteStatement sql) throws Exception {
		if (isValidModelConfig()) {
			try (Connection connection = getPrivateConnection()) {
				return executeQuerying(connection, sql);
			} catch (final Exception ex) {
				throw ex;
			}
		}
		return RecordSet.emptySet();
	}

	protected <T> RecordSet<T> executeQuerying(final ExecuteStatement sql, final Class<T> clazz) throws Exception {
		if (isValidModelConfig()) {
			try (Connection connection = getPrivateConnection()) {
				return executeQuerying(connection, sql, clazz);
			} catch (final Exception ex) {
				throw ex;
			}
		}
		return RecordSet.emptySet();
	}

	/**
	 * Maps every row of the result set to a column-name map; the result set is closed once mapping
	 * is done.
	 */
	protected RecordSet<Map<String, Object>> executeQuerying(final Connection connection, final ExecuteStatement sql)
			throws Exception {
		try (ResultSet rs = sql.executeQuery(connection);) {
			return RecordSet.recordSet(DbResultSetMapper.resultSetToMap(rs));
		}
	}

	/**
	 * Maps every row into an instance of clazz through DbResultSetMapper.
	 */
	protected <T> RecordSet<T> executeQuerying(final Connection connection, final ExecuteStatement sql, final Class<T> clazz)
			throws Exception {
		try (ResultSet rs = sql.executeQuery(connection);) {
			return RecordSet.recordSet(DbResultSetMapper.resultSetToObject(rs, clazz));
		}
	}

	/**
	 * The string overloads wrap raw SQL in a KnSQL bound to this handler and then take the
	 * ExecuteStatement path.
	 */
	protected RecordSet<Map<String, Object>> executeQuerying(final Connection connection, final String sql) throws Exception {
		return executeQuerying(connection, new KnSQL(this, sql));
	}

	protected <T> RecordSet<T> executeQuerying(final Connection connection, final String sql, final Class<T> clazz) throws Exception {
		return executeQuerying(connection, new KnSQL(this, sql), clazz);
	}

	protected RecordSet<Map<String, Object>> executeQuerying(final String sql) throws Exception {
		return executeQuerying(new KnSQL(this, sql));
	}

	protected <T> RecordSet<T> executeQuerying(final String sql, final Class<T> clazz) throws Exception {
		return executeQuerying(new KnSQL(this, sql), clazz);
	}

	/**
	 * Returns the statement's update result wrapped in a record set, or an empty set when the
	 * model configuration is not valid.
	 */
	protected RecordSet<Object> executeUpdating(final ExecuteStatement sql) throws Exception {
		if (isValidModelConfig()) {
			try (Connection connection = getPrivateConnection()) {
				return executeUpdating(connection, sql);
			} catch (final Exception ex) {
				throw ex;
			}
		}
		return RecordSet.emptySet();
	}

	protected RecordSet<Object> executeUpdating(final Connection connection, final ExecuteStatement sql) throws Exception {
		return RecordSet.recordSet(sql.executeUpdate(connection));
	}

	protected RecordSet<Object> executeUpdating(final Connection connection, final String sql) throws Exception {
		return executeUpdating(connection, new KnSQL(this, sql));
	}

	protected RecordSet<Object> executeUpdating(final String sql) throws Exception {
		return executeUpdating(new KnSQL(this, sql));
	}

	/**
	 * A name counts as present only when params exist and params.get returns a non-null node for
	 * it.
	 */
	protected boolean hasParams(final String name, final Tree params) {
		if ((params != null) && (params.get(name) != null)) {
			return true;
		}
		return false;
	}

	/**
	 * A page setting that does not ask for query paging turns it off for this call. Otherwise the
	 * handler-wide setting decides, including when no page setting is given.
	 */
	protected boolean isDisableQueryPaging(final PageSetting pageSetting) {
		if ((pageSetting != null) && !pageSetting.isQueryPaging()) {
			return true;
		}
		return getSetting().isDisableQueryPaging();
	}

	protected boolean isInPageSetting(final String key) {
		return DbUtils.isInPageSetting(key, getModel());
	}

	/**
	 * Binds one value per column setting, parsed from params by DbUtils. When params are null, or
	 * no settings can be found, nothing is bound.
	 */
	protected void obtainParameters(final ExecuteStatement sql, final Tree params,
			final List<DbColumnSetting> settings) throws Exception {
		if (params == null) {
			return;
		}
		List<DbColumnSetting> finalsettings = settings;
		if (finalsettings == null) {
			finalsettings = DbColumnSetting.getFieldSettings(getModel().getFields());
		}
		if ((finalsettings == null) || finalsettings.isEmpty()) {
			return;
		}
		for (final DbColumnSetting colset : finalsettings) {
			final String colname = colset.getColumn().name();
			final Object colvalue = DbUtils.parseParameterValue(params, colset);
			sql.setParameter(colname, colvalue);
		}
	}

	/**
	 * Deletes by key; the statement is not passed to assignParameters until it is fully built and
	 * bound.
	 */
	protected <T> RecordSet<T> performClearing(final Tree params, final Connection connection) throws Exception {
		final ExecuteStatement sql = buildDeleteQuery(params, "clear", null);
		assignParameters(params, sql, "clear", "clear");
		return RecordSet.recordSet(sql.executeUpdate(connection));
	}

	protected <T> RecordSet<T> performCreating(final Tree params, final Connection connection) throws Exception {
		final ExecuteStatement sql = buildInsertQuery(params, "create", null);
		assignParameters(params, sql, "create", "create");
		return RecordSet.recordSet(sql.executeUpdate(connection));
	}

	/**
	 * When query paging is disabled, no count query ran, so page offsets are computed from the
	 * number of rows actually fetched. Otherwise processFinding has already set them from the
	 * count.
	 */
	protected RecordSet<Map<String, Object>> performFinding(final Tree params, final Connection connection, final String action)
			throws Exception {
		final DbStruct dbs = processFinding(params, connection, action);
		final PageSetting pageSetting = dbs.getPageSetting();
		final boolean disableQueryPaging = dbs.isDisableQueryPaging();
		final ExecuteStatement sql = dbs.getSQL();
		RecordSet<Map<String, Object>> result = RecordSet.emptySet();
		try (ResultSet rs = sql.executeQuery(connection);) {
			result = RecordSet.recordSet(DbResultSetMapper.resultSetToMap(rs));
		}
		if (disableQueryPaging) {
			calculatePageOffset(pageSetting, result.getRecords());
		}
		buildResultSet(result, pageSetting);
		return result;
	}

	protected <T> RecordSet<T> performFinding(final Tree params, final Connection connection, final String action, final Class<T> clazz)
			throws Exception {
		final DbStruct dbs = processFinding(params, connection, action);
		final PageSetting pageSetting = dbs.getPageSetting();
		final boolean disableQueryPaging = dbs.isDisableQueryPaging();
		final ExecuteStatement sql = dbs.getSQL();
		RecordSet<T> result = RecordSet.emptySet();
		try (ResultSet rs = sql.executeQuery(connection);) {
			result = RecordSet.recordSet(DbResultSetMapper.resultSetToObject(rs, clazz));
		}
		if (disableQueryPaging) {
			calculatePageOffset(pageSetting, result.getRecords());
		}
		buildResultSet(result, pageSetting);
		return result;
	}

	protected <T> RecordSet<T> performUpdating(final Tree params, final Connection connection) throws Exception {
		final ExecuteStatement sql = buildUpdateQuery(params, "update", null);
		assignParameters(params, sql, "update", "update");
		return RecordSet.recordSet(sql.executeUpdate(connection));
	}

	/**
	 * Runs the count query first when query paging is on. It reads only the first column of the
	 * first row, defaulting to 0 if there is no row, and stores it as total rows before computing
	 * offsets. The select is built afterwards so that the paging text can use those offsets. It
	 * returns the page setting, paging flag, select statement and settings together so that the
	 * perform methods can execute and page the result.
	 */
	protected DbStruct processFinding(final Tree params, final Connection connection, final String action) throws Exception {
		final PageSetting pageSetting = getPageSetting(params);
		final boolean disableQueryPaging = isDisableQueryPaging(pageSetting);
		List<DbColumnSetting> settings = null;
		if ((getModel() != null) && (getModel().getFields() != null)) {
			settings = DbColumnSetting.getFieldSettings(getModel().getFields());
		}
		if (!disableQueryPaging) {
			final ExecuteStatement sql = buildCountQuery(params, action, settings);
			assignParameters(params, sql, action, "count");
			try (ResultSet rs = sql.executeQuery(connection);) {
				int count = 0;
				if (rs.next()) {
					count = rs.getInt(1);
				}
				// The count is wrapped in a record set so that buildPageSetting can read it back
				// through getRecords.
				final RecordSet rc = RecordSet.recordSet(count);
				buildPageSetting(rc, pageSetting);
				calculatePageOffset(pageSetting, rc.getRecords());
			}
		}
		debug("PageSetting=" + pageSetting);
		final ExecuteStatement sql = buildSelectQuery(params, connection, pageSetting, action, settings);
		assignParameters(params, sql, action, action);
		return new DbStruct(pageSetting, disableQueryPaging, sql, settings);
	}

	/**
	 * The public execute methods only delegate to the protected executeQuerying and
	 * executeUpdating overloads, so a subclass that overrides those also changes these entry
	 * points.
	 */
	public RecordSet<Map<String, Object>> executeQuery(final ExecuteStatement sql) throws Exception {
		return executeQuerying(sql);
	}

	public <T> RecordSet<T> executeQuery(final ExecuteStatement sql, final Class<T> clazz) throws Exception {
		return executeQuerying(sql, clazz);
	}

	public RecordSet<Map<String, Object>> executeQuery(final Connection connection, final ExecuteStatement sql) throws Exception {
		return executeQuerying(connection, sql);
	}

	public <T> RecordSet<T> executeQuery(final Connection connection, final ExecuteStatement sql, final Class<T> clazz) throws Exception {
		return executeQuerying(connection, sql, clazz);
	}

	public RecordSet<Map<String, Object>> executeQuery(final Connection connection, final String sql) throws Exception {
		return executeQuerying(connection, sql);
	}

	public <T> RecordSet<T> executeQuery(final Connection connection, final String sql, final Class<T> clazz) throws Exception {
		return executeQuerying(connection, sql, clazz);
	}

	public RecordSet<Map<String, Object>> executeQuery(final String sql) throws Exception {
		return executeQuerying(sql);
	}

	public <T> RecordSet<T> executeQuery(final String sql, final Class<T> clazz) throws Exception {
		return executeQuerying(sql, clazz);
	}

	public RecordSet<Object> executeUpdate(final Connection connection, final String sql) throws Exception {
		return executeUpdating(connection, sql);
	}

	public RecordSet<Object> executeUpdate(final String sql) throws Exception {
		return executeUpdating(sql);
	}

}
