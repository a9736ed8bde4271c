package database.model;

import database.Constant;
import database.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each column in a table has a specific type including its main type and parameter types. This class
 * describes information of a column type with a main type and a list of parameter types if existing.
 * This class will convert aliases to correct names before storing them in a ColumnType instance.
 */
public class ColumnType {
    // Supported primitive types, accepting both full qualified class names and alias
    private static Map<String, Class> supportedPrimitiveTypes;

    // Supported complex types
    private static Map<String, Class> supportedComplexTypes;

    // Main type of this column type
    private String mainType;

    // Parameter types if any
    private List<String> parameterTypes;

    // Whether this column type is mapped by another table
    private boolean mappedBy;

    // Static initializer
    static {
        // Supported primitive types in pairs
        supportedPrimitiveTypes = new HashMap<>();

        // Lowercase aliases, wrapper names and fully qualified names all map to the same class, so
        // a stored type is always a fully qualified name. For example, "int", "Integer" and
        // "java.lang.Integer" all become "java.lang.Integer".
        supportedPrimitiveTypes.put("int", Integer.class);
        supportedPrimitiveTypes.put("string", String.class);
        supportedPrimitiveTypes.put("double", Double.class);
        supportedPrimitiveTypes.put("float", Float.class);
        supportedPrimitiveTypes.put("long", Long.class);
        supportedPrimitiveTypes.put("short", Short.class);
        supportedPrimitiveTypes.put("boolean", Boolean.class);
        supportedPrimitiveTypes.put("byte", Byte.class);

        supportedPrimitiveTypes.put("Integer", Integer.class);
        supportedPrimitiveTypes.put("String", String.class);
        supportedPrimitiveTypes.put("Double", Double.class);
        supportedPrimitiveTypes.put("Float", Float.class);
        supportedPrimitiveTypes.put("Long", Long.class);
        supportedPrimitiveTypes.put("Short", Short.class);
        supportedPrimitiveTypes.put("Boolean", Boolean.class);
        supportedPrimitiveTypes.put("Byte", Byte.class);

        supportedPrimitiveTypes.put("java.lang.Integer", Integer.class);
        supportedPrimitiveTypes.put("java.lang.String", String.class);
        supportedPrimitiveTypes.put("java.lang.Double", Double.class);
        supportedPrimitiveTypes.put("java.lang.Float", Float.class);
        supportedPrimitiveTypes.put("java.lang.Long", Long.class);
        supportedPrimitiveTypes.put("java.lang.Short", Short.class);
        supportedPrimitiveTypes.put("java.lang.Boolean", Boolean.class);
        supportedPrimitiveTypes.put("java.lang.Byte", Byte.class);

        // Supported complex types in pairs
        supportedComplexTypes = new HashMap<>();

        // Only these collection types keep parameter types. Each alias resolves to the interface
        // name, e.g. "set" becomes "java.util.Set".
        supportedComplexTypes.put("List", List.class);
        supportedComplexTypes.put("list", List.class);
        supportedComplexTypes.put("java.util.List", List.class);
        supportedComplexTypes.put("Set", Set.class);
        supportedComplexTypes.put("set", Set.class);
        supportedComplexTypes.put("java.util.Set", Set.class);

        // Date sits in the primitive map, so it is accepted as a List or Set element type and is
        // never given the POJO package prefix.
        supportedPrimitiveTypes.put("Date", Date.class);
        supportedPrimitiveTypes.put("date", Date.class);
        supportedPrimitiveTypes.put("java.util.Date", Date.class);
    }

    /**
     * Constructor needs to receive a main type and a list of parameter types if any.
     * Result will contain all legal class names.
     * @param mainType Main type of this column.
     * @param parameterTypes Parameter types if any.
     */
    private ColumnType(String mainType, String... parameterTypes) {
        // This list is always non-null. Parameter types given with a primitive or user-defined
        // main type are dropped, leaving it empty.
        this.parameterTypes = new ArrayList<>();

        if (supportedPrimitiveTypes.containsKey(mainType)) {    // If the type is supported as primitive type
            this.mainType = supportedPrimitiveTypes.get(mainType).getName();
        } else if (supportedComplexTypes.containsKey(mainType)) {   // If the type is supported as complex type
            this.mainType = supportedComplexTypes.get(mainType).getName();

            // A parameter type not found in the primitive map is treated as a user-defined class.
            // For example, "Person" becomes POJO_PACKAGE_NAME + ".Person".
            for (String parameterType : parameterTypes) {
                if (supportedPrimitiveTypes.containsKey(parameterType)) {
                    this.parameterTypes.add(supportedPrimitiveTypes.get(parameterType).getName());
                } else {
                    this.parameterTypes.add(String.format("%s.%s", Constant.POJO_PACKAGE_NAME, parameterType));
                }
            }
        } else {    // Else it is a user-defined type and referencing another table
            // Any unknown main type is taken as a user-defined class name under the POJO package.
            // Nothing here checks that such a class exists.
            this.mainType = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, mainType);
        }
    }

    /**
     * Constructor needs to receive a main type and a list of parameter types if any.
     * Result will contain all legal class names.
     * @param mainType Main type of this column.
     * @param parameterTypes Parameter types if any.
     */
    private ColumnType(String mainType, Collection<String> parameterTypes) {
        this.parameterTypes = new ArrayList<>();

        if (supportedPrimitiveTypes.containsKey(mainType)) {    // If the type is supported as primitive type
            this.mainType = supportedPrimitiveTypes.get(mainType).getName();
        } else if (supportedComplexTypes.containsKey(mainType)) {   // If the type is supported as complex type
            this.mainType = supportedComplexTypes.get(mainType).getName();

            for (String parameterType : parameterTypes) {
                if (supportedPrimitiveTypes.containsKey(parameterType)) {
                    this.parameterTypes.add(supportedPrimitiveTypes.get(parameterType).getName());
                } else {
                    this.parameterTypes.add(String.format("%s.%s", Constant.POJO_PACKAGE_NAME, parameterType));
                }
            }
        } else {    // Else it is a user-defined type and referencing another table
            this.mainType = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, mainType);
        }
    }

    /**
     * Get a new instance of ColumnType.
     * @param mainType Main type of this column.
     * @param parameterTypes Parameter types if any.
     * @return A new instance of ColumnType, or null if any name is illegal.
     */
    public static ColumnType newInstance(String mainType, String... parameterTypes) {
        // Every name is checked before construction, so the constructors only ever receive names
        // that the maps hold or that pass isLegalName. Callers must handle the null result.
        if (!isLegalType(mainType)) {
            return null;
        }

        for (String parameterType : parameterTypes) {
            if (!isLegalType(parameterType)) {
                return null;
            }
        }

        return new ColumnType(mainType, parameterTypes);
    }

    /**
     * Get a new instance of ColumnType.
     * @param mainType Main type of this column.
     * @param parameterTypes Parameter types if any.
     * @return A new instance of ColumnType, or null if any name is illegal.
     */
    public static ColumnType newInstance(String mainType, Collection<String> parameterTypes) {
        if (!isLegalType(mainType)) {
            return null;
        }

        for (String parameterType : parameterTypes) {
            if (!isLegalType(parameterType)) {
                return null;
            }
        }

        return new ColumnType(mainType, parameterTypes);
    }

    /**
     * A type name is legal when the maps hold it, such as "java.lang.Integer", or when it passes
     * isLegalName.
     */
    private static boolean isLegalType(String type) {
        return supportedPrimitiveTypes.containsKey(type) || supportedComplexTypes.containsKey(type)
                || DatabaseUtil.isLegalName(type);
    }

    /**
     * Method to get main type.
     * @return Main type of this column.
     */
    public String getMainType() {
        return mainType;
    }

    /**
     * Method to get parameter types.
     * @return Parameter types of this column if existing.
     */
    public List<String> getParameterTypes() {
        // A copy is returned, so callers cannot change this column's parameter types.
        return new ArrayList<>(parameterTypes);
    }

    /**
     * Method to get whether this column is mapped by another table.
     * @return Whether this column is mapped by another table.
     */
    public boolean isMappedBy() {
        return this.mappedBy;
    }

    /**
     * Method to set mappedBy property.
     * @param mappedBy Value to write.
     */
    public void setMappedBy(boolean mappedBy) {
        this.mappedBy = mappedBy;
    }

    /**
     * Method to output type (parameter types if any) of this column.
     * @return Type of this column.
     */
    @Override
    public String toString() {
        String result = mainType;

        if (!parameterTypes.isEmpty()) {
            // For example, this gives "java.util.List<java.lang.Integer> isMappedBy=false".
            result += String.format("<%s>", String.join(", ", parameterTypes));
        }

        result += String.format(" isMappedBy=%s", this.isMappedBy());

        return result;
    }
}
