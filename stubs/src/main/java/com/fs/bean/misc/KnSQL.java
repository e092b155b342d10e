/*
 * Stand-in for the maker's bean api library, which can't be had here: an SQL text with ?name markers;
 * on execute each marker becomes a JDBC ? bound, in order, to that name's value (null if never set).
 */
package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KnSQL implements ExecuteStatement {

    private static final Pattern MARKER = Pattern.compile("\\?(\\w+)");

    private final Object owner;
    private final StringBuilder sql = new StringBuilder();
    private final Map<String, Object> parameters = new HashMap<>();

    public KnSQL(Object owner) {
        this.owner = owner;
    }

    public KnSQL(Object owner, String sql) {
        this(owner);
        append(sql);
    }

    @Override
    public void append(String text) {
        sql.append(text);
    }

    @Override
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    private PreparedStatement prepare(Connection connection) throws Exception {
        List<Object> values = new ArrayList<>();
        Matcher matcher = MARKER.matcher(sql);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            values.add(parameters.get(matcher.group(1)));
            matcher.appendReplacement(text, "?");
        }
        matcher.appendTail(text);
        Trace.debug(owner, "SQL: " + text + " " + values);
        PreparedStatement statement = connection.prepareStatement(text.toString());
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }

    @Override
    public ResultSet executeQuery(Connection connection) throws Exception {
        PreparedStatement statement = prepare(connection);
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    @Override
    public int executeUpdate(Connection connection) throws Exception {
        try (PreparedStatement statement = prepare(connection)) {
            return statement.executeUpdate();
        }
    }

    @Override
    public String toString() {
        return sql.toString();
    }

}
