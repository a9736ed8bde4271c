package database.hibernate;

import database.Constant;
import database.model.ColumnType;
import database.model.TableObject;
import database.util.ReflectionUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

public class HibernatePOJOParser {
    /**
     * Builds a TableObject from an entity class by reflection. The table name is the class's
     * simple name.
     */
    public TableObject parse(Class klass){
        // get table name
        TableObject tableObject = TableObject.newInstance(klass.getSimpleName());

        // parse fields
        Map<String, Field> fieldMap = ReflectionUtil.getAllFields(klass);
        for( Field field : fieldMap.values()){
            parseProperty(tableObject, field);
        }

        return tableObject;
    }

    private void parseProperty(TableObject tableObject, Field field) {
        String fieldName = field.getName();
        Class rawType = field.getType();
        Type genericType = field.getGenericType();

        // The id column is recorded by its simple type name only, whatever annotations it carries.
        if(fieldName.equals(Constant.TABLE_ID)){
            tableObject.setIDSchema(field.getType().getSimpleName());
        }else if(rawType.getPackage() != null && rawType.getPackage().getName().equals("java.lang")){
            tableObject.setSchema(fieldName, rawType.getSimpleName());
        }else{
            // A plain class is stored by simple name. A parameterized type stores its raw type and
            // arguments by simple name too: List<Foo> gives "List" with "Foo", which ColumnType
            // resolves to full names. Types that are neither, such as type variables or generic
            // arrays, give null, and the field is skipped.
            ColumnType columnType = parseType(genericType);
            if(columnType == null) return;

            // mark the column as mapped by when its relation annotation sets mappedBy
            parseAnnotation(columnType, field.getDeclaredAnnotations());

            tableObject.setSchema(fieldName, columnType);
        }
    }

    private ColumnType parseType(Type type) {
        ColumnType columnType = null;

        if(type instanceof Class){
            Class klass = (Class)type;
            columnType = ColumnType.newInstance(klass.getSimpleName());
        }else if(type instanceof ParameterizedType){
            ParameterizedType parameterizedType = (ParameterizedType)type;
            List<String> parameterTypes = new ArrayList<>();
            for(Type parameterType:parameterizedType.getActualTypeArguments()){
                parameterTypes.add(((Class)parameterType).getSimpleName());
            }

            columnType = ColumnType.newInstance(((Class)parameterizedType.getRawType()).getSimpleName(), parameterTypes);
        }

        return columnType;
    }

    /**
     * A non-empty mappedBy on OneToOne, ManyToMany or OneToMany marks the column. The flag is only
     * ever set here, never cleared.
     */
    private void parseAnnotation(ColumnType columnType, Annotation[] annotations){
        for(Annotation annotation : annotations){
            if(annotation instanceof OneToOne){
                OneToOne oneToOne = (OneToOne)annotation;

                // if mapped by is empty, means this column is not the object of relationship
                if(oneToOne.mappedBy().length() > 0){
                    columnType.setMappedBy(true);
                }
            } else if(annotation instanceof ManyToMany){
                ManyToMany manyToMany = (ManyToMany)annotation;

                // if mapped by is empty, means this column is not the object of relationship
                if(manyToMany.mappedBy().length() > 0){
                    columnType.setMappedBy(true);
                }
            } else if(annotation instanceof  OneToMany){
                // if mapped by is empty, means this column is not the object of relationship
                OneToMany oneToMany = (OneToMany)annotation;
                if(oneToMany.mappedBy().length() > 0){
                    columnType.setMappedBy(true);
                }
            }
        }
    }
}
