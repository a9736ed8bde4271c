/*
 * Runs several tests against one SQLite manager built by DatabaseManagerCreator, and they share
 * its static state. The class fixture deletes ./pojo and the database file. It then creates a
 * standalone table with one row, and then five tables that refer to one another, all in a single
 * createTables call. The tests check the column types the manager reports, the JPA annotations on
 * the generated classes, the round trip of a collection column, and that a second manager from the
 * factory sees earlier tables and rows. Files are deleted again after the class.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import database.model.ColumnType;
import database.model.DatabaseObject;
import database.model.TableObject;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J15-J17 through database.DatabaseManager as DatabaseManagerCreator and SQLiteManagerFactory make
 * it. The related tables are made once, in one batch, after a table made on its own.
 */
public class DatabaseManagerCreatorTest {

    private static DatabaseManager manager;

    @BeforeClass
    public static void createTables() throws Exception {
        TestFiles.clean();
        manager = DatabaseManagerCreator.create("SQLite");

        TableObject earlier = TableObject.newInstance("Earlier");
        earlier.setSchema("note", "string");
        manager.createTable(earlier);
        // This row is read again in the last assertion of the collections test, to show that the
        // later batch left earlier data in place.
        DatabaseObject row = DatabaseObject.newInstance("Earlier");
        row.setID("e1");
        row.put("note", "made before the batch");
        manager.save(row);

        TableObject person = TableObject.newInstance("Person");
        person.setSchema("name", "string");
        // The three-argument form gives a collection type and its element type; the element is
        // either a table of the same batch (Pet) or a plain type (string).
        person.setSchema("pets", "List", "Pet");
        person.setSchema("tags", "Set", "string");
        person.setSchema("passport", "Passport");
        TableObject pet = TableObject.newInstance("Pet");
        pet.setSchema("kind", "string");
        // Person.pets lists Pet and Pet.owner points back at one Person, so the annotations test
        // expects OneToMany on one side and ManyToOne on the other. Person.passport and
        // Passport.holder are single references both ways, and both are expected as OneToOne.
        pet.setSchema("owner", "Person");
        TableObject passport = TableObject.newInstance("Passport");
        passport.setSchema("number", "int");
        passport.setSchema("holder", "Person");
        TableObject course = TableObject.newInstance("Course");
        // Course and Student list each other, which the annotations test expects as ManyToMany on
        // both sides.
        course.setSchema("students", "List", "Student");
        TableObject student = TableObject.newInstance("Student");
        student.setSchema("courses", "List", "Course");
        // The five tables are passed together because each refers to another table in the same
        // list.
        manager.createTables(List.of(person, pet, passport, course, student));
    }

    @AfterClass
    public static void cleanAfter() throws Exception {
        TestFiles.clean();
    }

    /**
     * Removes the " isMappedBy=..." part from ColumnType.toString(), so the assertions compare
     * only the Java type whichever side owns a relation. It returns null for a column the table
     * lacks.
     */
    private static String type(TableObject table, String column) {
        ColumnType columnType = table.getContents().get(column);
        return columnType == null ? null : columnType.toString().replace(" isMappedBy=" + columnType.isMappedBy(), "");
    }

    @Test
    public void aManagerOpenedAgainFindsTheTablesAndRows() {
        // The test expects null for MySQL, not an exception.
        assertNull(DatabaseManagerCreator.create("MySQL"));

        TableObject table = TableObject.newInstance("Kept");
        table.setSchema("count", "int");
        manager.createTable(table);
        DatabaseObject row = DatabaseObject.newInstance("Kept");
        row.setID("k1");
        row.put("count", 1);
        manager.save(row);

        // A new manager has a new class loader and finds the classes under ./pojo, as in a new
        // process.
        DatabaseManager reopened = new SQLiteManagerFactory(Constant.SQLITE_CONFIG_RESOURCE_PATH).create(Constant.DATABASE_NAME);
        // The row saved by the first manager comes back through the second one with count 1.
        assertEquals(1, reopened.retrieve("Kept", "k1").get("count"));

        DatabaseObject more = DatabaseObject.newInstance("Kept");
        more.setID("k2");
        more.put("count", 2);
        reopened.save(more);
        // Two rows: k1 from the first manager and k2 from the reopened one, so both managers write
        // to the same table.
        assertEquals(2, reopened.retrieve("Kept").size());
    }

    @Test
    public void getTableDescribesEveryColumn() {
        TableObject person = manager.getTable("Person");

        assertEquals("java.lang.String", type(person, "name"));
        // A column that refers to a table is reported as the fully qualified generated class, and
        // a collection as its generic type.
        assertEquals("java.util.List<selab.service.database.pojo.Pet>", type(person, "pets"));
        assertEquals("java.util.Set<java.lang.String>", type(person, "tags"));
        assertEquals("selab.service.database.pojo.Passport", type(person, "passport"));
        // Person never called setIDSchema, so its id column is expected as a string.
        assertEquals("java.lang.String", type(person, Constant.TABLE_ID));
        // An unknown table gives null.
        assertNull(manager.getTable("Unknown"));
    }

    @Test
    public void createTablesRelatesTheTablesAndStoresCollections() throws Exception {
        // A separate loader over the class output folder reads the compiled classes without going
        // through the manager.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File(Constant.POJO_CLASS_OUTPUT_PATH).toURI().toURL()})) {
            assertTrue(annotation(loader, "Person", "pets") instanceof OneToMany);
            assertTrue(annotation(loader, "Person", "tags") instanceof ElementCollection);
            assertTrue(annotation(loader, "Person", "passport") instanceof OneToOne);
            assertTrue(annotation(loader, "Pet", "owner") instanceof ManyToOne);
            assertTrue(annotation(loader, "Passport", "holder") instanceof OneToOne);
            assertTrue(annotation(loader, "Course", "students") instanceof ManyToMany);
            assertTrue(annotation(loader, "Student", "courses") instanceof ManyToMany);
        }

        DatabaseObject person = DatabaseObject.newInstance("Person");
        person.setID("p1");
        person.put("name", "Ann");
        person.put("tags", Set.of("x", "y"));
        manager.save(person);

        DatabaseObject stored = manager.retrieve("Person", "p1");
        assertNotNull(stored);
        // Set.copyOf compares only the elements, whatever collection type the stored row gives
        // back.
        assertEquals(Set.of("x", "y"), Set.copyOf((Collection<?>) stored.get("tags")));
        assertEquals("made before the batch", manager.retrieve("Earlier", "e1").get("note"));
    }

    private static Annotation annotation(ClassLoader loader, String tableName, String column) throws Exception {
        // getDeclaredField reaches the private field on the generated class itself; a missing
        // column throws and fails the test.
        Annotation[] annotations = loader.loadClass(Constant.POJO_PACKAGE_NAME + "." + tableName)
                .getDeclaredField(column).getAnnotations();
        // The message "Table.column" names the field whose annotation count was not exactly one.
        assertEquals(tableName + "." + column, 1, annotations.length);
        return annotations[0];
    }
}
