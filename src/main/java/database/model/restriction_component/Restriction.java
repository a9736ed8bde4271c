package database.model.restriction_component;

import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * Base interface for all restrictions, both composite ones and elementary ones.
 */
public interface Restriction {
    /**
     * Method to translate restriction description into predicate and return it for further action.
     * @param root Root of SQL object.
     * @param criteriaBuilder For building query.
     * @return A corresponding predicate.
     */
    Predicate operate(Root root, CriteriaBuilder criteriaBuilder);

    /**
     * Method to set corresponding parameters (actual values) to restriction descriptions.
     * @param query For setting the values.
     */
    void setParameters(Query query);
}
