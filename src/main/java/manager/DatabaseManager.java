package manager;

import database.DatabaseManagerCreator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.DatabaseObject;
import model.OrderOperation;
import model.Restriction;
import model.TableObject;

/**
 * A class that provides different functions for database management with customization
 *
 * @see DatabaseManagerCreator
 * @see database.DatabaseManager
 *
 */
public class DatabaseManager {

    /**
     * The database.DatabaseManager field within this class
     *
     * @see database.DatabaseManager
     */
    private static database.DatabaseManager manager;

    static {
        // All callers share this one static manager. It stays SQLite until createDatabase replaces
        // it.
        manager = DatabaseManagerCreator.create("SQLite");
    }

    /**
     * Private constructor; this class only offers static methods
     */
    private DatabaseManager() {
    }

    /**
     * This function inside the DatabaseManager class switches to a new database of the given type
     *
     * @param dbType
     *          the type of database to create
     *
     * @exception UnsupportedOperationException
     *          if the type is not supported
     */
    public static void createDatabase(String dbType) {
        // The manager is replaced only on success, so an unsupported type leaves the previous
        // database in use.
        database.DatabaseManager newManager = DatabaseManagerCreator.create(dbType);
        if (newManager != null) {
            manager = newManager;
            System.out.println("Create successfully.");
        } else {
            throw new UnsupportedOperationException(String.format("Type '%s' is not supported.", dbType));
        }
    }

    /**
     * This function inside the DatabaseManager creates a table in the current database
     *
     * @param table
     *          the table to create
     */
    public static void createTable(TableObject table) {
        // The name is printed only after createTable returns, so an exception skips the message.
        manager.createTable(table.getTableObject());
        System.out.println("Create table: " + table.getTableObject().getTableName());
    }

    /**
     * A function that creates every table of the list in the current database
     *
     * @param tables
     *          the tables to create
     */
    public static void createTables(List<database.model.TableObject> tables) {
        // Tables are created in list order. An exception stops the loop, and later tables are not
        // attempted.
        for (database.model.TableObject table : tables) {
            // Each entry is wrapped here only so that createTable can unwrap it again and log its
            // name.
            createTable(TableObject.toTableObject(table));
        }
    }

    /**
     * A function that saves an object in the current database
     *
     * @param databaseObject
     *          the object to save
     */
    public static void save(DatabaseObject databaseObject) {
        // The manager works on the underlying object, not on the wrapper.
        manager.save(databaseObject.getDatabaseObject());
        System.out.println("Saved");
    }

    /**
     * A function that updates an object in the current database
     *
     * @param databaseObject
     *          the object to update
     */
    public static void update(DatabaseObject databaseObject) {
        manager.update(databaseObject.getDatabaseObject());
        System.out.println("Updated");
    }

    /**
     * A function that retrieves an object by its ID
     *
     * @param tableName
     *          name of the table you want to retrieve
     *
     * @param id
     *          the primary ID of the object
     *
     *
     * @return the retrieved object wrapped in a DatabaseObject
     */
    public static DatabaseObject retrieve(String tableName, Serializable id) {
        // The result is wrapped without a null check, so a null from the manager yields a wrapper
        // around null instead of null.
        return DatabaseObject.toDatabaseObject(manager.retrieve(tableName, id));
    }

    /**
     * A function that retrieves all objects of a table
     *
     * @param tableName
     *          name of the table you want to retrieve
     *
     *
     * @return the retrieved objects
     */
    public static List<DatabaseObject> retrieveAll(String tableName) {
        List<database.model.DatabaseObject> results = manager.retrieve(tableName);
        return transformDatabaseObjects(results);
    }

    /**
     * A function that retrieves all objects of a table in the given order
     *
     * @param tableName
     *          name of the table you want to retrieve
     *
     * @param orderOperation
     *          the order operations to apply
     *
     *
     * @return the retrieved objects
     */
    public static List<DatabaseObject> retrieveAllInOrder(String tableName, List<OrderOperation> orderOperation) {
        // The order operations keep their list order when they are unwrapped.
        List<database.model.DatabaseObject> results = manager.retrieveInOrder(tableName, unwrapOrderOperations(orderOperation));
        return transformDatabaseObjects(results);
    }

    /**
     * A function that retrieves the objects of a table matching the restrictions
     *
     * @param tableName
     *          name of the table you want to retrieve
     *
     * @param restriction
     *          the restrictions to apply
     *
     *
     * @return the retrieved objects
     */
    public static List<DatabaseObject> retrieveWithRestriction(String tableName, List<Restriction> restriction) {
        // A null restriction list throws NullPointerException in unwrapRestrictions before any
        // query runs.
        List<database.model.DatabaseObject> results = manager.retrieve(tableName, unwrapRestrictions(restriction));
        return transformDatabaseObjects(results);
    }

    /**
     * A function that retrieves the objects of a table matching the restrictions in the given order
     *
     * @param tableName
     *          name of the table you want to retrieve
     *
     * @param restriction
     *          the restrictions to apply
     *
     * @param orderOperation
     *          the order operations to apply
     *
     *
     * @return the retrieved objects
     */
    public static List<DatabaseObject> retrieveWithRestrictionInOrder(String tableName, List<Restriction> restriction, List<OrderOperation> orderOperation) {
        // Restrictions and order operations are unwrapped separately, and each list keeps its
        // order.
        List<database.model.DatabaseObject> results = manager.retrieveInOrder(tableName, unwrapRestrictions(restriction), unwrapOrderOperations(orderOperation));
        return transformDatabaseObjects(results);
    }

    /**
     * A function that deletes an object by its ID
     *
     * @param tableName
     *          name of the table you want to delete from
     *
     * @param id
     *          the primary ID of the object
     */
    public static void delete(String tableName, Serializable id) {
        // The message is printed only after delete returns.
        manager.delete(tableName, id);
        System.out.println("Deleted with ID: " + id);
    }

    /**
     * A function that deletes all objects of a table
     *
     * @param tableName
     *          name of the table you want to delete entirely
     */
    public static void deleteAll(String tableName) {
        // This uses the one-argument delete, which takes neither an id nor a restriction.
        manager.delete(tableName);
        System.out.println("Delete Table: " + tableName);
    }

    /**
     * A function that deletes the objects of a table matching the restrictions
     *
     * @param tableName
     *          name of the table you want to delete from
     *
     * @param restriction
     *          the restrictions to apply
     */
    public static void deleteWithRestriction(String tableName, List<Restriction> restriction) {
        // Restrictions are unwrapped first, and an empty list is passed on empty.
        manager.delete(tableName, unwrapRestrictions(restriction));
        System.out.println(String.format("Delete Table '%s' with  restriction", tableName));
    }

    /**
     * A function that wraps each database object in a DatabaseObject
     *
     * @param results
     *          the objects to wrap
     *
     *
     * @return the wrapped objects
     */
    private static List<DatabaseObject> transformDatabaseObjects(List<database.model.DatabaseObject> results) {
        // This builds a new list with the same size and order, and the input list is left
        // unchanged.
        List<DatabaseObject> databaseObjects = new ArrayList<>();
        for (database.model.DatabaseObject result : results) {
            databaseObjects.add(DatabaseObject.toDatabaseObject(result));
        }
        return databaseObjects;
    }

    /**
     * A function that unwraps each Restriction into its underlying restriction
     *
     * @param wrappers
     *          the restrictions to unwrap
     *
     *
     * @return the unwrapped restrictions
     */
    private static List<database.model.restriction_component.Restriction> unwrapRestrictions(List<Restriction> wrappers) {
        // Element order is kept. A null element throws NullPointerException.
        List<database.model.restriction_component.Restriction> restrictions = new ArrayList<>();
        for (Restriction wrapper : wrappers) {
            restrictions.add(wrapper.getRestriction());
        }
        return restrictions;
    }

    /**
     * A function that unwraps each OrderOperation into its underlying order operation
     *
     * @param wrappers
     *          the order operations to unwrap
     *
     *
     * @return the unwrapped order operations
     */
    private static List<database.model.order.OrderOperation> unwrapOrderOperations(List<OrderOperation> wrappers) {
        // Order operations are unwrapped the same way, and their order is kept.
        List<database.model.order.OrderOperation> orderOperations = new ArrayList<>();
        for (OrderOperation wrapper : wrappers) {
            orderOperations.add(wrapper.getOrderOperation());
        }
        return orderOperations;
    }
}
