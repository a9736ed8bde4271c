package database.model.restriction_component;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.util.Pair;

import javax.persistence.Query;
import javax.persistence.criteria.ParameterExpression;

/**
 * Base class for all single restrictions. Single restrictions are those that accept
 * one column as target. This class manages target column and parameter list.
 */
public abstract class SingleRestriction implements Restriction {
    // Target column.
    protected String columnKey;

    // Arguments of this restriction used to set their values to parameters.
    protected List<Comparable> args;
    /**
     * This list is filled only through addParameterPair. setParameters binds nothing until a
     * subclass has added pairs, and empties it once they are bound, so the restriction can build
     * another query.
     */
    protected List<Pair<ParameterExpression, Object>> parameterPairs = new ArrayList<>();

    /**
     * Constructor list.
     * @param columnKey Target column.
     * @param args Operation arg(s).
     */
    public SingleRestriction(String columnKey, List<Comparable> args) {
        this.columnKey = columnKey;
        this.args = new ArrayList<>(args);
    }

    /**
     * Constructor varargs.
     * @param columnKey Target column.
     * @param args Operation arg(s).
     */
    public SingleRestriction(String columnKey, Comparable... args) {
        this.columnKey = columnKey;
        this.args = new ArrayList<>(Arrays.asList(args));
    }

    /**
     * Method to set corresponding values to parameters.
     * @param query For setting the values.
     */
    @Override
    public void setParameters(Query query) {
        for (Pair<ParameterExpression, Object> pair : this.parameterPairs) {
            query.setParameter(pair.getKey(), pair.getValue());
        }
        this.parameterPairs.clear();
    }

    protected void addParameterPair(ParameterExpression parameter, Class klass, Comparable value) {
        // The value is converted to the target class before storing, so binding sees the converted
        // type.
        this.parameterPairs.add(new Pair<>(parameter, this.valueCast(klass, value)));
    }

    // Converts a string value to the given class via its String constructor; otherwise keeps the value as is
    private Object valueCast(Class klass, Comparable value) {
        // Only strings are converted, and other values pass through unchanged. For example, "42"
        // with Integer.class becomes Integer 42 through Integer(String).
        if (!(value instanceof String)) {
            return value;
        }

        try {
            Constructor constructor = klass.getDeclaredConstructor(String.class);
            return constructor.newInstance(value);
        } catch (Exception e) {
            // Any failure, such as no String constructor or a parse error, keeps the original
            // string.
            return value;
        }
    }
}
