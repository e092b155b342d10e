/*
 * Template for data operations. Each operation comes in two forms: one taking a Context, and one
 * taking a where Tree directly. The Context form first checks that the model and its alias exist,
 * and returns an empty result without tracking when they don't. Otherwise it builds TrackingInfo,
 * calls track and exposeOperation (both empty here), strips metadata from a clone of the params,
 * and calls the matching doX hook. Context-taking hooks by default drop the context and call the
 * Tree hook. The Tree hooks throw a 501 AppException unless a subclass overrides them. The
 * Tree-taking public methods skip the model check and tracking.
 */
package com.fs.db;

import com.fs.api.AppException;
import com.fs.api.interfaces.TokenKeyable;
import com.fs.db.interfaces.ModelInterface;
import com.fs.spi.RecordSet;
import com.fs.spi.TrackingInfo;

import io.datatree.Tree;

import java.util.ArrayList;
import java.util.List;

import services.moleculer.context.Context;
import services.moleculer.service.Service;

@SuppressWarnings("unused")
public class DbControl extends DbBase {

	public DbControl() {
	}

	public DbControl(ModelInterface model) {
		super(model);
	}

	public DbControl(Service service) {
		super(service);
	}

	public DbControl(Service service, ModelInterface model) {
		super(service, model);
	}

	public DbControl(Service service, ModelInterface model, TokenKeyable token) {
		super(service, model, token);
	}

	public DbControl(Service service, TokenKeyable token) {
		super(service, token);
	}

	/**
	 * Override this variant when the work needs the caller's context; the default ignores it.
	 */
	protected <T> RecordSet<T> doClear(Context context, Tree where) throws Exception {
		return this.doClear(where);
	}

	/**
	 * Like most Tree hooks here, the default fails with 501 until a subclass overrides it.
	 */
	protected <T> RecordSet<T> doClear(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doCollect(Context context, Tree where) throws Exception {
		return this.doCollect(where);
	}

	protected <T> RecordSet<T> doCollect(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doCreate(Context context, Tree where) throws Exception {
		return this.doCreate(where);
	}

	protected <T> RecordSet<T> doCreate(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doDelete(Context context, Tree where) throws Exception {
		return this.doDelete(where);
	}

	protected <T> RecordSet<T> doDelete(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> T doExecute(Context context, Tree where) throws Exception {
		return this.doExecute(where);
	}

	protected <T> T doExecute(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doFind(Context context, Tree where) throws Exception {
		return this.doFind(where);
	}

	protected <T> RecordSet<T> doFind(Tree where) throws Exception {
		return this.notImplementation();
	}

	/**
	 * A separate hook from doFind(Tree); overriding only the untyped doFind still leaves typed
	 * finds answering 501.
	 */
	protected <T> RecordSet<T> doFind(Tree where, Class<T> entityType) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doInsert(Context context, Tree where) throws Exception {
		return this.doInsert(where);
	}

	protected <T> RecordSet<T> doInsert(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> List<T> doList(Context context, Tree where) throws Exception {
		return this.doList(where);
	}

	/**
	 * Built on doFind, so overriding doFind is enough for list to work; a null RecordSet yields
	 * null, not an empty list.
	 */
	protected <T> List<T> doList(Tree where) throws Exception {
		RecordSet<T> rs = this.doFind(where);
		return rs != null ? rs.getRows() : null;
	}

	/**
	 * Goes through the typed doFind hook, so it answers 501 unless that hook is overridden.
	 */
	protected <T> List<T> doList(Tree where, Class<T> entityType) throws Exception {
		RecordSet<T> rs = this.doFind(where, entityType);
		return rs != null ? rs.getRows() : null;
	}

	protected <T> RecordSet<T> doRemove(Context context, Tree where) throws Exception {
		return this.doRemove(where);
	}

	/**
	 * Defaults to doDelete, so remove and delete behave the same unless this is overridden.
	 */
	protected <T> RecordSet<T> doRemove(Tree where) throws Exception {
		return this.doDelete(where);
	}

	protected <T> T doRetrieve(Context context, Tree where) throws Exception {
		return this.doRetrieve(where);
	}

	protected <T> T doRetrieve(Tree where) throws Exception {
		return this.notImplementation();
	}

	protected <T> RecordSet<T> doUpdate(Context context, Tree where) throws Exception {
		return this.doUpdate(where);
	}

	protected <T> RecordSet<T> doUpdate(Tree where) throws Exception {
		return this.notImplementation();
	}

	/**
	 * Tracking runs before exposeOperation, and both run before the doX hook, so an exception from
	 * either stops the operation.
	 */
	protected void exposeFunctional(Context context, ModelInterface model, String operation) throws Exception {
		TrackingInfo info = this.trackingInfo(operation);
		this.track(context, info);
		this.exposeOperation(context, model, operation);
	}

	protected void exposeOperation(Context context, ModelInterface model, String operation) throws Exception {
		// do nothing
	}

	/**
	 * Checks only that model and alias are non-null, not the individual alias keys, so an
	 * operation can pass here and still fail later in a connection getter.
	 */
	protected boolean isValidModelConfig() {
		if (this.getModel() == null || this.getModel().getAlias() == null) {
			return false;
		}
		return true;
	}

	/**
	 * The generic return type lets each hook write "return this.notImplementation()" whatever its
	 * result type; the method always throws, with code "-16005" and status 501.
	 */
	protected <T> T notImplementation() throws Exception {
		throw new AppException("Not implementation", "-16005", 501);
	}

	/**
	 * Generic for the same reason as notImplementation; it always throws, with code "-16004" and
	 * status 404.
	 */
	protected <T> T recordNotFound() throws Exception {
		throw new AppException("Record not found", "-16004", 404);
	}

	/*
	 * Context variants track the operation before delegating with the exposed data
	 */
	public <T> RecordSet<T> clear(Context context) throws Exception {
		// A missing model or alias is not an error here: the operation is skipped and an empty set
		// is returned.
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.CLEAR);
			return this.doClear(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	/**
	 * Goes straight to the hook, with no model check and no tracking.
	 */
	public <T> RecordSet<T> clear(Tree where) throws Exception {
		return this.doClear(where);
	}

	public <T> RecordSet<T> collect(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.COLLECT);
			return this.doCollect(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> collect(Tree where) throws Exception {
		return this.doCollect(where);
	}

	public <T> RecordSet<T> create(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.CREATE);
			return this.doCreate(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> create(Tree where) throws Exception {
		return this.doCreate(where);
	}

	public <T> RecordSet<T> delete(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.DELETE);
			return this.doDelete(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> delete(Tree where) throws Exception {
		return this.doDelete(where);
	}

	public <T> T execute(Context context) throws Exception {
		// Invalid model config yields null here, unlike the RecordSet operations, which return an
		// empty set.
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.EXECUTE);
			return this.doExecute(context, this.exposeData(context));
		}
		return null;
	}

	public <T> T execute(Tree where) throws Exception {
		return this.doExecute(where);
	}

	/**
	 * The result carries the request payload without its meta node, where BaseInterface reads
	 * headers.
	 */
	public Tree exposeData(Context context) throws Exception {
		Tree data = context.params;
		// Cloning first keeps the meta removal below from altering context.params itself.
		Tree where = data.clone();
		where.getMeta().remove();
		return where;
	}

	public <T> RecordSet<T> find(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.FIND);
			return this.doFind(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> find(Tree where) throws Exception {
		return this.doFind(where);
	}

	public <T> RecordSet<T> find(Tree where, Class<T> entityType) throws Exception {
		return this.doFind(where, entityType);
	}

	public <T> RecordSet<T> insert(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.INSERT);
			return this.doInsert(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> insert(Tree where) throws Exception {
		return this.doInsert(where);
	}

	public <T> List<T> list(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.LIST);
			return this.doList(context, this.exposeData(context));
		}
		// Invalid config yields a new, mutable empty list rather than null, while doList can
		// itself return null.
		return new ArrayList<T>();
	}

	public <T> List<T> list(Tree where) throws Exception {
		return this.doList(where);
	}

	public <T> List<T> list(Tree where, Class<T> entityType) throws Exception {
		return this.doList(where, entityType);
	}

	public <T> RecordSet<T> remove(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.REMOVE);
			return this.doRemove(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> remove(Tree where) throws Exception {
		return this.doRemove(where);
	}

	public <T> T retrieve(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.RETRIEVE);
			// Like execute, this returns the hook's value as is, and null when the model config is
			// invalid.
			return this.doRetrieve(context, this.exposeData(context));
		}
		return null;
	}

	public <T> T retrieve(Tree where) throws Exception {
		return this.doRetrieve(where);
	}

	/**
	 * Empty by default; a subclass overrides it to record the TrackingInfo built by
	 * exposeFunctional.
	 */
	public void track(Context context, TrackingInfo info) {
		// do nothing...
	}

	public TrackingInfo trackingInfo(String operation) {
		// With no model argument, trackingInfo always names the DbControl subclass, never the
		// ModelInterface's own name.
		return this.trackingInfo(operation, null, null);
	}

	public TrackingInfo trackingInfo(String operation, String model, String source) {
		// A blank source falls back to the service name only when a service is set; without one,
		// the blank or null value passes through unchanged.
		String aSource = (source == null || source.trim().length() == 0) && this.getService() != null ? this.getService().getName() : source;
		// For example, trackingInfo("find") on a subclass FooDb with a service named "users" gives
		// TrackingInfo("find", "FooDb", "users").
		String aModel = model == null || model.trim().length() <= 0 ? this.getClass().getSimpleName() : model;
		return new TrackingInfo(operation, aModel, aSource);
	}

	public <T> RecordSet<T> update(Context context) throws Exception {
		if (this.isValidModelConfig()) {
			ModelInterface model = this.getModel();
			this.exposeFunctional(context, model, DbOperation.UPDATE);
			return this.doUpdate(context, this.exposeData(context));
		}
		return RecordSet.emptySet();
	}

	public <T> RecordSet<T> update(Tree where) throws Exception {
		return this.doUpdate(where);
	}

}
