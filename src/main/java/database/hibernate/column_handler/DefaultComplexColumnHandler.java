package database.hibernate.column_handler;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;

import database.Constant;
import database.model.ColumnType;
import database.model.TableObject;
import database.util.POJOUtil;

import java.util.Map;

import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * this strategy is to deal with complex objects, which are one-to-one and many-to-one
 */
public class DefaultComplexColumnHandler extends ColumnHandler {
    /**
     * Treats every non-java.lang column as a single reference, so it has to be registered after
     * the collection handler.
     */
    public DefaultComplexColumnHandler(ClassLoader classLoader) {
        super(classLoader);
    }

    public DefaultComplexColumnHandler(ClassLoader classLoader, Map<String, TableObject> tableObjectMap) {
        super(classLoader, tableObjectMap);
    }

    @Override
    public Object handle(Object parentAttribute, String currentTableName, Map.Entry<String, ColumnType> entry) {
        ColumnType columnType = entry.getValue();
        ClassName columnMainClassName = POJOUtil.getClassName(columnType.getMainType());

        // condition: if the column type is not java build in class
        if(columnMainClassName.packageName().equals("java.lang")){
            return null;
        }

        FieldSpec.Builder builder = (FieldSpec.Builder)parentAttribute;
        String currentClassType = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, currentTableName);

        // get packageName/tableObject, it should be already parsed
        TableObject tableObject = getTableObject(columnMainClassName.packageName(), columnMainClassName.simpleName());
        if(tableObject == null){
            System.err.println("ERROR: current table does not exist: "+currentTableName);
            // Returns the builder rather than null, so the field is still emitted without a
            // relation annotation.
            return builder;
        }

        // find the related column in the table
        String columnName = getRelatedColumnName(tableObject, currentClassType);
        if(columnName != null){
            ColumnType relatedColumnType = tableObject.getContents().get(columnName);   // get another related column type
            boolean isMappedBy = relatedColumnType.isMappedBy();

            // if the related column type is same as current type, it means this is a one-to-one relation,
            // otherwise it is a many-to-one relation
            if(relatedColumnType.getMainType().equals(currentClassType)){
                // Only one side takes mappedBy. If the other side is already marked, this side
                // gets the bare annotation. Otherwise this side points mappedBy at that column and
                // marks itself.
                if(isMappedBy) {
                    builder.addAnnotation(OneToOne.class);
                } else {
                    builder.addAnnotation(AnnotationSpec.builder(OneToOne.class).addMember("mappedBy",String.format("\"%s\"", columnName)).build());
                    columnType.setMappedBy(true);
                }
            }else{
                // The other side holds this class only as a type argument, so it is a collection.
                builder.addAnnotation(ManyToOne.class);
            }
        }else{
            // No column in the related table refers back to this class.
            builder.addAnnotation(ManyToOne.class);
        }
        return builder;
    }
}
