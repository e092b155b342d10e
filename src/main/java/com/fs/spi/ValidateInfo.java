/*
 * Holds one immutable validation result: a valid flag with optional info and options texts. The
 * shorter constructors pass null for the texts they leave out, and toJSONObject copies all three
 * into a new JSON map under the keys valid, info and options.
 */
package com.fs.spi;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * <pre>
 *   ValidateInfo is the validating information.
 * </pre>
 */
public class ValidateInfo implements Serializable {
    /** valid. */
    public final boolean valid;
    /** info. */
    public final String  info;
    /** options. */
    public final String  options;

    public ValidateInfo(boolean valid) {
        this(valid, null, null);
    }

    public ValidateInfo(boolean valid, String info) {
        this(valid, info, null);
    }

    public ValidateInfo(boolean valid, String info, String options) {
        this.valid = valid;
        this.info = info;
        this.options = options;
    }

    public String getInfo() {
        return info;
    }

    public String getOptions() {
        return options;
    }

    public boolean isValid() {
        return valid;
    }

    @SuppressWarnings("unchecked")
    public JSONObject toJSONObject() {
        // A new map is built on each call, so changing it does not touch this object; null texts
        // are still written as keys.
        JSONObject resulter = new JSONObject();
        resulter.put("valid", this.isValid());
        resulter.put("info", this.getInfo());
        resulter.put("options", this.getOptions());
        return resulter;
    }

    @Override
    public String toString() {
        return super.toString() + "(valid=" + valid + ", info=" + info + ", options=" + options + ")";
    }

}
