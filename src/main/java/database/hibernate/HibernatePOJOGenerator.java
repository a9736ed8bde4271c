/*
 * Generates JPA entity classes from TableObjects with JavaPoet and compiles the generated source.
 * Each column becomes a private field with a getter and setter. ID and version columns get @Id and
 * @Version, and java.lang or Date columns stay unannotated. Other columns go to column handlers,
 * which add relation annotations by looking up the referenced table. Before any class is built,
 * the tables being generated are placed in tableObjectMap so the handlers can find them. The map
 * is cleared once compilation ends.
 */
package database.hibernate;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import database.Constant;
import database.hibernate.column_handler.CollectionComplexColumnHandler;
import database.hibernate.column_handler.ColumnHandlerManager;
import database.hibernate.column_handler.DefaultComplexColumnHandler;
import database.model.ColumnType;
import database.model.TableObject;
import database.util.POJOUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Modifier;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.OptimisticLockType;
import org.hibernate.annotations.OptimisticLocking;

public class HibernatePOJOGenerator extends HibernateEntityGenerator {
    /**
     * Maps table name to TableObject for the current generate call only. Every handler built in
     * createProperty gets a copy, so relation lookups find tables in this batch before trying to
     * load compiled classes.
     */
    private Map<String, TableObject> tableObjectMap = new HashMap<>();

    public HibernatePOJOGenerator(ClassLoader classLoader){
        super(classLoader);
    }

    @Override
    public void generate(TableObject tableObject, String outputDirPath) {
        String tableName = tableObject.getTableName();
        Map<String, ColumnType> schemaMap = tableObject.getContents();

        // Registered before createClass so a column that refers to its own table resolves through
        // the map.
        tableObjectMap.put(tableName, tableObject);
        JavaFile javaFile = JavaFile.builder(Constant.POJO_PACKAGE_NAME, createClass(tableName, schemaMap)).build();
        compile(tableName, javaFile, outputDirPath);
        tableObjectMap.clear();
    }

    @Override
    public void generate(List<TableObject> tableObjects, String outputDirPath) {
        // add table objects to map
        for(TableObject tableObject : tableObjects){
            String tableName = tableObject.getTableName();
            tableObjectMap.put(tableName, tableObject);
        }

        Map<String, JavaFile> javaFileMap = new HashMap<>();

        for(TableObject tableObject : tableObjects){
            String tableName = tableObject.getTableName();
            Map<String, ColumnType> schemaMap = tableObject.getContents();

            JavaFile javaFile = JavaFile.builder(Constant.POJO_PACKAGE_NAME, createClass(tableName, schemaMap)).build();
            javaFileMap.put(tableName, javaFile);
        }

        // compile map
        compile(javaFileMap, outputDirPath);
        // clear map
        tableObjectMap.clear();
    }

    private TypeSpec createClass(String tableName, Map<String, ColumnType> schemaMap) {
        // The class takes the table name as its simple name in the POJO package. @Table repeats
        // that name, @OptimisticLocking(type = OptimisticLockType.ALL) and @DynamicUpdate are
        // added, and fields follow the schema map's iteration order.
        TypeSpec.Builder builder = TypeSpec.classBuilder(tableName);
        builder.addAnnotation(Entity.class);
        builder.addModifiers(Modifier.PUBLIC);
        // @Table
        builder.addAnnotation(AnnotationSpec.builder(Table.class).addMember("name", "$S", tableName).build());
        // @OptimisticLocking
        builder.addAnnotation(AnnotationSpec.builder(OptimisticLocking.class).addMember("type", "$T.$L", OptimisticLockType.class, "ALL").build());
        // @DynamicUpdate
        builder.addAnnotation(DynamicUpdate.class);

        for(Map.Entry<String, ColumnType> entry:schemaMap.entrySet()){
            builder.addField(createProperty(tableName, entry));
            builder.addMethod(createGetterMethod(entry));
            builder.addMethod(createSetterMethod(entry));
        }

        return builder.build();
    }

    private FieldSpec createProperty(String currentTableName, Map.Entry<String, ColumnType> entry) {
        String key = entry.getKey();
        ColumnType columnType = entry.getValue();
        TypeName typeName = getTypeName(columnType);
        ClassName mainClassName = getClassName(columnType.getMainType());
        FieldSpec.Builder builder = FieldSpec.builder(typeName, key, Modifier.PRIVATE);
        // check if this column is the ID or the version
        if(key.equals(Constant.TABLE_ID)){
            builder.addAnnotation(Id.class);
        } else if(key.equals(Constant.TABLE_VERSION)){
            builder.addAnnotation(Version.class);
        } else {
            // check if this column is simple type like: String, int, float, double ...
            if(mainClassName.packageName().equals("java.lang")||mainClassName.simpleName().equals("Date")){

            // if not, check remaining handlers
            }else{
                // A new manager and handlers are built per field, so anything a handler caches
                // from getTableObject is dropped after this column. The collection handler must
                // come first: it returns null for anything but List or Set, whereas the default
                // handler would annotate a List as a single-object relation.
                ColumnHandlerManager manager = new ColumnHandlerManager();
                manager.add(new CollectionComplexColumnHandler(classLoader, tableObjectMap));
                manager.add(new DefaultComplexColumnHandler(classLoader, tableObjectMap));

                // handle
                Object result = manager.handle(builder, currentTableName, entry);
                // The shown handlers return the same builder they were given, annotated; null
                // means no handler took the column and the field stays plain.
                if(result!=null){
                    builder = (FieldSpec.Builder)result;
                }
            }
        }
        return builder.build();
    }

    private MethodSpec createGetterMethod(Map.Entry<String, ColumnType> entry){
        String prefix = "get";
        String key = entry.getKey();
        ColumnType columnType = entry.getValue();
        TypeName typeName = getTypeName(columnType);
        ClassName mainClassName = getClassName(columnType.getMainType());

        String methodName = key;
        // if bool, "getIsCorrect" -> "isCorrect", "getCompleted" -> "isCompleted"
        if(mainClassName.simpleName().toLowerCase().equals("boolean")){
            if(!key.startsWith("is")){
                methodName = String.format("is%s", getFirstCapital(methodName));
            }
        }else {
            methodName = prefix + getFirstCapital(methodName);
        }

        MethodSpec.Builder builder = MethodSpec.methodBuilder(methodName);
        builder.returns(typeName);
        builder.addStatement("return this.$L", key);
        return builder.build();
    }

    private MethodSpec createSetterMethod(Map.Entry<String, ColumnType> entry){
        String prefix = "set";
        String key = entry.getKey();
        ColumnType columnType = entry.getValue();
        TypeName typeName = getTypeName(columnType);
        ClassName mainClassName = getClassName(columnType.getMainType());

        String methodName = key;
        // if bool, "setIsCorrect" -> "setCorrect"
        if(mainClassName.simpleName().toLowerCase().equals("boolean")){
            // A boolean key isCorrect is cut to Correct and gives setCorrect, so it pairs with the
            // getter isCorrect. A boolean key without the is prefix, such as completed, gives
            // setCompleted.
            if(key.startsWith("is")){
                methodName = methodName.substring(2);
            }
        }
        methodName = prefix + getFirstCapital(methodName);

        MethodSpec.Builder builder = MethodSpec.methodBuilder(methodName);
        builder.addParameter(typeName, key);
        builder.addStatement("this.$L = $L", key, key);
        return builder.build();
    }

    // if string is "abC", return "AbC"
    private String getFirstCapital(String key){
        // The key must be non-empty, since its first character is taken. A boolean key of just is
        // would be cut to an empty string by the setter.
        return key.substring(0, 1).toUpperCase() + key.substring(1);
    }

    private TypeName getTypeName(ColumnType columnType) {
        String mainType = columnType.getMainType();
        List<String> parameterTypes = columnType.getParameterTypes();

        ClassName mainClassName = getClassName(mainType);
        // A column with parameter types becomes a parameterised type. Main type java.util.List
        // with one parameter Foo gives List<Foo>. Each parameter is a plain class name, so nesting
        // is not expressed.
        if(parameterTypes.isEmpty()){
            return mainClassName;
        }else{
            // deal with parameter type
            ClassName[] parameterClassNames = new ClassName[parameterTypes.size()];
            for(int i=0;i<parameterTypes.size();++i){
                parameterClassNames[i] = getClassName(parameterTypes.get(i));
            }

            return ParameterizedTypeName.get(mainClassName, parameterClassNames);
        }
    }

    private ClassName getClassName(String fullClassName){
        return POJOUtil.getClassName(fullClassName);
    }

    private void compile(String className, JavaFile javaFile, String outputDirPath){
        Map<String, String> contentMap = new HashMap<>();
        // Sources are keyed by table name, which is the generated class's simple name.
        contentMap.put(className, javaFile.toString());
        compiler.Compiler.compile(contentMap, outputDirPath, classLoader);
    }

    private void compile(Map<String, JavaFile> javaFileMap, String outputDirPath){
        Map<String, String> contentMap = new HashMap<>();
        for(Map.Entry<String, JavaFile> entry : javaFileMap.entrySet()){
            contentMap.put(entry.getKey(), entry.getValue().toString());
        }
        // All classes of a batch go to the compiler in one call, so classes whose fields refer to
        // one another are compiled together.
        compiler.Compiler.compile(contentMap, outputDirPath, classLoader);
    }
}
