/* Stand-in for the maker's bean api library, which can't be had here: tells a connection's database by its product name. */
package com.fs.bean.util;

import java.sql.Connection;

public class GlobalConfig {

    private static boolean isProduct(Connection connection, String... names) {
        try {
            String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
            for (String name : names) {
                if (product.startsWith(name)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // no connection or no metadata: not that database
        }
        return false;
    }

    public static boolean isMYSQL(Connection connection) {
        return isProduct(connection, "mysql", "mariadb");
    }

    public static boolean isDB2(Connection connection) {
        return isProduct(connection, "db2");
    }

    public static boolean isSQLSERVER(Connection connection) {
        return isProduct(connection, "microsoft sql server");
    }

    public static boolean isORACLE(Connection connection) {
        return isProduct(connection, "oracle");
    }

    public static boolean isINFORMIX(Connection connection) {
        return isProduct(connection, "informix");
    }

    public static boolean isPROSTGRES(Connection connection) {
        return isProduct(connection, "postgresql");
    }

}
