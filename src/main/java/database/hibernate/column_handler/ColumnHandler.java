/*
 * Base for handlers that annotate one complex field of a generated entity. Subclasses find the
 * referenced table through getTableObject and the back-pointing column through
 * getRelatedColumnName. getTableObject first checks its own copy of the known tables, then loads
 * the class by name and builds a TableObject from its fields by reflection, caching the result. A
 * null return from handle means the column is left to the next handler.
 */
package database.hibernate.column_handler;

import database.model.ColumnType;
import database.model.TableObject;
import database.util.ReflectionUtil;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;

/**
 * When parse a class object, it may contain more than one complex field, which requires different handle method.
 * This abstract class provide a general interface of these handlers
 */
public abstract class ColumnHandler {
    private ClassLoader classLoader;
    private Map<String, TableObject> tableObjectMap = new HashMap<>();

    public ColumnHandler(ClassLoader classLoader){
        this.classLoader = classLoader;
    }

    public ColumnHandler(ClassLoader classLoader, Map<String, TableObject> tableObjectMap) {
        this.classLoader = classLoader;
        // Entries are copied into this handler's own map, so tables cached later by getTableObject
        // never reach the map the caller passed in.
        this.tableObjectMap.putAll(tableObjectMap);
    }

    /**
     * Calling this method means this column is a complex field of POJO
     * @return null if this handler can't handle this column, non-null otherwise
     */
    public abstract Object handle(Object parentAttribute, String currentTableName, Map.Entry<String, ColumnType> entry);

    /**
     * get table object, check if it has been parsed before
     */
    protected TableObject getTableObject(String packageName, String tableName){
        try{
            // The cache is keyed by simple name only. A hit ignores packageName, so two classes
            // with the same simple name in different packages share one entry.
            if(tableObjectMap.containsKey(tableName)){
                return tableObjectMap.get(tableName);
            }

            // Reached only for tables outside the current batch. The class must already be
            // loadable from the given loader, otherwise null is returned.
            Class klass = classLoader.loadClass(String.format("%s.%s", packageName, tableName));
            TableObject tableObject = createTableObject(klass);
            if(tableObject != null){
                tableObjectMap.put(tableName, tableObject);
            }
            return tableObject;
        }catch (ClassNotFoundException e){
            return null;
        }
    }

    protected TableObject createTableObject(Class klass){
        String tableName = klass.getSimpleName();
        Map<String, Field> fieldMap = ReflectionUtil.getAllFields(klass);
        TableObject tableObject = TableObject.newInstance(tableName);

        for(Map.Entry<String, Field> entry : fieldMap.entrySet()){
            String key = entry.getKey();

            // Column types hold simple names here, like those HibernatePOJOParser builds. Fields
            // whose generic type is neither a plain class nor a parameterised type are logged and
            // left out of the table.
            ColumnType columnType = createColumnType(entry.getValue().getGenericType());

            if(columnType != null){
                setAnnotationAttribute(columnType, entry.getValue());
                tableObject.setSchema(key, columnType);
            }else{
                System.err.println("ERROR: column type is null with type: " + entry.getValue().getGenericType());
            }
        }

        return tableObject;
    }

    protected String getRelatedColumnName(TableObject tableObject, String type){
        // Returns the first column, in the map's iteration order, whose main type or any parameter
        // type equals the given full class name. For example, for a field List<Student>, the
        // parameter type matches the Student class. Null means nothing in the table refers back.
        for(Map.Entry<String, ColumnType> entry : tableObject.getContents().entrySet()) {
            String name = entry.getKey();
            ColumnType columnType = entry.getValue();
            String mainType = columnType.getMainType();

            // first check main type
            if(mainType.equals(type)){
                return name;
            }

            // second, check all parameter types
            List<String> parameterTypes = columnType.getParameterTypes();
            for(String parameterType : parameterTypes){
                if(parameterType.equals(type)){
                    return name;
                }
            }
        }

        // this type cannot be found in this table
        return null;
    }

    private ColumnType createColumnType(Type type){
        if(type instanceof Class){
            Class classType = (Class)type;
            return ColumnType.newInstance(classType.getSimpleName());
        }else if(type instanceof ParameterizedType){
            ParameterizedType parameterizedType = (ParameterizedType)type;
            Class classType = (Class)parameterizedType.getRawType();
            List<String> parameterTypeStrings = new ArrayList<>();
            for(Type parameterType : parameterizedType.getActualTypeArguments()){
                // Each type argument is cast to Class, so the field's type arguments must be plain
                // classes.
                Class parameterClassType = (Class)parameterType;
                parameterTypeStrings.add(parameterClassType.getSimpleName());
            }
            return ColumnType.newInstance(classType.getSimpleName(), parameterTypeStrings);
        }

        return null;
    }

    private void setAnnotationAttribute(ColumnType columnType, AnnotatedElement annotatedElement){
        // Only a non-empty mappedBy on @OneToOne or @ManyToMany marks the column. OneToOne is
        // checked first, so a field carrying both is decided by it.
        if(annotatedElement.getAnnotation(OneToOne.class)!=null && !annotatedElement.getAnnotation(OneToOne.class).mappedBy().equals("")){
            columnType.setMappedBy(true);
        }else if(annotatedElement.getAnnotation(ManyToMany.class)!=null && !annotatedElement.getAnnotation(ManyToMany.class).mappedBy().equals("")){
            columnType.setMappedBy(true);
        }
    }
}
