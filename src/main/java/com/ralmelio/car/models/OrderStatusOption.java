/*
 * Only WaitPay is tied to an order status here; Payed 1 and Comment 2 serve as list filters.
 */
package com.ralmelio.car.models;

/**
 * Order list filter sent as "status". WaitPay equals the unpaid order status 8 that
 * OrderListAdapter checks.
 */
public enum OrderStatusOption {
    WaitPay(8),
    Payed(1),
    Comment(2);

    private int value;

    OrderStatusOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
