/*
 * Writes a Hibernate XML mapping file for one table schema into a directory. The table becomes a
 * class element whose entity name and table name are the table name, and whose class name is in
 * the generated entity package. Each column becomes one child element. The TABLE_ID column becomes
 * the id element with an assigned generator and is placed first; the other columns become property
 * elements.
 */
package database.hibernate;

import database.Constant;
import database.model.ColumnType;
import database.model.TableObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

@Deprecated
public class HibernateMappingGenerator {

    public void generate(TableObject tableObject, String outputDirPath) {
        Document document = DocumentHelper.createDocument();
        document.addElement("hibernate-mapping");

        String tableName = tableObject.getTableName();
        Map<String, ColumnType> schemaMap = tableObject.getContents();

        Element rootNode = document.getRootElement();
        rootNode.add(createClass(tableName, schemaMap));

        File file = new File(outputDirPath);
        // mkdirs also creates missing parent directories; the file is named after the table, e.g.
        // Item.hbm.xml.
        file.mkdirs();

        File xmlFile = new File(outputDirPath, String.format("%s.hbm.xml", tableName));
        OutputFormat format = OutputFormat.createPrettyPrint();
        // try-with-resources closes the stream, and write errors are rethrown unchecked.
        try (FileOutputStream outputStream = new FileOutputStream(xmlFile)) {
            XMLWriter writer = new XMLWriter(outputStream, format);
            writer.write(document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Element createClass(String tableName, Map<String, ColumnType> schemaMap) {
        Element classNode = DocumentHelper.createElement("class");

        classNode.addAttribute("entity-name", tableName);
        classNode.addAttribute("table", tableName);
        classNode.addAttribute("name", String.format("%s.%s", Constant.POJO_PACKAGE_NAME, tableName));

        List<Element> propertyNodes = new ArrayList<>();

        for (Map.Entry<String, ColumnType> entry : schemaMap.entrySet()) {
            Element propertyNode = createProperty(entry);
            if (entry.getKey().equals(Constant.TABLE_ID)) {
                // The id element goes first whatever the map's iteration order, since the mapping
                // format expects id before property elements.
                propertyNodes.add(0, propertyNode);
            } else {
                propertyNodes.add(propertyNode);
            }
        }

        for (Element propertyNode : propertyNodes) {
            classNode.add(propertyNode);
        }

        return classNode;
    }

    private Element createProperty(Map.Entry<String, ColumnType> entry) {
        String key = entry.getKey();
        ColumnType columnType = entry.getValue();

        String mainType = columnType.getMainType();

        Element propertyNode;
        if (key.equals(Constant.TABLE_ID)) {
            propertyNode = DocumentHelper.createElement("id");
            propertyNode.addAttribute("type", mainType);

            Element generatorNode = DocumentHelper.createElement("generator");
            // "assigned" means the application supplies the id value on each save; Hibernate does
            // not generate it.
            generatorNode.addAttribute("class", "assigned");

            propertyNode.add(generatorNode);
        } else if (mainType.startsWith("java.lang")) {
            propertyNode = DocumentHelper.createElement("property");
            propertyNode.addAttribute("type", mainType);
        } else {
            propertyNode = DocumentHelper.createElement("property");
        }

        // The schema key serves as both the property name and the column name.
        propertyNode.addAttribute("name", key);
        propertyNode.addAttribute("column", key);

        return propertyNode;
    }
}
