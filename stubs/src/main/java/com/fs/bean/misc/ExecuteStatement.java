/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.ResultSet;

public interface ExecuteStatement {

    void append(String text);

    void setParameter(String name, Object value);

    ResultSet executeQuery(Connection connection) throws Exception;

    int executeUpdate(Connection connection) throws Exception;

}
