/*
 * Carries the request-tracking strings method, model, tracker, token and remark, plus one untyped
 * info object. The constructors fill the strings and leave info null. The two obtain methods then
 * merge values from a request, given either as a plain map or as a data Tree, and keep each
 * current string whose key is missing. toJSONObject writes all six values into a new JSON map,
 * with info reduced to its text.
 */
package com.fs.spi;

import io.datatree.Tree;

import java.io.Serializable;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * <pre>
 * 
 *   Remote access setting information.
 * 
 * </pre>
 */
public class TrackingInfo implements Serializable {

    private String method;
    private String model;
    private String tracker;
    private String token;
    private String remark;

    /** extend request info object. */
    private Object info;

    public TrackingInfo() {
        super();
    }

    public TrackingInfo(String method, String model, String tracker) {
        this(method, model, tracker, null);
    }

    public TrackingInfo(String method, String model, String tracker, String token) {
        this(method, model, tracker, token, null);
    }

    public TrackingInfo(String method, String model, String tracker, String token, String remark) {
        super();
        this.setMethod(method);
        this.setModel(model);
        this.setTracker(tracker);
        this.setToken(token);
        this.setRemark(remark);
    }

    public Object getInfo() {
        return info;
    }

    public String getMethod() {
        return method;
    }

    public String getModel() {
        return model;
    }

    public String getRemark() {
        return remark;
    }

    public String getToken() {
        return token;
    }

    public String getTracker() {
        return tracker;
    }

    /**
     * Obtain tracking info.
     * 
     * @param params native resquest parameters.
     */
    public void obtain(Map<String, Object> params) {
        // A null map changes nothing, info included.
        if (params == null) {
            return;
        }
        Object value;

        // Each key is read on its own: a missing or null value keeps the current field, and any
        // other value is stored as its toString text, so {"model": 5} sets model to "5".
        value = params.get("model");
        this.setModel(value == null ? this.getModel() : value.toString());

        value = params.get("method");
        this.setMethod(value == null ? this.getMethod() : value.toString());

        value = params.get("tracker");
        this.setTracker(value == null ? this.getTracker() : value.toString());

        value = params.get("token");
        this.setToken(value == null ? this.getToken() : value.toString());

        value = params.get("remark");
        this.setRemark(value == null ? this.getRemark() : value.toString());

        // Unlike the strings, info is always replaced, so a map without an "info" key clears it to
        // null.
        this.setInfo(params.get("info"));
    }

    /**
     * Obtain tracking info.
     * 
     * @param params native resquest parameters.
     */

    public void obtain(Tree params) {
        // A null tree leaves every field as it was.
        if (params == null) {
            return;
        }
        // The current value is passed as the default, so a missing key keeps it, the same rule as
        // in the map version.
        this.setModel(params.get("model", this.getModel()));
        this.setMethod(params.get("method", this.getMethod()));
        this.setTracker(params.get("tracker", this.getTracker()));
        this.setToken(params.get("token", this.getToken()));
        this.setRemark(params.get("remark", this.getRemark()));
        // As in the map version, info is replaced on every call and falls back to null, not to its
        // old value.
        this.setInfo(params.getObject("info", null));
    }

    /**
     * Set info.
     * 
     * @param info info.
     */
    public void setInfo(Object info) {
        this.info = info;
    }

    /**
     * Set method.
     * 
     * @param method method.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Set model.
     * 
     * @param model model.
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Set remark.
     * 
     * @param remark remark.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Set token.
     * 
     * @param token token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Set tracker.
     * 
     * @param tracker tracker.
     */
    public void setTracker(String tracker) {
        this.tracker = tracker;
    }

    /**
     * Convert to json object.
     * 
     * @return JSONObject
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJSONObject() {
        JSONObject basemodel = new JSONObject();
        basemodel.put("method", this.getMethod());
        basemodel.put("model", this.getModel());
        basemodel.put("tracker", this.getTracker());
        basemodel.put("token", this.getToken());
        basemodel.put("remark", this.getRemark());
        // info goes in as its toString text rather than as the object itself, and a null info
        // stays null.
        basemodel.put("info", this.getInfo() == null ? null : this.getInfo().toString());
        return basemodel;
    }

}
