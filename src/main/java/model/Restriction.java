package model;

import database.model.restriction_component.composite.And;
import database.model.restriction_component.composite.Not;
import database.model.restriction_component.composite.Or;
import database.model.restriction_component.single.Between;
import database.model.restriction_component.single.Equal;
import database.model.restriction_component.single.GreaterThan;
import database.model.restriction_component.single.LessThan;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that wraps database restrictions: greater than, less than, equal, between,
 * and the logical combinations and, or, not
 *
 * @see GreaterThan
 * @see LessThan
 * @see Equal
 * @see Between
 * @see And
 * @see Or
 * @see Not
 *
 */
public class Restriction {

    /**
     * The database.model.restriction_component.Restriction field within this class
     *
     * @see database.model.restriction_component.Restriction
     */
    private database.model.restriction_component.Restriction restriction;

    /**
     * Constructor for init Restriction
     */
    private Restriction(database.model.restriction_component.Restriction restriction) {
        // The constructor is private, so instances come only from the static factories below.
        this.restriction = restriction;
    }

    /**
     * @return the wrapped restriction
     */
    public database.model.restriction_component.Restriction getRestriction() {
        // DatabaseManager unwraps restrictions through this getter before querying.
        return restriction;
    }

    /**
     * This function inside the Restriction class instantiates a greaterThan restriction
     *
     * @param key
     *          the column key
     *
     * @param value
     *          the value to compare with
     *
     *
     * @return a greaterThan restriction
     */
    public static Restriction greaterThan(String key, Comparable value) {
        // The comparison is strict, so a row equal to value does not match.
        return new Restriction(new GreaterThan(key, value));
    }

    /**
     * This function inside the Restriction class instantiates a lessThan restriction
     *
     * @param key
     *          the column key
     *
     * @param value
     *          the value to compare with
     *
     *
     * @return a lessThan restriction
     */
    public static Restriction lessThan(String key, Comparable value) {
        // The comparison is strict, so a row equal to value does not match.
        return new Restriction(new LessThan(key, value));
    }

    /**
     * This function inside the Restriction class instantiates an equal restriction
     *
     * @param key
     *          the column key
     *
     * @param value
     *          the value to compare with
     *
     *
     * @return an equal restriction
     */
    public static Restriction equal(String key, Comparable value) {
        return new Restriction(new Equal(key, value));
    }

    /**
     * This function inside the Restriction class instantiates a between restriction
     *
     * @param key
     *          the column key
     *
     * @param value1
     *          the lower bound
     *
     * @param value2
     *          the upper bound
     *
     *
     * @return a between restriction
     */
    public static Restriction between(String key, Comparable value1, Comparable value2) {
        // value1 is the lower bound and value2 the upper bound, and both are inclusive.
        return new Restriction(new Between(key, value1, value2));
    }

    /**
     * This function inside the Restriction class combines restrictions with "and"
     *
     * @param value
     *          the restrictions to combine
     *
     *
     * @return an and restriction
     */
    public static Restriction and(List<Restriction> value) {
        // The children are unwrapped into a new list in the given order. A null element throws
        // NullPointerException here.
        List<database.model.restriction_component.Restriction> restrictions = new ArrayList<>();

        for (Restriction restriction : value) {
            restrictions.add(restriction.getRestriction());
        }

        return new Restriction(new And(restrictions));
    }

    /**
     * This function inside the Restriction class combines restrictions with "or"
     *
     * @param value
     *          the restrictions to combine
     *
     *
     * @return an or restriction
     */
    public static Restriction or(List<Restriction> value) {
        // This is the same unwrapping as in and, so the order is kept and a null element throws.
        List<database.model.restriction_component.Restriction> restrictions = new ArrayList<>();

        for (Restriction restriction : value) {
            restrictions.add(restriction.getRestriction());
        }

        return new Restriction(new Or(restrictions));
    }

    /**
     * This function inside the Restriction class negates a restriction
     *
     * @param value
     *          the restriction to negate
     *
     *
     * @return a not restriction
     */
    public static Restriction not(Restriction value) {
        // This wraps exactly one restriction, which matches Not negating only its first child.
        return new Restriction(new Not(value.getRestriction()));
    }
}
