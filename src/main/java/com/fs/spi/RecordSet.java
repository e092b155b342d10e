package com.fs.spi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * <pre>
 * 
 *     RecordSet provides receive result list.
 * 
 * </pre>
 */
public class RecordSet<T> extends JSONObject {

    private int       records = 0;
    /**
     * Field initializers run before the constructor body, so the constructors below see this empty
     * list.
     */
    private List<T>   rows    = new ArrayList<T>();
    private PageOffset offsets = null;

    public RecordSet() {
        this(0);
    }

    /**
     * The record count is stored independently of the rows; with this constructor "rows" is the
     * empty list while "records" may be any number.
     */
    public RecordSet(int records) {
        this.setRecords(records);
        this.setRows(rows);
    }

    /**
     * A null list gives records 0 and rows null; hasRows accounts for that case.
     */
    public RecordSet(List<T> dataList) {
        this.setRecords(dataList == null ? 0 : dataList.size());
        this.setRows(dataList);
    }

    /**
     * Returns a new mutable map on each call; it is unrelated to this instance.
     */
    public static Map<String, String> emptyMap() {
        return new HashMap<String, String>();
    }

    public static <T> RecordSet<T> emptySet() {
        return new RecordSet<T>();
    }

    public static <T> RecordSet<T> recordSet(int records) {
        return new RecordSet<T>(records);
    }

    public static <T> RecordSet<T> recordSet(List<T> dataList) {
        return new RecordSet<T>(dataList);
    }

    /**
     * Fetch offsets, creating default ones when absent.
     * 
     * @return PageOffset.
     */
    @SuppressWarnings("unchecked")
    public PageOffset getOffsets() {
        // Created lazily, so the "offsets" key is missing from the serialized map until this
        // method or setOffsets has been called.
        if (offsets == null) {
            offsets = new PageOffset();
            this.put("offsets", offsets);
        }
        return offsets;
    }

    /**
     * Fetch records.
     * 
     * @return records
     */
    public int getRecords() {
        return records;
    }

    /**
     * Fetch rows.
     * 
     * @return List<T>.
     */
    public List<T> getRows() {
        return rows;
    }

    /**
     * Check whether rows object has data.
     * 
     * @return boolean.
     */
    public boolean hasRows() {
        if (this.rows() == null || this.rows().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Fetch offsets.
     * 
     * @return PageOffset.
     */
    public PageOffset offsets() {
        return this.getOffsets();
    }

    /**
     * Fetch records.
     * 
     * @return records
     */
    public int records() {
        return this.getRecords();
    }

    /**
     * Fetch rows.
     * 
     * @return List<T>.
     */
    public List<T> rows() {
        return this.getRows();
    }

    /**
     * Set offsets.
     * 
     * @param offsets PageOffset.
     * @return this
     */
    @SuppressWarnings("unchecked")
    public RecordSet<T> setOffsets(PageOffset offsets) {
        this.offsets = offsets;
        this.put("offsets", offsets);
        return this;
    }

    /**
     * Sets records
     * 
     * @param records records
     * @return this
     */
    @SuppressWarnings("unchecked")
    public RecordSet<T> setRecords(int records) {
        // Not checked against the size of rows.
        this.records = records;
        this.put("records", records);
        return this;
    }

    /**
     * Sets rows
     * 
     * @param rows rows
     * @return this
     */
    @SuppressWarnings("unchecked")
    public RecordSet<T> setRows(List<T> rows) {
        this.rows = rows;
        this.put("rows", rows);
        return this;
    }
}
