package database.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import database.Constant;
import database.util.DatabaseUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Definition of table consists of two parts: table name and schema. Schema is represented
 * by a map with column names as its keys and column types as its value. For consistency
 * and convenience, table object contains ID in schema by default. Aka the returned schema
 * always contains ID column regardless whether the column has been explicitly declared.
 * If not declared, the ID column is a string.
 */
public class TableObject {
    /**
     * The ID column is only present here if set explicitly. getContents adds a default to its
     * copy.
     */
    private Map<String, ColumnType> schema;
    private String tableName;

    /**
     * Constructor shall not call directly because it is possible that name parameter is not legal name.
     * Use static method newInstance(String name) to construct legal instances.
     * @param tableName Name of this table.
     */
    private TableObject(String tableName) {
        this.schema = new HashMap<>();

        this.tableName = tableName;
    }

    /**
     * Constructor shall not call directly because it is possible that one of parameters is not legal.
     * Use static method newInstance(String tableName, Map<String, String> schemaMap) to construct
     * legal instances.
     * @param tableName Name of this table.
     * @param columnTypeMap Schema of this table.
     * key: column name
     * value: column type
     */
    private TableObject(String tableName, Map<String, ColumnType> columnTypeMap) {
        this.schema = new HashMap<>();

        this.tableName = tableName;
        this.schema.putAll(columnTypeMap);
    }

    /**
     * Static method to new instances. Only legal table names are accepted.
     * @param tableName Name of this table.
     * @return A new instance if name is legal and null otherwise.
     */
    public static TableObject newInstance(String tableName) {
        if (!DatabaseUtil.isLegalName(tableName)) {
            return null;
        }

        return new TableObject(tableName);
    }

    /**
     * Static method to new instances. Only legal table names are accepted.
     * Column types are also checked.
     * @param tableName Name of this table.
     * @param schemaMap Schema of this table.
     * key: column name
     * value: column type string
     * @return A new instance if parameters are all legal and null otherwise.
     */
    public static TableObject newInstance(String tableName, Map<String, String> schemaMap) {
        // Column names are not checked, only the table name and the types.
        if (!DatabaseUtil.isLegalName(tableName)) {
            return null;
        }

        // Check column types and covert to ColumnType instances
        Map<String, ColumnType> schemaMapWithColumnType = new HashMap<>();

        for (Map.Entry<String, String> entry : schemaMap.entrySet()) {
            // Each type string is read as a main type with no parameters. One illegal type makes
            // the whole call return null.
            ColumnType columnType = ColumnType.newInstance(entry.getValue());

            if (columnType == null) {
                return null;
            }

            schemaMapWithColumnType.put(entry.getKey(), columnType);
        }

        return new TableObject(tableName, schemaMapWithColumnType);
    }

    /**
     * Method to set table name.
     * @param tableName Name of this table.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Method to get table name.
     * @return Name of this table.
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * Method to set ID schema.
     * @param type String of type, e.g. int, String
     * @return Set is success.
     */
    public boolean setIDSchema(String type) {
        // The ID type is stored under Constant.TABLE_ID and replaces any earlier ID type.
        ColumnType columnType = this.getColumnType(type);

        if (columnType == null) {
            return false;
        }

        this.setSchema(Constant.TABLE_ID, columnType);

        return true;
    }

    /**
     * Method to set schema.
     * @param key Name of column.
     * @param type String of type, e.g. int, String
     * @return Set is success.
     */
    public boolean setSchema(String key, String type) {
        ColumnType columnType = this.getColumnType(type);

        if (columnType == null) {
            return false;
        }

        this.setSchema(key, columnType);

        return true;
    }

    /**
     * Method to set schema.
     * @param key Name of column.
     * @param mainType String of main type, e.g. List, Set.
     * @param parameterTypes String of parameter types if any.
     * @return Set is success.
     */
    public boolean setSchema(String key, String mainType, String... parameterTypes) {
        ColumnType columnType = this.getColumnType(mainType, parameterTypes);

        if (columnType == null) {
            return false;
        }

        this.setSchema(key, columnType);

        return true;
    }

    /**
     * Method to set schema.
     * @param key Name of column.
     * @param columnType Column type instance.
     * @return Set is success.
     */
    public boolean setSchema(String key, ColumnType columnType) {
        // The key is not validated, and an existing column type is overwritten. This always
        // returns true.
        this.schema.put(key, columnType);

        return true;
    }

    /**
     * Method to provide a copy of private field schema. If the ID column is not set,
     * it is added as string.
     * @return Copy of private field schema.
     */
    public Map<String, ColumnType> getContents() {
        Map<String, ColumnType> map = new HashMap<>(this.schema);
        // Explicit ID types take precedence. The default "string" resolves to java.lang.String and
        // is added only to the returned copy, never to the schema itself.
        if (!map.containsKey(Constant.TABLE_ID)) {
            ColumnType columnType = ColumnType.newInstance("string");
            map.put(Constant.TABLE_ID, columnType);
        }

        return map;
    }

    /**
     * Method to convert string to ColumnType.
     * @param type Column type string.
     * @return ColumnType instance.
     */
    private ColumnType getColumnType(String type) {
        return ColumnType.newInstance(type);
    }

    /**
     * Method to convert string to ColumnType.
     * @param mainType Column main type string.
     * @param parameterTypes Column parameter type string.
     * @return ColumnType instance.
     */
    private ColumnType getColumnType(String mainType, String... parameterTypes) {
        return ColumnType.newInstance(mainType, parameterTypes);
    }

    /**
     * Method to output table definition.
     * @return String of table definition.
     */
    @Override
    public String toString() {
        // HTML escaping is disabled so that "<" and ">" in generic types print literally instead
        // of as unicode escapes.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Table Name", this.tableName);

        JsonObject schemaObject = new JsonObject();
        Iterator<Map.Entry<String, ColumnType>> iterator = this.getContents().entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, ColumnType> entry = iterator.next();

            String key = entry.getKey();
            ColumnType value = entry.getValue();

            // The internal ID key is shown under a readable label.
            if (key.equals(Constant.TABLE_ID)) {
                key = "Table ID";
            }

            // The value text also carries the isMappedBy flag, e.g. "java.lang.String
            // isMappedBy=false".
            schemaObject.addProperty(key, value.toString());
        }
        jsonObject.add("schema", schemaObject);

        return gson.toJson(jsonObject);
    }
}
