package database.model;

import database.Constant;
import database.util.DatabaseUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data is identified as a DatabaseObject object containing a table name and
 * an object map. The object map maintains the value for each column.
 * As well as table object, constructor can be inaccessible. Although defining constructor as public
 * is acceptable for all database operations, to prevent inserting illegal data in database is significant
 * and important.
 */
public class DatabaseObject {
    private Map<String, Object> content;
    private Serializable id;
    private String tableName;

    /**
     * Constructor shall not call directly because it is possible that name parameter is not legal name.
     * Use static method newInstance(String name) to construct legal instances.
     * @param tableName The name of this table.
     */
    private DatabaseObject(String tableName) {
        this.content = new HashMap<>();
        // The default ID is the identity hash of the content map, turned into a string. It is not
        // guaranteed unique, and setID or setOriginalID replace it.
        this.id = String.valueOf(System.identityHashCode(this.content));
        this.tableName = tableName;
    }

    /**
     * Constructor shall not call directly because it is possible that name parameter is not legal name.
     * Use static method newInstance(String tableName, Map<String, Object> objectMap) to construct legal instances.
     * @param tableName The name of this table.
     * @param objectMap Objects contained by this table.
     * key: column key
     * value: value
     */
    private DatabaseObject(String tableName, Map<String, Object> objectMap) {
        this.content = new HashMap<>();
        this.id = String.valueOf(System.identityHashCode(this.content));
        this.tableName = tableName;

        // Entries are copied, so later changes to the caller's map do not reach this object. The
        // values themselves are shared.
        this.content.putAll(objectMap);
    }

    /**
     * Static method to provides table object as long as its name is legal.
     * @param tableName The name of this table.
     * @return A new table object if name is legal and null otherwise.
     */
    public static DatabaseObject newInstance(String tableName) {
        // Null signals an illegal table name, so callers must check the result.
        if (!DatabaseUtil.isLegalName(tableName)) {
            return null;
        }

        return new DatabaseObject(tableName);
    }

    /**
     * Static method to provides table object as long as its name is legal.
     * @param tableName The name of this table.
     * @param objectMap Objects contained by this table.
     * key: column key
     * value: value
     * @return A new table object if name is legal and null otherwise.
     */
    public static DatabaseObject newInstance(String tableName, Map<String, Object> objectMap) {
        if (!DatabaseUtil.isLegalName(tableName)) {
            return null;
        }

        return new DatabaseObject(tableName, objectMap);
    }

    /**
     * Method to get table name.
     * @return Table name.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Method to set table name. Need to make sure that illegal name will not be set.
     * @param tableName The name to set.
     */
    public void setTableName(String tableName) {
        // Unlike newInstance, this does not run isLegalName.
        this.tableName = tableName;
    }

    /**
     * Method to set table object ID.
     * @param id ID of this table.
     */
    public void setID(Serializable id) {
        this.id = id;
    }

    /**
     * Method to put a pair in object map.
     * @param key The column key.
     * @param value The value to store.
     */
    public void put(String key, Object value) {
        this.content.put(key, value);
    }

    /**
     * Method to get value by key.
     * @param key Corresponding key.
     * @return Corresponding value or null if key not found. Use this method cautiously.
     */
    public Object get(String key) {
        return this.content.get(key);
    }

    /**
     * Method to get table object ID.
     * @return ID of this object.
     */
    public Serializable getID() {
        return id;
    }

    /**
     * Method to get objectMap content.
     * @return Representation of object map which is easier to store data to database.
     */
    public Object getContents() {
        // Changes go to a copy, so content never holds the ID. The ID put under Constant.TABLE_ID
        // replaces any content entry with the same key.
        Map<String, Object> newMap = new HashMap<>(this.content);

        newMap.put(Constant.TABLE_ID, this.id);

        return newMap;
    }

    // Restores the ID from the Constant.TABLE_ID entry of the object map
    public void setOriginalID() {
        // If the entry is absent, the ID becomes null. A non-Serializable value throws
        // ClassCastException.
        this.id = (Serializable) this.get(Constant.TABLE_ID);
    }

    /**
     * Method to display table object information including its ID and object map.
     * @return String of table object representation.
     */
    @Override
    public String toString() {
        return String.format("ID: %s\n%s\n", this.id, this.content);
    }
}
