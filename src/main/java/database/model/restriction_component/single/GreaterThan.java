/*
 * Builds a strict greater-than criteria predicate on one column against a typed parameter
 * expression, registering the parameter, type and value through the superclass's addParameterPair.
 */
package database.model.restriction_component.single;

import database.model.restriction_component.SingleRestriction;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.ParameterExpression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * This class represents a specialized "greaterThan" restriction, which is identified by a column key and an object.
 *
 * @see SingleRestriction
 */
public class GreaterThan extends SingleRestriction {
    public GreaterThan(String columnKey, List<Comparable> args) {
        super(columnKey, args);
    }

    public GreaterThan(String columnKey, Comparable value) {
        super(columnKey, value);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        Path path = root.get(columnKey);
        // Only the first argument is used. The comparison is strict: with a value of 5, a row
        // holding 6 matches and one holding 5 does not.
        Comparable object = args.get(0);
        // The parameter takes the column's Java type, which is also passed with the value when the
        // pair is registered.
        ParameterExpression p = builder.parameter(path.getJavaType());
        super.addParameterPair(p, path.getJavaType(), object);
        return builder.greaterThan(path, p);
    }
}
