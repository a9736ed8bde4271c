/*
 * Drives the static DatabaseManager facade against the real SQLite file and the classes compiled
 * under ./pojo, deleting both before and after the class. The file and classes are shared by every
 * test, so each test uses table names of its own, which lets the tests run in any order. Most
 * tests build the four-row fruit table with createFruits, call one facade method, and compare
 * prices as a list where order matters or as a sorted set where it does not. Other helpers read
 * sqlite_master and /proc/self/fd directly to check effects the facade does not return.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import database.Constant;
import database.TestFiles;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model.DatabaseObject;
import model.OrderOperation;
import model.Restriction;
import model.TableObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1-J14 through the static facade, on the real SQLite file and the generated classes. Each test
 * works on a table of its own.
 */
public class DatabaseManagerTest {

    /**
     * Starts without leftover classes or tables whose names could clash with the ones made here.
     */
    @BeforeClass
    public static void cleanBefore() throws Exception {
        TestFiles.clean();
    }

    @AfterClass
    public static void cleanAfter() throws Exception {
        TestFiles.clean();
    }

    /**
     * Creates the table and saves four rows: ids "1" to "4", names pear, apple, pear, apple and
     * prices 20, 10, 30, 40.
     */
    private static void createFruits(String tableName) {
        // Price is an int column, so rows read back give Integer values that equal the int
        // literals in the assertions.
        TableObject table = TableObject.initMethod(tableName);
        table.setSchema("name", "string");
        table.setSchema("price", "int");
        DatabaseManager.createTable(table);

        String[] names = {"pear", "apple", "pear", "apple"};
        int[] prices = {20, 10, 30, 40};
        for (int i = 0; i < names.length; i++) {
            DatabaseObject row = DatabaseObject.initMethod(tableName);
            // The ids are set explicitly as strings "1" to "4", so tests can retrieve, update and
            // delete by a known id.
            row.setID(String.valueOf(i + 1));
            row.putString("name", names[i]);
            row.putInteger("price", prices[i]);
            DatabaseManager.save(row);
        }
    }

    /**
     * Keeps the row order, for the tests that check sorting.
     */
    private static List<Object> prices(List<DatabaseObject> rows) {
        List<Object> prices = new ArrayList<>();
        for (DatabaseObject row : rows) {
            prices.add(row.get("price"));
        }
        return prices;
    }

    private static Set<Object> priceSet(List<DatabaseObject> rows) {
        // A TreeSet sorts the prices and drops duplicates. This is fine here because the four
        // prices are distinct, and Set.equals lets it match Set.of.
        return new TreeSet<>(prices(rows));
    }

    private static boolean sqlTableExists(String tableName) throws Exception {
        // A separate JDBC connection bypasses the facade and shows what the file really holds; the
        // table name is bound as a parameter.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + Constant.DATABASE_NAME);
             PreparedStatement statement = connection.prepareStatement(
                     "select name from sqlite_master where type = 'table' and name = ?")) {
            statement.setString(1, tableName);
            try (ResultSet resultSet = statement.executeQuery()) {
                // A first result row exists only when sqlite_master lists a table of that name.
                return resultSet.next();
            }
        }
    }

    /**
     * The files that this process holds open on inventory.db, as /proc/self/fd shows them.
     */
    private static long openDatabaseFiles() throws Exception {
        // Canonical paths resolve the /proc/self/fd links, so each descriptor open on the database
        // compares equal to it; this relies on a /proc file system.
        File database = new File(Constant.DATABASE_NAME).getCanonicalFile();
        long count = 0;
        for (File file : new File("/proc/self/fd").listFiles()) {
            if (file.getCanonicalFile().equals(database)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the step once more than Hibernate's built-in pool holds connections (20), expecting
     * each run to be refused.
     */
    private static void refuseBeyondThePool(Runnable step) {
        // From 0 to 20 is 21 runs, one more than the pool. For all of them to end in
        // IllegalArgumentException, the refused runs must not keep connections out of the pool.
        for (int i = 0; i <= 20; i++) {
            try {
                step.run();
                // fail throws AssertionError, which the catch below does not take, so a step that
                // succeeds fails the test.
                fail("the step was taken");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static boolean classFileExists(String tableName) {
        // The path is the output folder, then the package with dots turned into slashes, then the
        // table name and ".class".
        return new File(Constant.POJO_CLASS_OUTPUT_PATH,
                Constant.POJO_PACKAGE_NAME.replace('.', '/') + "/" + tableName + ".class").isFile();
    }

    @Test
    public void describeTableWithTypeAliasesAndRefuseIllegalNames() {
        TableObject table = TableObject.initMethod("Described");
        // The int id is expected under "Table ID" as java.lang.Integer, and the aliases string,
        // double, boolean and date map to their java types.
        table.setIDSchema("int");
        table.setSchema("name", "string");
        table.setSchema("weight", "double");
        table.setSchema("fresh", "boolean");
        table.setSchema("made", "date");

        // Only the start of each type name is matched, so whatever follows it in the schema text
        // does not matter.
        String schema = table.printSchema();
        assertTrue(schema, schema.contains("\"Table ID\": \"java.lang.Integer"));
        assertTrue(schema, schema.contains("\"name\": \"java.lang.String"));
        assertTrue(schema, schema.contains("\"weight\": \"java.lang.Double"));
        assertTrue(schema, schema.contains("\"fresh\": \"java.lang.Boolean"));
        assertTrue(schema, schema.contains("\"made\": \"java.util.Date"));

        // Each illegal name (empty, leading digit, hyphen, trailing underscore) makes initMethod
        // return null instead of throwing.
        for (String illegal : new String[]{"", "1abc", "a-b", "a_"}) {
            assertNull(illegal, TableObject.initMethod(illegal));
        }
    }

    @Test
    public void createTableCompilesTheClassAndMakesTheSqlTable() throws Exception {
        TableObject table = TableObject.initMethod("Created");
        table.setSchema("name", "string");
        DatabaseManager.createTable(table);

        // One createTable call must leave both a compiled class and a SQL table.
        assertTrue(classFileExists("Created"));
        assertTrue(sqlTableExists("Created"));

        // Each new table rebuilds the session factory; the one it replaces lets its files go.
        long openFiles = openDatabaseFiles();
        for (String name : new String[]{"CreatedLater", "CreatedLast"}) {
            TableObject later = TableObject.initMethod(name);
            later.setSchema("name", "string");
            DatabaseManager.createTable(later);
        }
        // The count after creating two more tables must equal the count before them, so each
        // rebuild leaves no extra handles on the file.
        assertEquals(openFiles, openDatabaseFiles());
    }

    @Test
    public void createTablesMakesEveryTable() throws Exception {
        // createTables takes database.model.TableObject, not the model.TableObject used elsewhere,
        // so these are built with newInstance.
        List<database.model.TableObject> tables = new ArrayList<>();
        for (String name : new String[]{"FirstOfMany", "SecondOfMany"}) {
            database.model.TableObject table = database.model.TableObject.newInstance(name);
            table.setSchema("name", "string");
            tables.add(table);
        }
        DatabaseManager.createTables(tables);

        for (String name : new String[]{"FirstOfMany", "SecondOfMany"}) {
            assertTrue(name, classFileExists(name));
            assertTrue(name, sqlTableExists(name));
        }
    }

    @Test
    public void saveStoresEveryTypeAndCreatesAMissingTable() {
        // Rows s1 and s2 get count 1 and 2, weight 1.5 and 2.5, fresh true and false, and made
        // 1000 and 2000 ms.
        for (int i = 1; i <= 2; i++) {
            DatabaseObject row = DatabaseObject.initMethod("Saved");
            row.setID("s" + i);
            row.putString("name", "n" + i);
            row.putInteger("count", i);
            row.putDouble("weight", i + 0.5);
            row.putBoolean("fresh", i == 1);
            row.putDate("made", new Date(1000L * i));
            DatabaseManager.save(row);
        }
        // A row whose value does not fit its column is refused, and gives its connection back.
        refuseBeyondThePool(() -> {
            DatabaseObject wrong = DatabaseObject.initMethod("Saved");
            // A string in the int column "count" is the value that does not fit.
            wrong.putString("count", "many");
            DatabaseManager.save(wrong);
        });

        // No createTable call was made, so the class exists only because save created the table.
        assertTrue(classFileExists("Saved"));
        DatabaseObject row = DatabaseManager.retrieve("Saved", "s2");
        assertEquals("n2", row.get("name"));
        // Row s2 traced: count 2, weight 2.5, fresh false (i == 1 was false), made 1000 × 2 ms.
        assertEquals(2, row.get("count"));
        assertEquals(2.5, row.get("weight"));
        assertEquals(false, row.get("fresh"));
        assertEquals(2000L, ((Date) row.get("made")).getTime());
        // Only the two valid rows are stored; none of the 21 refused saves added a row.
        assertEquals(2, DatabaseManager.retrieveAll("Saved").size());
    }

    @Test
    public void retrieveFindsOneRowById() {
        createFruits("FruitById");

        // Id "3" is the second pear, priced 30.
        assertEquals(30, DatabaseManager.retrieve("FruitById", "3").get("price"));
        // A missing id gives a wrapper whose inner object is null, not a null result.
        assertNull(DatabaseManager.retrieve("FruitById", "9").getDatabaseObject());
    }

    @Test
    public void retrieveAllGivesEveryRow() {
        createFruits("FruitAll");

        // All four prices come back.
        assertEquals(Set.of(10, 20, 30, 40), priceSet(DatabaseManager.retrieveAll("FruitAll")));
    }

    @Test
    public void retrieveAllInOrderSortsByTheFirstKeyThenTheNext() {
        createFruits("FruitOrdered");

        List<DatabaseObject> rows = DatabaseManager.retrieveAllInOrder("FruitOrdered",
                List.of(OrderOperation.ascending("name"), OrderOperation.descending("price")));
        // Ascending name puts the apples (10, 40) before the pears (20, 30). Descending price
        // within each name gives 40, 10, then 30, 20.
        assertEquals(List.of(40, 10, 30, 20), prices(rows));
    }

    @Test
    public void retrieveWithRestrictionFiltersRows() {
        createFruits("FruitFiltered");

        // A string value is converted to the int column's type.
        assertEquals(Set.of(30, 40), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.greaterThan("price", "20")))));
        // lessThan is strict, so 20 is left out and only 10 remains.
        assertEquals(Set.of(10), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.lessThan("price", 20)))));
        // Both pears, priced 20 and 30.
        assertEquals(Set.of(20, 30), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.equal("name", "pear")))));
        // between includes both ends, so 20 and 30 match and 10 and 40 do not.
        assertEquals(Set.of(20, 30), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.between("price", 20, 30)))));
        // The apples are priced 10 and 40; only 40 is above 15.
        assertEquals(Set.of(40), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.and(List.of(Restriction.equal("name", "apple"), Restriction.greaterThan("price", 15)))))));
        assertEquals(Set.of(10, 30), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.or(List.of(Restriction.equal("price", 10), Restriction.equal("price", 30)))))));
        // Excluding the pears leaves the apples, 10 and 40.
        assertEquals(Set.of(10, 40), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.not(Restriction.equal("name", "pear"))))));
        // Several restrictions in the list must all match.
        assertEquals(Set.of(30), priceSet(DatabaseManager.retrieveWithRestriction("FruitFiltered",
                List.of(Restriction.equal("name", "pear"), Restriction.greaterThan("price", 20)))));
    }

    @Test
    public void retrieveWithRestrictionInOrderFiltersThenSorts() {
        createFruits("FruitFilteredOrdered");

        List<DatabaseObject> rows = DatabaseManager.retrieveWithRestrictionInOrder("FruitFilteredOrdered",
                List.of(Restriction.greaterThan("price", 15)), List.of(OrderOperation.descending("price")));
        // Above 15 drops only the 10; the remaining 40, 30 and 20 come back in descending order.
        assertEquals(List.of(40, 30, 20), prices(rows));
    }

    @Test
    public void updateChangesOnlyTheRetrievedRow() {
        createFruits("FruitUpdated");

        // Id "2" is the apple priced 10.
        DatabaseObject row = DatabaseManager.retrieve("FruitUpdated", "2");
        row.putInteger("price", 11);
        DatabaseManager.update(row);

        // Row 3 gets a non-numeric price, so every update of it is refused.
        DatabaseObject wrong = DatabaseManager.retrieve("FruitUpdated", "3");
        wrong.putString("price", "dear");
        refuseBeyondThePool(() -> DatabaseManager.update(wrong));

        assertEquals(11, DatabaseManager.retrieve("FruitUpdated", "2").get("price"));
        // Row 2 is now 11, and row 3 still has 30 after the refused updates.
        assertEquals(Set.of(11, 20, 30, 40), priceSet(DatabaseManager.retrieveAll("FruitUpdated")));
    }

    @Test
    public void deleteRemovesOneRowById() {
        createFruits("FruitDeleted");

        // Id "1" is the pear priced 20.
        DatabaseManager.delete("FruitDeleted", "1");

        assertNull(DatabaseManager.retrieve("FruitDeleted", "1").getDatabaseObject());
        assertEquals(Set.of(10, 30, 40), priceSet(DatabaseManager.retrieveAll("FruitDeleted")));
    }

    @Test
    public void deleteAllEmptiesOnlyThatTable() {
        createFruits("FruitEmptied");
        // Both tables have the same columns and ids, so emptying one must leave the rows with the
        // same ids in the other.
        createFruits("FruitKept");

        DatabaseManager.deleteAll("FruitEmptied");

        assertTrue(DatabaseManager.retrieveAll("FruitEmptied").isEmpty());
        // All four rows remain in the other table.
        assertEquals(4, DatabaseManager.retrieveAll("FruitKept").size());
    }

    @Test
    public void deleteWithRestrictionRemovesTheMatchingRows() {
        createFruits("FruitPruned");

        // The same restrictions first find the rows, then delete them.
        List<Restriction> pears = List.of(Restriction.equal("name", "pear"));
        assertEquals(Set.of(20, 30), priceSet(DatabaseManager.retrieveWithRestriction("FruitPruned", pears)));
        // The pears, priced 20 and 30, are removed; the apples at 10 and 40 remain.
        DatabaseManager.deleteWithRestriction("FruitPruned", pears);

        assertEquals(Set.of(10, 40), priceSet(DatabaseManager.retrieveAll("FruitPruned")));
    }

    @Test
    public void createDatabaseSwitchesOnlyToAKnownType() {
        createFruits("FruitSwitched");

        // Choosing SQLite again keeps using the same file, so the rows saved earlier are still
        // found.
        DatabaseManager.createDatabase("SQLite");
        assertEquals(4, DatabaseManager.retrieveAll("FruitSwitched").size());

        try {
            // The unknown type throws UnsupportedOperationException and the current database stays
            // in use, as the count that follows shows.
            DatabaseManager.createDatabase("Oracle");
            fail("Oracle is not supported");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(4, DatabaseManager.retrieveAll("FruitSwitched").size());
    }

    @Test
    public void aTableKeepsWorkingAfterAnotherIsCreated() {
        TableObject item = TableObject.initMethod("Item");
        item.setSchema("name", "string");
        DatabaseManager.createTable(item);
        TableObject shop = TableObject.initMethod("Shop");
        shop.setSchema("city", "string");
        DatabaseManager.createTable(shop);
        // A table whose class cannot be compiled leaves the others in use.
        TableObject broken = TableObject.initMethod("Broken");
        // The column type "Nowhere" names no table, so this class cannot compile.
        broken.setSchema("shop", "Nowhere");
        DatabaseManager.createTable(broken);

        for (String name : new String[]{"pen", "ink"}) {
            // No id is set on these rows, yet both are expected back.
            DatabaseObject row = DatabaseObject.initMethod("Item");
            row.putString("name", name);
            DatabaseManager.save(row);
        }

        Set<Object> names = new TreeSet<>();
        for (DatabaseObject row : DatabaseManager.retrieveAll("Item")) {
            names.add(row.get("name"));
        }
        assertEquals(Set.of("ink", "pen"), names);
        // A restricted query on Item also works after the failed creation.
        assertFalse(DatabaseManager.retrieveWithRestriction("Item", List.of(Restriction.equal("name", "pen"))).isEmpty());
    }
}
