package database.model.order;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;

/**
 * Order operation for descending order restriction.
 */
public class Descending extends OrderOperation {
    /**
     * Constructor of descending.
     * @param columnKey Name of target column.
     */
    public Descending(String columnKey) {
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
        return criteriaBuilder.desc(root.get(this.columnKey));
    }
}
