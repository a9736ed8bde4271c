package database.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * ReflectionUtil helps process the fields within a POJO class instance
 *
 * @see java.lang.reflect.Field
 */
public class ReflectionUtil {

    public static Object getInstanceValue(Object classInstance, String fieldName)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        // getDeclaredField searches only the runtime class, so an inherited field throws
        // NoSuchFieldException.
        Field field = classInstance.getClass().getDeclaredField(fieldName);

        // This is required for private fields; without it, get throws IllegalAccessException.
        field.setAccessible(true);

        return field.get(classInstance);
    }


    public static void setInstanceValue(Object classInstance, String fieldName, Object newValue)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        Field field = classInstance.getClass().getDeclaredField(fieldName);

        setInstanceValue(classInstance, field, newValue);
    }


    public static void setInstanceValue(Object classInstance, Field field, Object newValue)
            throws SecurityException, IllegalArgumentException,
            IllegalAccessException {

        // This is required for private fields; without it, set throws IllegalAccessException.
        field.setAccessible(true);

        field.set(classInstance, newValue);
    }


    /**
     * Collects the declared fields of the class and all its superclasses.
     * A field whose name is already taken by a subclass field is keyed by its
     * qualified name (declaring class name plus field name).
     */
    public static Map<String, Field> getAllFields(Class klass) {

        Map<String, Field> fieldMap = new HashMap<>();

        // The walk goes from the class up to Object, so subclass fields claim the plain name
        // first.
        for (Class currentClass = klass; currentClass != null;
             currentClass = currentClass.getSuperclass()) {

            for (Field field : currentClass.getDeclaredFields()) {

                String fieldName = field.getName();
                // If B extends A and both declare id, "id" maps to B's field and "pkg.A.id" to
                // A's. Static fields are included too.
                if (fieldMap.containsKey(field.getName())) {
                    fieldName = String.format("%s.%s", currentClass.getCanonicalName(), fieldName);
                    fieldName = fieldName.replace("$", ".");
                }

                fieldMap.put(fieldName, field);
            }
        }

        return fieldMap;
    }
}
