/*
 * Negates another restriction: operate builds the predicate of the first wrapped restriction with
 * the same root and builder, then wraps it in the builder's not.
 */
package database.model.restriction_component.composite;

import database.model.restriction_component.CompositeRestriction;
import database.model.restriction_component.Restriction;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * This class is a unary operator on other restrictions.
 *
 * @see CompositeRestriction
 */
public class Not extends CompositeRestriction {
    public Not(Restriction... restrictions) {
        super(restrictions);
    }

    public Not(Collection<Restriction> restrictions) {
        super(restrictions);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        // Only the first restriction is read, so any further ones given to the constructors add
        // nothing to the predicate.
        Predicate predicate = restrictions.get(0).operate(root, builder);
        return builder.not(predicate);
    }
}
