package database.model.restriction_component.composite;

import database.model.restriction_component.CompositeRestriction;
import database.model.restriction_component.Restriction;

import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * This class combines other restrictions, and matches when any of them matches.
 *
 * @see CompositeRestriction
 */
public class Or extends CompositeRestriction {
    public Or(Restriction... restrictions) {
        super(restrictions);
    }

    public Or(Collection<Restriction> restrictions) {
        super(restrictions);
    }

    @Override
    public Predicate operate(Root root, CriteriaBuilder builder) {
        // Children are combined in their list order.
        return builder.or(restrictions.stream().map(r -> r.operate(root, builder)).toArray(Predicate[]::new));
    }
}
