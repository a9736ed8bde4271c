/*
 * Declares the storage operations the rest of the program calls: defining tables from TableObject
 * schemas, reading a table's schema back, and saving, updating, fetching and deleting
 * DatabaseObject rows by table name. Fetch and delete come in three forms: by id, over a whole
 * table, or filtered by a Restriction list. Fetches can also be sorted by an OrderOperation list.
 */
package database;

import database.model.DatabaseObject;
import database.model.TableObject;
import database.model.order.OrderOperation;
import database.model.restriction_component.Restriction;

import java.io.Serializable;
import java.util.List;

public interface DatabaseManager {

    void createTable(TableObject tableObject);

    void createTables(List<TableObject> tableObjects);

    TableObject getTable(String tableName);

    void save(DatabaseObject object);

    void update(DatabaseObject object);

    DatabaseObject retrieve(String tableName, Serializable id);

    List<DatabaseObject> retrieve(String tableName);

    List<DatabaseObject> retrieveInOrder(String tableName, List<OrderOperation> orderOperations);

    List<DatabaseObject> retrieve(String tableName, List<Restriction> restrictions);

    List<DatabaseObject> retrieveInOrder(String tableName, List<Restriction> restrictions,
                                         List<OrderOperation> orderOperations);

    void delete(String tableName, Serializable id);

    void delete(String tableName);

    void delete(String tableName, List<Restriction> restrictions);
}
