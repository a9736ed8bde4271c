package database.model.restriction_component.composite;

import database.model.restriction_component.CompositeRestriction;
import database.model.restriction_component.Restriction;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * This class combines other restrictions, and matches when all of them match.
 *
 * @see CompositeRestriction
 */
public class And extends CompositeRestriction {
    public And(Restriction... restrictions) {
        super(restrictions);
    }

    public And(Collection<Restriction> restrictions) {
        super(restrictions);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        // Children are combined in their list order.
        return builder.and(restrictions.stream().map(r -> r.operate(root, builder)).toArray(Predicate[]::new));
    }
}
