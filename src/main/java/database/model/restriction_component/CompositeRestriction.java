package database.model.restriction_component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.persistence.Query;

/**
 * Base class for And / Or restrictions. This class manages all its sub restrictions which
 * either be single restriction or other composite restrictions. Sub-restrictions can be recursively
 * defined.
 */
public abstract class CompositeRestriction implements Restriction {
    // List contains all sub-restrictions. For consistence, order of sub-restrictions remains as they are placed.
    protected List<Restriction> restrictions;

    /**
     * Constructor varargs.
     * @param restrictions Sub-restrictions.
     */
    public CompositeRestriction(Restriction... restrictions) {
        // Null and empty varargs both yield an empty mutable list, so sub-restrictions can still
        // be held and iterated safely.
        if (restrictions != null && restrictions.length != 0) {
            this.restrictions = new ArrayList<>(Arrays.asList(restrictions));
        } else {
            this.restrictions = new ArrayList<>();
        }
    }

    /**
     * Constructor collection.
     * @param restrictions Sub-restrictions.
     */
    public CompositeRestriction(Collection<Restriction> restrictions) {
        // The collection is copied, so later changes to it are not seen. A null collection throws
        // NullPointerException.
        this.restrictions = new ArrayList<>(restrictions);
    }

    /**
     * Method to set corresponding values to all its sub-restrictions.
     * @param query For setting the values.
     */
    @Override
    public void setParameters(Query query) {
        // Sub-restrictions bind their own parameters in insertion order. Each binds only what its
        // own operate has registered.
        for (Restriction restriction : this.restrictions) {
            restriction.setParameters(query);
        }
    }
}
