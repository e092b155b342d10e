package com.fs.spi;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * <pre>
 *
 *     DataSet for processing by seperated action and dataset.
 *
 * </pre>
 */
@SuppressWarnings("rawtypes")
public class DataSet<T> extends JSONObject {

    private String              action;
    private Map<String, Object> dataset;
    private T                   entity;

    /**
     * Leaves the map empty; the "action", "dataset" and "entity" keys appear only once their
     * setters run.
     */
    public DataSet() {
        super();
    }

    public DataSet(String action, Map<String, Object> dataSet) {
        this(action, dataSet, null);
    }

    /**
     * Goes through the setters so each field is mirrored into the map, with keys present even when
     * the value is null.
     */
    public DataSet(String action, Map<String, Object> dataSet, T entity) {
        super();
        this.setAction(action);
        this.setDataSet(dataSet);
        this.setEntity(entity);
    }

    /**
     * Fetch action.
     *
     * @return action
     */
    public String action() {
        return this.getAction();
    }

    /**
     * Fetch dataset
     *
     * @return dataset.
     */
    public Map<String, Object> dataset() {
        return this.getDataSet();
    }

    /**
     * Fetch entity.
     *
     * @return entity.
     */
    public T entity() {
        return this.getEntity();
    }

    /**
     * Returns action
     *
     * @return action
     */
    public String getAction() {
        return action;
    }

    /**
     * Fetch dataset.
     *
     * @return dataset
     */
    public Map<String, Object> getDataSet() {
        return dataset;
    }

    /**
     * Fetch entity.
     *
     * @return entity.
     */
    public T getEntity() {
        return this.entity;
    }

    /**
     * Sets action.
     *
     * @param action action.
     */
    @SuppressWarnings("unchecked")
    public void setAction(String action) {
        // The field and the map entry stay in step only through these setters; a direct
        // put("action", ...) on the map leaves the field unchanged.
        this.action = action;
        this.put("action", action);
    }

    /**
     * Sets dataset.
     *
     * @param dataset dataset.
     */
    @SuppressWarnings("unchecked")
    public void setDataSet(Map<String, Object> dataset) {
        this.dataset = dataset;
        this.put("dataset", dataset);
    }

    /**
     * Set entity.
     *
     * @param entity entity.
     */
    @SuppressWarnings("unchecked")
    public void setEntity(T entity) {
        this.entity = entity;
        this.put("entity", entity);
    }

}
