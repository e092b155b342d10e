/* Stand-in for the maker's bean api library, which can't be had here: writes through slf4j under the source's class. */
package com.fs.bean.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trace {

    private static Logger logger(Object source) {
        return LoggerFactory.getLogger(source == null ? Trace.class : source.getClass());
    }

    public static void debug(Object source, String text) {
        logger(source).debug(text);
    }

    public static void info(Object source, String text) {
        logger(source).info(text);
    }

    public static void warning(Object source, String text) {
        logger(source).warn(text);
    }

    public static void error(Object source, String text) {
        logger(source).error(text);
    }

    public static void error(Throwable exception) {
        logger(null).error(serializeThrowable(exception));
    }

    public static String serializeThrowable(Throwable exception) {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

}
