/*
 * Annotates a List or Set field of a generated entity with its relation annotation. Collections of
 * java.lang types get @ElementCollection. Otherwise the element type's table is looked up, and its
 * column pointing back at the current class decides between @OneToMany and @ManyToMany and which
 * side carries mappedBy. A non-collection column returns null so the next handler can try it.
 */
package database.hibernate.column_handler;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;

import database.Constant;
import database.model.ColumnType;
import database.model.TableObject;
import database.util.POJOUtil;

import java.util.List;
import java.util.Map;

import javax.persistence.ElementCollection;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

public class CollectionComplexColumnHandler extends ColumnHandler {

    public CollectionComplexColumnHandler(ClassLoader classLoader){
        super(classLoader);
    }

    public CollectionComplexColumnHandler(ClassLoader classLoader, Map<String, TableObject> tableObjectMap) {
        super(classLoader, tableObjectMap);
    }

    @Override
    public Object handle(Object parentAttribute, String currentTableName, Map.Entry<String, ColumnType> entry) {
        ColumnType columnType = entry.getValue();

        System.out.println("QQQQQQQQ");

        String mainType = columnType.getMainType();
        List<String> parameterTypes = columnType.getParameterTypes();
        ClassName mainClassName = POJOUtil.getClassName(mainType);
        String currentClassType = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, currentTableName);

        // this is not a collection
        if((!mainClassName.reflectionName().equals("java.util.List"))&&(!mainClassName.reflectionName().equals("java.util.Set"))){
            return null;
        }

        FieldSpec.Builder builder = (FieldSpec.Builder)parentAttribute;
        // The collection must have at least one parameter type; only the first is used.
        ClassName parameterClassName = POJOUtil.getClassName(parameterTypes.get(0));

        // if the parameter of collection is not class
        if(parameterClassName.packageName().equals("java.lang")){
            builder.addAnnotation(ElementCollection.class);
            return builder;
        }

        TableObject tableObject = getTableObject(parameterClassName.packageName(), parameterClassName.simpleName());
        // An unknown element table still returns the builder, unannotated, so the manager stops
        // here and the default handler does not treat the collection as a single object.
        if(tableObject == null){
            System.err.println("ERROR: table of this parameter type does not exist: " + parameterClassName.simpleName());
            return builder;
        }

        String columnName = getRelatedColumnName(tableObject, currentClassType);
        if(columnName != null){
            ColumnType relatedColumnType = tableObject.getContents().get(columnName);   // get another related column type
            boolean isMappedBy = relatedColumnType.isMappedBy();

            Class annotationClass;
            // If the other table's column holds a single current-class object, this collection is
            // the one side of a one-to-many. For example, Course with a List<Student> field makes
            // a Student collection in Course a @ManyToMany, because the back column's main type is
            // the list, not the current class.
            if(relatedColumnType.getMainType().equals(currentClassType)){
                annotationClass = OneToMany.class;
            }else{
                annotationClass = ManyToMany.class;
            }

            // If the back column is already mapped-by, this side owns the relation and gets the
            // plain annotation. Otherwise this side takes mappedBy naming the back column and
            // marks its own ColumnType mapped-by. When the other table later sees that same
            // object, it takes the owning side, so mappedBy never lands on both ends.
            if(isMappedBy){
                builder.addAnnotation(annotationClass);
            }else{
                builder.addAnnotation(AnnotationSpec.builder(annotationClass).addMember("mappedBy",String.format("\"%s\"", columnName)).build());
                columnType.setMappedBy(true);
            }
        }else{
            // No column in the element table points back, so the relation is one-directional.
            builder.addAnnotation(OneToMany.class);
        }

        return builder;
    }
}
