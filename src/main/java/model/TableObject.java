package model;

/**
 * A class that wraps a table definition
 *
 * @see database.model.TableObject
 *
 */
public class TableObject {

    /**
     * The wrapped table definition
     *
     * @see database.model.TableObject
     */
    private database.model.TableObject tableObject;

    /**
     * Constructor for init TableObject
     */
    private TableObject(database.model.TableObject tableObject) {
        // The constructor is private, so instances come only from initMethod or toTableObject.
        this.tableObject = tableObject;
    }

    /**
     * This function inside the TableObject class instantiates a table object for the given name
     *
     * @param tableName
     *          the name of the table
     *
     * @return the new table object, or null if it could not be created
     *
     * @see database.model.TableObject
     */
    public static TableObject initMethod(String tableName) {
        // This returns null when newInstance does, so callers must check before use.
        database.model.TableObject tableObject = database.model.TableObject.newInstance(tableName);
        if (tableObject == null) {
            return null;
        }
        return new TableObject(tableObject);
    }

    /**
     * This function inside the TableObject class wraps a table object
     *
     * @param tableObject
     *          the object to wrap
     *
     * @return the wrapped object
     *
     * @see database.model.TableObject
     */
    public static TableObject toTableObject(database.model.TableObject tableObject) {
        // The table is wrapped without a null check or copy, so changes through this wrapper reach
        // the same underlying object.
        return new TableObject(tableObject);
    }

    /**
     * the getter function for the wrapped table object
     *
     * @see database.model.TableObject
     * @return the wrapped table object
     */
    public database.model.TableObject getTableObject() {
        return tableObject;
    }

    /**
     * This function inside the TableObject class sets the type of the ID column
     *
     * @param dataType
     *          the type of the ID to set
     */
    public void setIDSchema(String dataType) {
        // The type string is forwarded without any check here.
        tableObject.setIDSchema(dataType);
    }

    /**
     * This function inside the TableObject class sets the type of a column
     *
     * @param key
     *          the key to set in the table
     * @param dataType
     *          the type of the column to set
     */
    public void setSchema(String key, String dataType) {
        // The key and type are forwarded without any check here.
        tableObject.setSchema(key, dataType);
    }

    /**
     * This function inside the TableObject class describes the schema of the table
     *
     * @return the schema as a string
     *
     * @see database.model.TableObject
     */
    public String printSchema() {
        // The schema text is whatever the underlying toString produces.
        return tableObject.toString();
    }
}
