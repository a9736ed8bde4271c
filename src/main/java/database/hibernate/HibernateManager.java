/*
 * Implements the storage interface with Hibernate over entity classes generated at run time. Table
 * schemas are compiled into classes under the POJO output directory, and a URLClassLoader over
 * that directory loads them. registeredPOJOClassMap keys each class by its simple name, which the
 * queries use as the table name, and a SessionFactory is built over all registered classes. Each
 * table change recreates the loader, re-registers every class found on disk and replaces the
 * factory, in that order. Row operations convert between DatabaseObject maps and entity instances
 * by reflection, each in its own short-lived session.
 */
package database.hibernate;

import database.Constant;
import database.DatabaseManager;
import database.model.DatabaseObject;
import database.model.TableObject;
import database.model.order.OrderOperation;
import database.model.restriction_component.Restriction;
import database.util.IOUtil;
import database.util.ReflectionUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.query.Query;

public class HibernateManager implements DatabaseManager {

    /**
     * Replaced on each table change; every method reads it at call time, so sessions opened later
     * see the newest mappings.
     */
    private SessionFactory factory;

    /**
     * Parent for each new class loader; when null, createClassLoader falls back to this class's
     * own loader.
     */
    private ClassLoader parentClassLoader = null;
    /**
     * Loader over the POJO output directory. Each rebuild yields new Class objects, distinct from
     * those loaded by the previous loader.
     */
    private ClassLoader classLoader;

    private String configResourcePath;
    /**
     * Applied after the config resource, so these entries override same-named settings from it.
     */
    private Map<String, String> extendedConfigSettings;

    /**
     * Keyed by simple class name; this class only adds or replaces entries and never removes them.
     */
    private Map<String, Class> registeredPOJOClassMap = new HashMap<>();

    /**
     * Classes already compiled into the output directory are registered before the first factory
     * is built, so their tables are usable at once.
     */
    public HibernateManager(String configResourcePath, Map<String, String> extendedConfigSettings, ClassLoader classLoader) {
        this.configResourcePath = configResourcePath;
        this.extendedConfigSettings = extendedConfigSettings;

        parentClassLoader = classLoader;
        createClassLoader();
        registerClasses();

        createSessionFactory();
    }

    /**
     * Same steps as the constructor above, with the loader's parent left to the fallback.
     */
    public HibernateManager(String configResourcePath, Map<String, String> extendedConfigSettings) {
        this.configResourcePath = configResourcePath;
        this.extendedConfigSettings = extendedConfigSettings;

        createClassLoader();
        registerClasses();

        createSessionFactory();
    }

    @Override
    public void createTable(TableObject tableObject) {
        // The generator gets the current loader, before it is replaced below.
        HibernatePOJOGenerator generator = new HibernatePOJOGenerator(classLoader);
        generator.generate(tableObject, Constant.POJO_CLASS_OUTPUT_PATH);

        // A loader returns the class it already loaded for a name, so a fresh loader is needed to
        // pick up newly written or regenerated class files.
        createClassLoader();
        // The tables registered earlier are loaded again through the new loader, so that the
        // rebuilt SessionFactory maps the same classes that the queries use.
        registerClasses();

        String tableName = tableObject.getTableName();
        // For example, table "Item" is loaded as selab.service.database.pojo.Item.
        Class klass = loadClass(String.format("%s.%s", Constant.POJO_PACKAGE_NAME, tableName));
        // If no class was produced, the table is not registered and the factory is rebuilt over
        // the earlier tables alone.
        if (klass != null) {
            registeredPOJOClassMap.put(klass.getSimpleName(), klass);
        }

        createSessionFactory();
    }

    @Override
    public void createTables(List<TableObject> tableObjects) {
        // All classes are generated in one call, and the loader and factory are then rebuilt once
        // for the whole list rather than per table.
        HibernatePOJOGenerator generator = new HibernatePOJOGenerator(classLoader);
        generator.generate(tableObjects, Constant.POJO_CLASS_OUTPUT_PATH);

        createClassLoader();
        registerClasses();

        for (TableObject tableObject : tableObjects) {
            String tableName = tableObject.getTableName();
            Class klass = loadClass(String.format("%s.%s", Constant.POJO_PACKAGE_NAME, tableName));
            if (klass != null) {
                registeredPOJOClassMap.put(klass.getSimpleName(), klass);
            }
        }

        createSessionFactory();
    }

    @Override
    public TableObject getTable(String tableName) {
        // Only registered tables are parsed back into a schema; an unknown name gives null.
        if (registeredPOJOClassMap.containsKey(tableName)) {
            HibernatePOJOParser parser = new HibernatePOJOParser();
            Class klass = registeredPOJOClassMap.get(tableName);
            return parser.parse(klass);
        }

        return null;
    }

    @Override
    public void save(DatabaseObject object) {
        Map<String, Object> objectMap = getObjectMap(object);

        String tableName = object.getTableName();
        String pojoClassName = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, tableName);
        Class klass = loadClass(pojoClassName);

        if (klass == null) {
            // Saving into a table with no generated class first creates that table from this row's
            // own keys and value types.
            createTable(createTableObject(tableName, objectMap));
            // Loaded through the loader that createTable just built; if still no class exists, the
            // method returns without saving.
            klass = loadClass(pojoClassName);
            if (klass == null) {
                return;
            }
        }

        // Commits on success. Any runtime failure rolls back and is rethrown, and the session is
        // closed either way; the other write methods follow the same pattern.
        Session session = factory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // Map keys with no matching field are skipped, so extra keys in the row do not stop
            // the save.
            Object pojoObject = createPOJOInstance(klass, objectMap);
            session.save(pojoObject);

            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public void update(DatabaseObject object) {
        // setOriginalID is called before the contents are read, so whatever it changes is already
        // in the map used for the merge.
        Map<String, Object> objectMap = getOriginalObjectMap(object);

        String tableName = object.getTableName();
        String pojoClassName = String.format("%s.%s", Constant.POJO_PACKAGE_NAME, tableName);
        // Unlike save, an unknown table is not created here.
        Class klass = loadClass(pojoClassName);

        Session session = factory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            Object pojoObject = createPOJOInstance(klass, objectMap);
            // merge copies the instance's state onto the persisted row with the same id, inserting
            // it when no such row exists.
            session.merge(pojoObject);

            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public DatabaseObject retrieve(String tableName, Serializable id) {
        // A missing id yields null: session.get returns null and createDatabaseObject passes null
        // through.
        return createDatabaseObject(hibernateRetrieve(tableName, id));
    }

    @Override
    public List<DatabaseObject> retrieve(String tableName) {
        List<Object> results = hibernateRetrieve(tableName);

        List<DatabaseObject> resultObjects = new ArrayList<>();
        for (Object instance : results) {
            resultObjects.add(createDatabaseObject(instance));
        }

        return resultObjects;
    }

    @Override
    public List<DatabaseObject> retrieveInOrder(String tableName, List<OrderOperation> orderOperations) {
        Session session = factory.openSession();
        List<Object> results;
        try {
            // Taken from the registry rather than loaded by name, so only registered tables can be
            // queried.
            Class klass = registeredPOJOClassMap.get(tableName);
            CriteriaBuilder builder = factory.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery();
            Root root = criteriaQuery.from(klass);
            criteriaQuery.select(root);

            List<Order> orders = new ArrayList<>();
            for (OrderOperation orderOperation : orderOperations) {
                orders.add(orderOperation.operate(root, builder));
            }
            // Orders apply in list order, so the first operation is the primary sort key.
            criteriaQuery.orderBy(orders);

            // Results are read before the session closes; conversion to DatabaseObject happens
            // afterwards on detached instances.
            results = session.createQuery(criteriaQuery).getResultList();
        } finally {
            session.close();
        }

        List<DatabaseObject> resultObjects = new ArrayList<>();
        for (Object instance : results) {
            resultObjects.add(createDatabaseObject(instance));
        }

        return resultObjects;
    }

    @Override
    public List<DatabaseObject> retrieve(String tableName, List<Restriction> restrictions) {
        List<Object> results = hibernateRetrieve(tableName, restrictions);

        List<DatabaseObject> resultObjects = new ArrayList<>();
        for (Object instance : results) {
            resultObjects.add(createDatabaseObject(instance));
        }

        return resultObjects;
    }

    @Override
    public List<DatabaseObject> retrieveInOrder(String tableName, List<Restriction> restrictions,
                                                List<OrderOperation> orderOperations) {
        Session session = factory.openSession();
        List<Object> results;
        try {
            Class klass = registeredPOJOClassMap.get(tableName);
            CriteriaBuilder builder = factory.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery();
            Root root = criteriaQuery.from(klass);
            criteriaQuery.select(root);

            // One predicate per restriction. where() joins several predicates with AND, and an
            // empty array leaves the query unfiltered.
            Predicate[] predicates = new Predicate[restrictions.size()];

            for (int i = 0; i < restrictions.size(); i++) {
                Restriction restriction = restrictions.get(i);
                predicates[i] = restriction.operate(root, builder);
            }

            criteriaQuery.where(predicates);

            List<Order> orders = new ArrayList<>();
            for (OrderOperation orderOperation : orderOperations) {
                orders.add(orderOperation.operate(root, builder));
            }
            criteriaQuery.orderBy(orders);

            Query query = session.createQuery(criteriaQuery);
            // setParameters needs the created Query, so it runs after createQuery, once per
            // restriction in list order.
            for (Restriction restriction : restrictions) {
                restriction.setParameters(query);
            }

            results = query.getResultList();
        } finally {
            session.close();
        }

        List<DatabaseObject> resultObjects = new ArrayList<>();
        for (Object instance : results) {
            resultObjects.add(createDatabaseObject(instance));
        }

        return resultObjects;
    }

    @Override
    public void delete(String tableName, Serializable id) {
        // The entity is loaded in one session and deleted in a second; an id with no row does
        // nothing.
        Object object = hibernateRetrieve(tableName, id);
        if (object != null) {
            hibernateDelete(object);
        }
    }

    @Override
    public void delete(String tableName) {
        Session session = factory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // Bulk HQL delete by entity name, e.g. "delete from Item". It removes the rows without
            // loading them.
            String queryCommand = String.format("delete from %s", tableName);
            session.createQuery(queryCommand).executeUpdate();
            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    @Override
    public void delete(String tableName, List<Restriction> restrictions) {
        // Each matching entity is deleted in its own session and transaction, so a failure partway
        // leaves earlier deletions committed.
        List<Object> objects = hibernateRetrieve(tableName, restrictions);
        for (Object object : objects) {
            hibernateDelete(object);
        }
    }

    private Object hibernateRetrieve(String tableName, Serializable id) {
        Session session = factory.openSession();
        Class klass = registeredPOJOClassMap.get(tableName);
        Transaction transaction = session.beginTransaction();
        Object object;
        try {
            // session.get returns null when no row has this id.
            object = session.get(klass, id);
            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }

        return object;
    }

    private List<Object> hibernateRetrieve(String tableName) {
        Session session = factory.openSession();
        List<Object> results;
        try {
            Class klass = registeredPOJOClassMap.get(tableName);
            CriteriaBuilder builder = factory.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery();
            Root root = criteriaQuery.from(klass);
            criteriaQuery.select(root);

            results = session.createQuery(criteriaQuery).getResultList();
        } finally {
            session.close();
        }

        return results;
    }

    private List<Object> hibernateRetrieve(String tableName, List<Restriction> restrictions) {
        Session session = factory.openSession();
        List<Object> results;
        try {
            Class klass = registeredPOJOClassMap.get(tableName);
            CriteriaBuilder builder = factory.getCriteriaBuilder();
            CriteriaQuery criteriaQuery = builder.createQuery();
            Root root = criteriaQuery.from(klass);
            criteriaQuery.select(root);

            Predicate[] predicates = new Predicate[restrictions.size()];

            for (int i = 0; i < restrictions.size(); i++) {
                Restriction restriction = restrictions.get(i);
                predicates[i] = restriction.operate(root, builder);
            }

            criteriaQuery.where(predicates);

            Query query = session.createQuery(criteriaQuery);
            for (Restriction restriction : restrictions) {
                restriction.setParameters(query);
            }

            results = query.getResultList();
        } finally {
            session.close();
        }

        return results;
    }

    private void hibernateDelete(Object object) {
        Session session = factory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // The instance comes from an already closed session; Session.delete accepts such a
            // detached instance and removes the row with its id.
            session.delete(object);
            transaction.commit();
        } catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    private Map<String, Object> getObjectMap(DatabaseObject object) {
        return (Map) object.getContents();
    }

    private Map<String, Object> getOriginalObjectMap(DatabaseObject object) {
        object.setOriginalID();
        return (Map) object.getContents();
    }

    private TableObject createTableObject(String tableName, Map<String, Object> objectMap) {
        TableObject tableObject = TableObject.newInstance(tableName);

        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            // Each column's type is the simple class name of its value, e.g. the value 5 gives
            // "Integer" and "abc" gives "String".
            tableObject.setSchema(entry.getKey(), entry.getValue().getClass().getSimpleName());
        }

        return tableObject;
    }

    private Class loadClass(String className) {
        try {
            // A missing class becomes null, which callers read as "no generated class for this
            // table yet".
            return classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Object createPOJOInstance(Class klass, Map<String, Object> objectMap) {
        try {
            // Needs an accessible no-argument constructor; instantiation or access failures are
            // printed and the method returns null.
            Object object = klass.newInstance();

            for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
                try {
                    ReflectionUtil.setInstanceValue(object, entry.getKey(), entry.getValue());
                } catch (NoSuchFieldException ignored) {
                }
            }

            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    private DatabaseObject createDatabaseObject(Object instance) {
        // A null instance passes through as null.
        if (instance == null) {
            return null;
        }

        // Instances that already are DatabaseObjects are returned unchanged.
        if (instance instanceof DatabaseObject) {
            return (DatabaseObject) instance;
        }

        Map<String, Field> fieldMap = ReflectionUtil.getAllFields(instance.getClass());

        // The table name is the entity's simple class name, which matches its registry key.
        DatabaseObject databaseObject = DatabaseObject.newInstance(instance.getClass().getSimpleName());
        for (String key : fieldMap.keySet()) {
            try {
                // Fields whose value cannot be read are left out instead of failing the whole
                // conversion.
                databaseObject.put(key, ReflectionUtil.getInstanceValue(instance, key));
            } catch (Exception ignored) {
            }
        }

        return databaseObject;
    }

    private void createClassLoader() {
        createClassLoader(parentClassLoader);
    }

    private void createClassLoader(ClassLoader parent) {
        File file = new File(Constant.POJO_CLASS_OUTPUT_PATH);
        // The directory must exist before toURI below: File.toURI adds a trailing slash only for
        // an existing directory, and URLClassLoader treats only URLs ending in a slash as
        // directories.
        file.mkdir();

        URL[] urls = null;
        try {
            urls = new URL[]{
                    new File(Constant.POJO_CLASS_OUTPUT_PATH).toURI().toURL()
            };
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Parent order: the explicit parent, else this class's loader, else the default parent of
        // URLClassLoader.newInstance.
        if (parent == null) {
            if (getClass().getClassLoader() != null) {
                classLoader = URLClassLoader.newInstance(urls, getClass().getClassLoader());
            } else {
                classLoader = URLClassLoader.newInstance(urls);
            }
        } else {
            classLoader = URLClassLoader.newInstance(urls, parent);
        }
    }

    /**
     * Copies each map entry onto the matching field of an existing instance, skipping keys that
     * have no field or an inaccessible one.
     */
    private void updatePOJO(Object instance, Map<String, Object> objectMap) {
        for (Map.Entry<String, Object> entry : objectMap.entrySet()) {
            try {
                ReflectionUtil.setInstanceValue(instance, entry.getKey(), entry.getValue());
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
    }

    private void registerClasses() {
        // Every .class file under the output directory is registered, including files left from
        // earlier runs.
        List<String> paths = IOUtil.traversePath(Constant.POJO_CLASS_OUTPUT_PATH, ".class");
        File base = new File(Constant.POJO_CLASS_OUTPUT_PATH);
        for (String path : paths) {
            // E.g. "./pojo/selab/service/database/pojo/Item.class" gives
            // "selab/service/database/pojo/Item.class", then "selab.service.database.pojo.Item".
            String relative = base.toURI().relativize(new File(path).toURI()).getPath();
            // turn the relative file path into a class name without the ".class" suffix
            String classname = relative.replace("/", ".").substring(0, relative.length() - 6);
            Class klass = loadClass(classname);
            // Files that fail to load are skipped.
            if (klass != null) {
                registeredPOJOClassMap.put(klass.getSimpleName(), klass);
            }
        }
    }

    private void createSessionFactory() {
        BootstrapServiceRegistryBuilder bootstrapServiceRegistryBuilder = new BootstrapServiceRegistryBuilder();
        // Hibernate resolves entity classes through this loader, so createClassLoader must run
        // before this method.
        bootstrapServiceRegistryBuilder.applyClassLoader(classLoader);

        StandardServiceRegistryBuilder standardServiceRegistryBuilder =
                new StandardServiceRegistryBuilder(bootstrapServiceRegistryBuilder.build());

        if (configResourcePath != null) {
            // The config resource is read first; the extra settings then override it key by key.
            standardServiceRegistryBuilder.configure(configResourcePath);
        }

        for (Map.Entry<String, String> entry : extendedConfigSettings.entrySet()) {
            standardServiceRegistryBuilder.applySetting(entry.getKey(), entry.getValue());
        }

        MetadataSources sources = new MetadataSources(standardServiceRegistryBuilder.build());
        // Every registered class becomes a mapped entity; a table missing from the registry is
        // unknown to the new factory.
        for (Class klass : registeredPOJOClassMap.values()) {
            sources.addAnnotatedClass(klass);
        }

        // Metadata is built before the old factory is closed, so a mapping error thrown here
        // leaves the old factory in place.
        Metadata metadata = sources.buildMetadata();
        // The factory it replaces is closed first, and its connection pool with it.
        if (factory != null) {
            factory.close();
        }
        factory = metadata.buildSessionFactory();
    }
}
