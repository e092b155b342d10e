/*
 * Base for database access objects, holding the model, owning service, user token and paging
 * settings. The connection getters read an alias key from the model's AliasInterface and pass it
 * to DBConnection. They throw DbError with a distinct negative code when the model, its alias or
 * the needed key is null. The init overloads set service and token, either directly or from an API
 * object or another DbBase, so a helper can share the caller's identity. Paging and log calls
 * delegate to DbUtils and Trace.
 */
package com.fs.db;

import com.fs.api.interfaces.BaseInterface;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.db.interfaces.ModelInterface;
import com.fs.db.util.DbUtils;
import com.fs.interfaces.RelatableInterface;
import com.fs.spi.PageOffset;
import com.fs.spi.PageSetting;

import io.datatree.Tree;

import java.io.Serializable;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import services.moleculer.context.Context;
import services.moleculer.service.Service;

@SuppressWarnings("unused")
public class DbBase implements RelatableInterface, Serializable {

	/**
	 * Source of the alias keys used by every connection getter; it may stay null, in which case
	 * those getters throw.
	 */
	private ModelInterface model = null;

	/**
	 * Replaced with a fresh DbSetting by getSetting if it is ever set to null.
	 */
	private DbSetting setting = new DbSetting();

	private Service service = null;

	private TokenKeyable token = null;

	/**
	 * Returned by getRelatable only while no service is set.
	 */
	private String relatable = null;

	/**
	 * Used by getLogger only when no service is set; otherwise the service's logger wins.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	public DbBase() {
	}

	public DbBase(ModelInterface model) {
		this(null, model);
	}

	public DbBase(Service service) {
		this(service, null, null);
	}

	public DbBase(Service service, ModelInterface model) {
		this(service, model, null);
	}

	/**
	 * The model is stored directly, while service and token go through init so this and later
	 * re-initialisation share one path.
	 */
	public DbBase(Service service, ModelInterface model, TokenKeyable token) {
		this.model = model;
		this.init(service, token);
	}

	public DbBase(Service service, TokenKeyable token) {
		this(service, null, token);
	}

	protected Connection getCenterConnection() throws Exception {
		return this.getCenterConnection(this.getModel());
	}

	/**
	 * Each link (model, alias, center key) is checked in turn; any null gives DbError -30302,
	 * against -30301 for private and -30303 for global.
	 */
	protected Connection getCenterConnection(ModelInterface model) throws Exception {
		if (model == null || model.getAlias() == null || model.getAlias().centerAlias() == null) {
			throw new DbError("Model setting alias.centerAlias does not defined", -30302);
		}
		return this.getConnection(model.getAlias().centerAlias());
	}

	protected Connection getGlobalConnection() throws Exception {
		return this.getGlobalConnection(this.getModel());
	}

	protected Connection getGlobalConnection(ModelInterface model) throws Exception {
		if (model == null || model.getAlias() == null || model.getAlias().globalAlias() == null) {
			throw new DbError("Model setting alias.globalAlias does not defined", -30303);
		}
		return this.getConnection(model.getAlias().globalAlias());
	}

	protected Logger getLogger() {
		return this.getService() == null ? this.logger : this.getService().getLogger();
	}

	protected Connection getPrivateConnection() throws Exception {
		return this.getPrivateConnection(this.getModel());
	}

	protected Connection getPrivateConnection(ModelInterface model) throws Exception {
		if (model == null || model.getAlias() == null || model.getAlias().privateAlias() == null) {
			throw new DbError("Model setting alias.privateAlias does not defined", -30301);
		}
		return this.getConnection(model.getAlias().privateAlias());
	}

	public PageOffset calculatePageOffset(PageOffset pageOffset, int count) {
		return DbUtils.calculatePageOffset(pageOffset, count);
	}

	public String createQueryPaging(Connection connection, PageOffset pageOffset) {
		return DbUtils.createQueryPaging(connection, pageOffset);
	}

	public void debug(String message) {
		Trace.debug(this, message);
	}

	public void error(String message) {
		Trace.error(this, message);
	}

	public void error(Throwable error) {
		Trace.error(error);
	}

	/**
	 * The alias string is the only lookup key, so two models with the same alias get connections
	 * from the same source.
	 */
	public Connection getConnection(String key) throws Exception {
		return DBConnection.getConnection(key);
	}

	public ModelInterface getModel() {
		return this.model;
	}

	public String getName() {
		return this.getClass().getSimpleName();
	}

	public PageSetting getPageSetting(Tree headers) {
		return DbUtils.getPageSetting(this.getSetting(), headers);
	}

	/**
	 * The service's class simple name takes precedence over the stored relatable value.
	 */
	@Override
	public String getRelatable() {
		if (this.getService() != null) {
			return this.getService().getClass().getSimpleName();
		}
		return this.relatable;
	}

	public Service getService() {
		return this.service;
	}

	/**
	 * Never returns null, so callers such as getPageSetting need no null check.
	 */
	public DbSetting getSetting() {
		if (this.setting == null) {
			this.setting = new DbSetting();
		}
		return this.setting;
	}

	public TokenKeyable getToken() {
		return this.token;
	}

	public void info(String message) {
		Trace.info(this, message);
	}

	/**
	 * The request params are passed where getUserToken expects headers.
	 */
	public void init(BaseInterface api, Context context) {
		this.init(api, context.params);
	}

	public void init(BaseInterface api, Tree data) {
		this.init(api.getService(), api.getUserToken(data));
	}

	/**
	 * A null source is ignored and the current service and token are kept.
	 */
	public void init(DbBase db) {
		if (db == null) {
			return;
		}
		this.init(db.getService(), db.getToken());
	}

	/**
	 * Unlike the two-argument init, this leaves the current token unchanged.
	 */
	public void init(Service service) {
		this.service = service;
	}

	public void init(Service service, TokenKeyable token) {
		this.service = service;
		this.setToken(token);
	}

	public void setModel(ModelInterface model) {
		this.model = model;
	}

	public void setSetting(DbSetting setting) {
		this.setting = setting;
	}

	public void setToken(TokenKeyable token) {
		this.token = token;
	}

	/**
	 * Logs at debug level, the same as debug; warn and warning below are likewise identical.
	 */
	public void trace(String message) {
		Trace.debug(this, message);
	}

	public void warn(String message) {
		Trace.warning(this, message);
	}

	public void warning(String message) {
		Trace.warning(this, message);
	}

}
