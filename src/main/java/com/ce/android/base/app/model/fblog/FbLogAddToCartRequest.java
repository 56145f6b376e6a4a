/*
 * Bean carrying one basket event: item count, currency, basket value, order type and order id,
 * each with its own getter and setter. The field names are in snake_case, so a serializer that
 * maps by field name emits them exactly as written.
 */
package com.ce.android.base.app.model.fblog;

/**
 * Content of the Facebook checkout-initiated event, serialized to JSON.
 */
public class FbLogAddToCartRequest {

    /**
     * Stays 0 until it is set. The string fields stay null until set.
     */
    private int basket_items_count;
    private String currency;
    /**
     * The basket total is held as a double.
     */
    private double basket_value;
    private String order_type;
    private String order_id;

    public int getBasket_items_count() {
        return basket_items_count;
    }

    public void setBasket_items_count(int basket_items_count) {
        this.basket_items_count = basket_items_count;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getBasket_value() {
        return basket_value;
    }

    public void setBasket_value(double basket_value) {
        this.basket_value = basket_value;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
