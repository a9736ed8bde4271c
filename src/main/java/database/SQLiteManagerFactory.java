/*
 * Creates Hibernate-backed managers for SQLite, pointing the JDBC URL at the given database file
 * and passing on an optional config resource.
 */
package database;

import database.hibernate.HibernateManager;

import java.util.HashMap;
import java.util.Map;

public class SQLiteManagerFactory implements DatabaseManagerFactory {

    private String configResourcePath;

    /**
     * With no config resource, HibernateManager skips configure() and uses only the settings
     * passed from create.
     */
    public SQLiteManagerFactory() {
        configResourcePath = null;
    }

    public SQLiteManagerFactory(String configResourcePath) {
        this.configResourcePath = configResourcePath;
    }

    @Override
    public DatabaseManager create(String databaseName) {
        // For example, "inventory.db" gives "jdbc:sqlite:inventory.db".
        String url = String.format("jdbc:sqlite:%s", databaseName);

        Map<String, String> extendedConfigSettings = new HashMap<>();
        // HibernateManager applies this setting after the config resource, so it replaces any
        // connection URL set there.
        extendedConfigSettings.put("hibernate.connection.url", url);
        return new HibernateManager(configResourcePath, extendedConfigSettings);
    }

}
