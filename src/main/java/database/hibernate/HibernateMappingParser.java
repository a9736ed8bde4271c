/*
 * Reads a Hibernate XML mapping file with dom4j and turns the first class element under the root
 * into a TableObject named by its table attribute. Children named id set the ID column type,
 * children named property add a column, and others are skipped. An unreadable file prints its
 * stack trace and yields null.
 */
package database.hibernate;

import database.model.TableObject;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@Deprecated
public class HibernateMappingParser {
    public TableObject parse(String path){
        File inputFile = new File(path);
        SAXReader reader = new SAXReader();
        Document document = null;
        try{
            document = reader.read(inputFile);
        }catch(DocumentException e){
            e.printStackTrace();
            return null;
        }

        // get class node
        Element root = document.getRootElement();
        Element classNode = root.element("class");
        return parseClass(classNode);
    }

    private TableObject parseClass(Element classNode){
        // get current table name
        String tableName = classNode.attribute("table").getValue();
        TableObject tableObject = TableObject.newInstance(tableName);

        // get property
        for(Element propertyElement:classNode.elements()){
            parseProperty(tableObject, propertyElement);
        }

        return tableObject;
    }

    private void parseProperty(TableObject tableObject, Element propertyNode) {
        // Both attributes are read before the element name is checked, so every child of the class
        // element, not only id and property, must carry type and name.
        String type = propertyNode.attribute("type").getValue();
        String name = propertyNode.attribute("name").getValue();

        if(propertyNode.getName().equals("id")){
            tableObject.setIDSchema(type);
        }else if(propertyNode.getName().equals("property")){
            tableObject.setSchema(name, type);
        }
    }
}
