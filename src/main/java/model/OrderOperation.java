package model;

import database.model.order.Ascending;
import database.model.order.Descending;

/**
 * A class that wraps an order operation, either Ascending or Descending
 *
 * @see Ascending
 * @see Descending
 *
 */
public class OrderOperation {

    /**
     * The database.model.order.OrderOperation field within this class
     *
     * @see database.model.order.OrderOperation
     */
    private database.model.order.OrderOperation orderOperation;

    /**
     * Constructor for init OrderOperation
     */
    private OrderOperation(database.model.order.OrderOperation orderOperation) {
        // The constructor is private, so every instance wraps either an Ascending or a Descending
        // built by the factories below.
        this.orderOperation = orderOperation;
    }

    /**
     * @return the wrapped order operation
     */
    public database.model.order.OrderOperation getOrderOperation() {
        // The wrapped operation is what DatabaseManager passes on when it unwraps a list.
        return orderOperation;
    }

    /**
     * This function inside the OrderOperation class instantiates an ascending order on a key
     *
     * @param key
     *          the key to order by
     *
     *
     * @return an ascending order operation
     */
    public static OrderOperation ascending(String key) {
        // The key is forwarded without any check here.
        return new OrderOperation(new Ascending(key));
    }

    /**
     * This function inside the OrderOperation class instantiates a descending order on a key
     *
     * @param key
     *          the key to order by
     *
     *
     * @return a descending order operation
     */
    public static OrderOperation descending(String key) {
        return new OrderOperation(new Descending(key));
    }
}
