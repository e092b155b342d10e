/*
 * Exposes a fixed set of service actions (get, list, insert, update and the rest) that each take a
 * Context, strip its metadata with exposeData and pass both the original Context and the cleaned
 * parameter tree to a matching protected do-hook. Subclasses override the hooks they support, and
 * any hook left alone throws a 501 AppException through notImplementation. A few hooks delegate
 * instead of throwing: find uses collect, get uses retrieve, remove uses delete and list takes the
 * rows of collect, so overriding one hook can serve two actions.
 */
package com.fs.api;

import com.fs.spi.RecordSet;

import io.datatree.Promise;
import io.datatree.Tree;

import java.util.ArrayList;
import java.util.List;

import services.moleculer.context.Context;

public class BaseServe extends BaseSupply {

    public BaseServe() {
        this("serve");
    }

    public BaseServe(String name) {
        super(name);
    }

    protected <T> T doCategories(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> T doCategory(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doCollect(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doDelete(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> T doExecute(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doFind(Context wire, Tree params) throws Exception {
        // Falls through to doCollect, so overriding doCollect alone also serves find.
        return doCollect(wire, params);
    }

    protected <T> T doGet(Context wire, Tree params) throws Exception {
        return doRetrieve(wire, params);
    }

    protected <T> RecordSet<T> doInsert(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    /**
     * Returns the rows of doCollect's RecordSet, or a new empty list when doCollect returns null;
     * with the default doCollect the 501 error propagates instead.
     */
    protected <T> List<T> doList(Context wire, Tree params) throws Exception {

        RecordSet<T> results = doCollect(wire, params);
        if (results != null) {
            return results.getRows();
        }
        return new ArrayList<>();
    }

    protected <T> T doLists(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doRemove(Context wire, Tree params) throws Exception {
        return doDelete(wire, params);
    }

    protected <T> T doRetrieve(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doSearch(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    protected <T> RecordSet<T> doUpdate(Context wire, Tree params) throws Exception {
        return notImplementation();
    }

    /**
     * The generic return type lets any hook write return notImplementation() whatever type it
     * returns; it never returns normally and always throws code -16005 with HTTP status 501.
     */
    protected <T> T notImplementation() throws Exception {
        throw new AppException("Not implementation", "-16005", 501);
    }

    /**
     * Same pattern as notImplementation for a missing record: code -16004, status 404.
     */
    protected <T> T recordNotFound() throws Exception {
        throw new AppException("Record not found", "-16004", 404);
    }

    /**
     * Forwards the call to another service through the broker; when no broker is set it yields an
     * already resolved Promise with no value instead of failing.
     */
    public Promise call(String service, Tree params) {
        if (getBroker() != null) {
            return getBroker().call(service, params);
        }
        return Promise.resolve();
    }

    public <T> T categories(Context wire) throws Exception {
        // The hook receives wire unchanged, so headers and other metadata stay readable through
        // wire.params even though params has none.
        Tree params = exposeData(wire);
        return doCategories(wire, params);
    }

    public <T> T category(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doCategory(wire, params);
    }

    public <T> RecordSet<T> collect(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doCollect(wire, params);
    }

    public <T> RecordSet<T> delete(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doDelete(wire, params);
    }

    public <T> T execute(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doExecute(wire, params);
    }

    public <T> RecordSet<T> find(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doFind(wire, params);
    }

    public <T> T get(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doGet(wire, params);
    }

    public <T> RecordSet<T> insert(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doInsert(wire, params);
    }

    public <T> List<T> list(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doList(wire, params);
    }

    public <T> List<T> lists(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doLists(wire, params);
    }

    public <T> RecordSet<T> remove(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doRemove(wire, params);
    }

    public <T> T retrieve(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doRetrieve(wire, params);
    }

    public <T> RecordSet<T> search(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doSearch(wire, params);
    }

    public <T> RecordSet<T> update(Context wire) throws Exception {
        Tree params = exposeData(wire);
        return doUpdate(wire, params);
    }

}
