package database.model.order;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

/**
 * Base class for all order restrictions.
 */
public abstract class OrderOperation {
    // Name of target column.
    protected String columnKey;

    /**
     * Constructor of order operation.
     * @param columnKey Name of target column.
     */
    public OrderOperation(String columnKey) {
        // The key is stored unchecked. It is resolved against the entity only when a subclass's
        // operate builds the Order.
        this.columnKey = columnKey;
    }

    /**
     * Method to operate this arg. All subclasses need to implement this method for distinct
     * order operation.
     * @param root Root to call get() method of criteria builder.
     * @param criteriaBuilder For building query.
     * @return Order instance.
     */
    public abstract Order operate(Root root, CriteriaBuilder criteriaBuilder);
}
