/*
 * Maps a database type name to its factory, registered once in a static block, and builds a
 * manager over the fixed database name.
 */
package database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManagerCreator {

    private static Map<String, DatabaseManagerFactory> factoryMap;

    static {
        factoryMap = new HashMap<>();
        factoryMap.put("SQLite", new SQLiteManagerFactory(Constant.SQLITE_CONFIG_RESOURCE_PATH));
    }

    public static DatabaseManager create(String dbType) {
        DatabaseManagerFactory factory = factoryMap.get(dbType);
        // The lookup is exact and case-sensitive; an unregistered type returns null.
        if(factory != null) {
            return factory.create(Constant.DATABASE_NAME);
        }

        return null;
    }
}
