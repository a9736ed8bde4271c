import java.util.List;

import manager.DatabaseManager;
import model.DatabaseObject;
import model.OrderOperation;
import model.Restriction;
import model.TableObject;

/**
 * A caller of the library: it describes a table, stores rows, reads them back with a restriction
 * and an order, updates one row and deletes another.
 */
public class Example {
    public static void main(String[] args) {
        TableObject table = TableObject.initMethod("Fruit");
        table.setSchema("name", "string");
        table.setSchema("price", "int");
        DatabaseManager.createTable(table);
        // Rows stay in inventory.db between runs, so the example starts from an empty table.
        DatabaseManager.deleteAll("Fruit");

        String[] names = {"apple", "banana", "cherry"};
        int[] prices = {30, 10, 20};
        for (int i = 0; i < names.length; i++) {
            DatabaseObject fruit = DatabaseObject.initMethod("Fruit");
            fruit.setID(names[i]);
            fruit.putString("name", names[i]);
            fruit.putInteger("price", prices[i]);
            DatabaseManager.save(fruit);
        }

        List<DatabaseObject> cheap = DatabaseManager.retrieveWithRestrictionInOrder("Fruit",
                List.of(Restriction.lessThan("price", 25)), List.of(OrderOperation.ascending("price")));
        print("Cheaper than 25, by price:", cheap);

        DatabaseObject banana = DatabaseManager.retrieve("Fruit", "banana");
        banana.putInteger("price", 15);
        DatabaseManager.update(banana);
        DatabaseManager.delete("Fruit", "cherry");

        print("All, by name:", DatabaseManager.retrieveAllInOrder("Fruit", List.of(OrderOperation.ascending("name"))));
    }

    private static void print(String title, List<DatabaseObject> rows) {
        System.out.println(title);
        for (DatabaseObject row : rows) {
            System.out.println("  " + row.get("name") + " " + row.get("price"));
        }
    }
}
