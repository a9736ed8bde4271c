package database.hibernate.column_handler;

import database.model.ColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most parsers contain multiple handlers to deal with special field.
 */
public class ColumnHandlerManager {
    /**
     * Handlers run in the order they were added.
     */
    private List<ColumnHandler> handlers = new ArrayList<>();

    public void add(ColumnHandler handler){
        handlers.add(handler);
    }

    /**
     * call handlers one by one, return the first non-null result
     */
    public Object handle(Object parentAttribute, String currentTableName, Map.Entry<String, ColumnType> entry){
        // The first non-null result wins and later handlers are not called. Returns null when the
        // list is empty or no handler claims the column.
        for(ColumnHandler handler : handlers){
            Object result = handler.handle(parentAttribute, currentTableName, entry);
            if(result!=null){
                return result;
            }
        }
        return null;
    }
}
