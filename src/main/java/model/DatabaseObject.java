package model;

import java.util.Date;

/**
 * A class that wraps a database object
 *
 * @see database.model.DatabaseObject
 *
 */
public class DatabaseObject {

    /**
     * The database.model.DatabaseObject field within this class
     *
     * @see database.model.DatabaseObject
     */
    private database.model.DatabaseObject databaseObject;

    /**
     * Constructor for init DatabaseObject
     */
    private DatabaseObject(database.model.DatabaseObject databaseObject) {
        // The constructor is private, so instances come only from initMethod or toDatabaseObject.
        this.databaseObject = databaseObject;
    }

    /**
     * This function inside the DatabaseObject class instantiates an object for the given table
     *
     * @param tableName
     *          the table name
     *
     *
     * @return the new object, or null if it could not be created
     */
    public static DatabaseObject initMethod(String tableName) {
        // initMethod is the only factory here that can return null, so callers must check the
        // result.
        database.model.DatabaseObject databaseObject = database.model.DatabaseObject.newInstance(tableName);
        if (databaseObject == null) {
            return null;
        }
        return new DatabaseObject(databaseObject);
    }

    /**
     * This function inside the DatabaseObject class wraps a database object
     *
     * @param databaseObject
     *          the object to wrap
     *
     *
     * @return the wrapped object
     */
    public static DatabaseObject toDatabaseObject(database.model.DatabaseObject databaseObject) {
        // There is no null check, so a null argument yields a wrapper whose methods throw
        // NullPointerException.
        return new DatabaseObject(databaseObject);
    }

    /**
     * @return the wrapped database object
     */
    public database.model.DatabaseObject getDatabaseObject() {
        return databaseObject;
    }

    /**
     * Sets the table name of the object
     *
     * @param tableName
     *          the new table name
     */
    public void setTableName(String tableName) {
        databaseObject.setTableName(tableName);
    }

    /**
     * Sets the primary ID of the object
     *
     * @param id
     *          the new ID
     */
    public void setID(String id) {
        // The id is forwarded as a String, whatever type the table's ID column has.
        databaseObject.setID(id);
    }

    /**
     * Puts a double value under the given key
     *
     * @param key
     *          the key
     * @param value
     *          the value
     */
    public void putDouble(String key, Double value) {
        // The typed put methods all forward to the same put, and their parameter types limit what
        // callers can store. A null value is passed through.
        databaseObject.put(key, value);
    }

    /**
     * Puts an integer value under the given key
     *
     * @param key
     *          the key
     * @param value
     *          the value
     */
    public void putInteger(String key, Integer value) {
        databaseObject.put(key, value);
    }

    /**
     * Puts a string value under the given key
     *
     * @param key
     *          the key
     * @param value
     *          the value
     */
    public void putString(String key, String value) {
        databaseObject.put(key, value);
    }

    /**
     * Puts a boolean value under the given key
     *
     * @param key
     *          the key
     * @param value
     *          the value
     */
    public void putBoolean(String key, Boolean value) {
        databaseObject.put(key, value);
    }

    /**
     * Puts a date under the given key
     *
     * @param key
     *          the key
     * @param date
     *          the date
     */
    public void putDate(String key, Date date) {
        databaseObject.put(key, date);
    }

    /**
     * Gets the value stored under the given key
     *
     * @param key
     *          the key
     *
     *
     * @return the stored value
     */
    public Object get(String key) {
        // This returns Object, so callers must cast to the stored type.
        return databaseObject.get(key);
    }
}
