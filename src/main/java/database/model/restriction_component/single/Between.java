/*
 * Builds a criteria between predicate on one column, with both bounds passed as typed parameter
 * expressions and each parameter, type and value registered through the superclass's
 * addParameterPair.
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
 * This class represents a specialized "between" restriction, which is identified by a column key and a
 * interval consist of two values.
 *
 * @see SingleRestriction
 */
public class Between extends SingleRestriction {
    public Between(String columnKey, List<Comparable> args) {
        super(columnKey, args);
    }

    public Between(String columnKey, Comparable value1, Comparable value2) {
        super(columnKey, value1, value2);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        Path path = root.get(columnKey);
        // args needs at least two values: index 0 is the lower bound and index 1 the upper bound,
        // in constructor order, and any further values are ignored.
        Comparable value1 = args.get(0);
        Comparable value2 = args.get(1);
        // Both parameters take the column's Java type, so an Integer column gets two Integer
        // parameters, and the same type is passed with each value.
        ParameterExpression p1 = builder.parameter(path.getJavaType());
        ParameterExpression p2 = builder.parameter(path.getJavaType());
        super.addParameterPair(p1, path.getJavaType(), value1);
        super.addParameterPair(p2, path.getJavaType(), value2);
        return builder.between(path, p1, p2);
    }
}
