/*
 * Round-trips a table description through a Hibernate mapping file. A table with an int id and one
 * column of each basic type is written to a temporary folder by HibernateMappingGenerator.
 * HibernateMappingParser then reads it back, and the two are compared column by column through
 * toString. A second test expects null when the file does not exist.
 */
package database.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import database.model.ColumnType;
import database.model.TableObject;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J19: a mapping file written by HibernateMappingGenerator parses back to the same table.
 */
public class HibernateMappingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The TreeMap sorts by column name, so the comparison does not depend on the order in which
     * either table keeps its columns.
     */
    private static Map<String, String> types(TableObject table) {
        Map<String, String> types = new TreeMap<>();
        for (Map.Entry<String, ColumnType> entry : table.getContents().entrySet()) {
            types.put(entry.getKey(), entry.getValue().toString());
        }
        return types;
    }

    @Test
    public void generatedMappingParsesBackToTheSameColumns() {
        TableObject table = TableObject.newInstance("Mapped");
        table.setIDSchema("int");
        table.setSchema("name", "string");
        table.setSchema("count", "int");
        table.setSchema("weight", "double");
        table.setSchema("fresh", "boolean");

        // The file is expected to be named after the table with the suffix ".hbm.xml".
        new HibernateMappingGenerator().generate(table, folder.getRoot().getPath());
        File mapping = new File(folder.getRoot(), "Mapped.hbm.xml");
        assertTrue(mapping.isFile());

        TableObject parsed = new HibernateMappingParser().parse(mapping.getPath());
        assertEquals("Mapped", parsed.getTableName());
        // This map also includes the id column, so its int type must survive the round trip too.
        assertEquals(types(table), types(parsed));
    }

    @Test
    public void parseOfAMissingFileGivesNull() {
        assertNull(new HibernateMappingParser().parse(new File(folder.getRoot(), "None.hbm.xml").getPath()));
    }
}
