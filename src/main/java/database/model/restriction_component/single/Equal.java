/*
 * Builds a criteria equality predicate on one column, comparing it to a typed parameter expression
 * whose parameter, type and value are registered through the superclass's addParameterPair.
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
 * This class represents a specialized "equal" restriction, which is identified by a column key and an object.
 *
 * @see SingleRestriction
 */
public class Equal extends SingleRestriction {
    public Equal(String columnKey, List<Comparable> args) {
        super(columnKey, args);
    }

    public Equal(String columnKey, Comparable value) {
        super(columnKey, value);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        Path path = root.get(columnKey);
        // Only the first argument is compared, so a list constructor with extra values ignores the
        // rest.
        Comparable object = args.get(0);
        // The parameter is typed by the column's Java type, and that same type is passed along
        // with the value.
        ParameterExpression p = builder.parameter(path.getJavaType());
        super.addParameterPair(p, path.getJavaType(), object);
        return builder.equal(path, p);
    }
}
