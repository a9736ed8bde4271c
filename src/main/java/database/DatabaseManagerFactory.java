/*
 * Builds a DatabaseManager for a given database name.
 */
package database;

public interface DatabaseManagerFactory {
    DatabaseManager create(String databaseName);
}
