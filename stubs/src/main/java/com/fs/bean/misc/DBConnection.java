/* Stand-in for the maker's bean api library, which can't be had here: a JDBC connection from settings <alias>_URL, <alias>_USER, <alias>_PASSWORD. */
package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnection {

    public static Connection getConnection(String alias) throws SQLException {
        Object url = GlobalVariable.getVariable(alias + "_URL");
        if (url == null) {
            throw new SQLException("Connection setting " + alias + "_URL is undefined for alias " + alias);
        }
        Object user = GlobalVariable.getVariable(alias + "_USER");
        Object password = GlobalVariable.getVariable(alias + "_PASSWORD");
        return DriverManager.getConnection(url.toString(), user == null ? null : user.toString(),
                password == null ? null : password.toString());
    }

}
