/*
 * Acts as a template for concrete schemes. The collect, delete, execute, insert, retrieve and
 * update overrides each hand their command tree to a protected hook named in the -ing form.
 * Delete, insert, retrieve and update first run validateRequireFields and throw through verify if
 * the result is invalid. exposeOperation does the same with validatePermission and status 403.
 * Both validators report valid here, so the checks only take effect once a subclass overrides
 * them. The public helpers build DataSets, turn JDBC result sets into RecordSets and read or check
 * values in a parameter Tree.
 */
package com.fs.db;

import com.fs.api.VerifyException;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.db.interfaces.ModelInterface;
import com.fs.db.util.DbResultSetMapper;
import com.fs.db.util.DbUtils;
import com.fs.spi.DataSet;
import com.fs.spi.RecordSet;
import com.fs.spi.ValidateInfo;

import io.datatree.Tree;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import services.moleculer.context.Context;
import services.moleculer.service.Service;

public class DbScheme extends DbHandler {
	
	/**
	 * Mode names accepted by isCollectMode, compared ignoring case.
	 */
	public static final String[] QUERY_MODES = new String[] {"collect", "find", "list", "search", "query", "inquiry", "enquiry"};
		
	public DbScheme() {
		super();
	}

	public DbScheme(Service service) {
		super(service);
	}
	
	public DbScheme(ModelInterface model) {
		super(model);
	}
	
	public DbScheme(Service service, TokenKeyable token) {
		super(service, token);
	}

	public DbScheme(Service service, ModelInterface model) {
		super(service, model);
	}

	public DbScheme(Service service, ModelInterface model, TokenKeyable token) {
		super(service, model, token);
	}
		
	@Override
	protected <T> RecordSet<T> doCollect(Tree commands) throws Exception {
		return doCollecting(commands);
	}
	
	/**
	 * Subclass hook for collect; the base returns whatever notImplementation yields, so a scheme
	 * must override it to support collecting.
	 */
	protected <T> RecordSet<T> doCollecting(Tree commands) throws Exception {
		return notImplementation();
	}
	
	@Override
	protected <T> RecordSet<T> doDelete(Tree commands) throws Exception {
		// The 400 status and "parameter" state reach the caller only when a subclass's
		// validateRequireFields reports a problem.
		verify(validateRequireFields(commands, "delete"), "Parameter not found", "parameter", 400);
		return doDeleting(commands);
	}
	
	protected <T> RecordSet<T> doDeleting(Tree commands) throws Exception {
		return notImplementation();
	}
	
	@Override
	protected <T> T doExecute(Tree commands) throws Exception {
		return doExecuting(commands);
	}
	
	protected <T> T doExecuting(Tree commands) throws Exception {
		return notImplementation();
	}
	
	@Override
	protected <T> RecordSet<T> doInsert(Tree commands) throws Exception {
		verify(validateRequireFields(commands, "insert"), "Parameter not found", "parameter", 400);
		return doInserting(commands);
	}
	
	protected <T> RecordSet<T> doInserting(Tree commands) throws Exception {
		return notImplementation();
	}
	
	@Override
	protected <T> T doRetrieve(Tree commands) throws Exception {
		verify(validateRequireFields(commands, "retrieve"), "Parameter not found", "parameter", 400);
		return doRetrieving(commands);
	}
	
	protected <T> T doRetrieving(Tree commands) throws Exception {
		return notImplementation();
	}
	
	@Override
	protected <T> RecordSet<T> doUpdate(Tree commands) throws Exception {
		verify(validateRequireFields(commands, "update"), "Parameter not found", "parameter", 400);
		return doUpdating(commands);
	}
	
	@Override
	protected void exposeOperation(Context context, ModelInterface model, String operation) throws Exception {
		// Checks against context.params, so the permission decision sees the request parameters
		// rather than the whole context.
		verify(validatePermission(context.params, model, operation), "Permission denied", "permission", 403);
	}
	
	/**
	 * Turns a failed ValidateInfo into a VerifyException carrying the message, status code, state
	 * and the info's detail; a valid result returns silently.
	 */
	private void verify(ValidateInfo info, String message, String state, int statusCode) throws Exception {
		if (!info.isValid()) {
			throw new VerifyException(message, statusCode, 0, state, info.getInfo());
		}
	}
		
	/**
	 * Always valid in this class; subclasses override it per operation name ("delete", "insert",
	 * "retrieve", "update") to reject incomplete commands.
	 */
	protected ValidateInfo validateRequireFields(Tree parameters, String operation) throws Exception {
		return new ValidateInfo(true); 
	}
	
	public DataSet<List<Object>> createDataList(String operation, Map<String, Object> parameters) throws Exception {
		return createDataList(operation, parameters, null);
	}
	
	public DataSet<List<Object>> createDataList(String operation, Map<String, Object> parameters, List<Object> columns) throws Exception { 
		return new DataSet<>(operation, parameters, columns);
	}
	
	public DataSet<Map<String, Object>> createDataSet(String operation, Map<String, Object> parameters) throws Exception {
		return createDataSet(operation, parameters, null);
	}
	
	public DataSet<Map<String, Object>> createDataSet(String operation, Map<String, Object> parameters, Map<String, Object> columns) throws Exception { 
		return new DataSet<>(operation, parameters, columns);
	}
	
	/**
	 * Each row becomes a map keyed by column name; for a result set with no rows the mapper passes
	 * null, not an empty list.
	 */
	public RecordSet<Map<String, Object>> createRecordSet(ResultSet rs) throws Exception {
		return RecordSet.recordSet(DbResultSetMapper.resultSetToMap(rs));
	}
	
	/**
	 * Fills instances of clazz through its DbColumn-annotated fields, as done in
	 * DbResultSetMapper.resultSetToObject.
	 */
	public <T> RecordSet<T> createRecordSet(ResultSet rs, Class<T> clazz) throws Exception {
		return RecordSet.recordSet(DbResultSetMapper.resultSetToObject(rs, clazz));
	}
			
	public String[] getParameterArray(Tree parameters, String param) {
		List<String> array = getParameterList(parameters, param);
		if (array != null) {
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
	
	public String getParameterArrayValue(Tree parameters, String param) {
		return getParameterArrayValue(parameters, param, ",");
	}
	
	/**
	 * With the default delimiter, ["a","b"] gives "a,b"; a null delimiter joins them with no
	 * separator ("ab"); an absent parameter gives null.
	 */
	public String getParameterArrayValue(Tree parameters, String param, String delimiter) {
		if (delimiter == null) {
			delimiter = "";
		}
		List<String> array = getParameterList(parameters, param);
		if (array != null) {
			String[] arrayString = array.toArray(new String[array.size()]);
			if (arrayString != null) {
				return String.join(delimiter, arrayString);
			}
		}
		return null;
	}
	
	/**
	 * A missing child yields null rather than an empty list.
	 */
	public List<String> getParameterList(Tree parameters, String param) {
		Tree child = parameters.get(param);
		return child == null ? null : child.asList(String.class);
	}

	/**
	 * Null or blank modes are rejected before the scan; "Search" matches "search" and returns
	 * true, while "select" returns false.
	 */
	public boolean isCollectMode(String mode) {
		if (mode == null || mode.trim().length() == 0) {
			return false;
		}
		for (String m : QUERY_MODES) {
			if (mode.equalsIgnoreCase(m)) {
				return true;
			}
		}
		return false;
	}
		
	public Map<String, Object> objectToMap(Object object) throws Exception {
		return DbUtils.scrapeObjectToMap(object);
	}
	
	/**
	 * Each named node must exist, be non-null and have non-blank text, and the first failing name
	 * goes into the invalid result. For example, nodes ("id","name") with name "  " gives invalid
	 * with "name". When no nodes are given, the result is valid.
	 */
	public ValidateInfo validateParameters(Tree parameters, String... nodes) {
		if (nodes != null && nodes.length > 0) {
			for (String node : nodes) {
				Tree child = parameters.get(node);
				if (child == null || child.isNull()) {
					return new ValidateInfo(false, node);
				}
				String node_value = child.asString();
				if (node_value.trim().length() == 0) {
					return new ValidateInfo(false, node);
				}
			}
		}
		return new ValidateInfo(true); 
	}
	
	/**
	 * Always grants permission here; exposeOperation depends on a subclass overriding it.
	 */
	public ValidateInfo validatePermission(Tree parameters, ModelInterface model, String operation) throws Exception {
		return new ValidateInfo(true); 
	}
	
}
