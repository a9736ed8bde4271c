package database.model.order;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

/**
 * Order operation for ascending order restriction.
 */
public class Ascending extends OrderOperation {
    /**
     * Constructor of ascending.
     * @param columnKey Name of target column.
     */
    public Ascending(String columnKey) {
        super(columnKey);
    }

    /**
     * Method to execute this operation.
     * @param root Root to call get() method of criteria builder.
     * @param criteriaBuilder For building query.
     * @return Order instance.
     */
    @Override
    public Order operate(Root root, CriteriaBuilder criteriaBuilder) {
        // root.get resolves columnKey as an attribute of the entity. An unknown name fails with
        // IllegalArgumentException when the order is built.
        return criteriaBuilder.asc(root.get(this.columnKey));
    }
}
