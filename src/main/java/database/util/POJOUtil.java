package database.util;

import com.squareup.javapoet.ClassName;

/**
 * POJOUtil helps to process the POJO class
 */
public class POJOUtil {

    /**
     * Splits a fully qualified class name into its package and simple name.
     *
     * @param fullClassName the fully qualified class name
     * @return the JavaPoet class name
     */
    public static ClassName getClassName(String fullClassName) {
        // "a.b.Foo" gives package "a.b" and name "Foo". A name without a dot makes substring(0,
        // -1) throw.
        int index = fullClassName.lastIndexOf(".");
        String packageName = fullClassName.substring(0, index);
        String className = fullClassName.substring(index + 1);
        return ClassName.get(packageName, className);
    }
}
