/* Stand-in for the maker's bean api library, which can't be had here: a setting is a Java system property, else an environment variable. */
package com.fs.bean.util;

public class GlobalVariable {

    public static Object getVariable(String name) {
        return getVariable(name, null);
    }

    public static Object getVariable(String name, Object defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
        }
        return value == null ? defaultValue : value;
    }

}
