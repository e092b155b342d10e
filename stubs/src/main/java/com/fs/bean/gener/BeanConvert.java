/*
 * Stand-in for the maker's bean api library, which can't be had here: converts the assigned text;
 * blank text gives null, dates are yyyy-MM-dd, times HH:mm:ss, timestamps yyyy-MM-dd HH:mm:ss.
 */
package com.fs.bean.gener;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class BeanConvert implements BeanConvertInterface {

    private String value;

    @Override
    public void assign(String value) {
        this.value = value == null || value.trim().length() == 0 ? null : value.trim();
    }

    @Override
    public Boolean asBoolean() {
        return value == null ? null : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    @Override
    public Integer asInt() {
        return value == null ? null : Integer.valueOf(value);
    }

    @Override
    public Long asLong() {
        return value == null ? null : Long.valueOf(value);
    }

    @Override
    public Float asFloat() {
        return value == null ? null : Float.valueOf(value);
    }

    @Override
    public Double asDouble() {
        return value == null ? null : Double.valueOf(value);
    }

    @Override
    public BigDecimal asBigDecimal() {
        return value == null ? null : new BigDecimal(value);
    }

    @Override
    public Date asDate() {
        return value == null ? null : Date.valueOf(value);
    }

    @Override
    public Time asTime() {
        return value == null ? null : Time.valueOf(value);
    }

    @Override
    public Timestamp asTimestamp() {
        return value == null ? null : Timestamp.valueOf(value);
    }

}
