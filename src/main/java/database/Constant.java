/*
 * Shared settings: the Hibernate config resource, the SQLite file name, the id and version column
 * names, and the package and directory used for generated entity classes.
 */
package database;

public class Constant {

    public static String SQLITE_CONFIG_RESOURCE_PATH = "hibernate.SQLite.cfg.xml";
    public static String DATABASE_NAME = "inventory.db";
    public static String MAPPING_PATH = "mappings";
    public static String TABLE_ID = "__id";
    public static String TABLE_VERSION = "__version";
    public static String POJO_PACKAGE_NAME = "selab.service.database.pojo";
    public static String POJO_CLASS_OUTPUT_PATH = "./pojo";
}
