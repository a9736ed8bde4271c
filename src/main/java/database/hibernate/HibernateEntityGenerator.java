/*
 * Base for generators that turn table schemas into entity classes under an output path, resolving
 * types through the loader given at construction.
 */
package database.hibernate;

import database.model.TableObject;

import java.util.List;

public abstract class HibernateEntityGenerator {

    protected ClassLoader classLoader;

    public HibernateEntityGenerator(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public abstract void generate(TableObject tableObject, String classOutputPath);

    public abstract void generate(List<TableObject> tableObjects, String classOutputPath);

}
