/*
 * Mutable holder for the price, quantity, currency, order id and group name of one logged event.
 * Each field has a plain getter and setter with no checks, and nothing is derived or validated
 * here.
 */
package com.ce.android.base.app.model.fblog;

/**
 * Content of the Facebook add-to-cart event, serialized to JSON.
 */
public class FbLogCheckoutRequest {

    /**
     * Stays 0.0 until set; the setter accepts any double, including negative values.
     */
    private double item_price;
    /**
     * This and the other String fields stay null until their setters are called.
     */
    private String order_id;
    private String currency;
    private String group_name;
    /**
     * Stays 0 until set; zero and negative counts are stored as given.
     */
    private int item_quantity;

    public double getItem_price() {
        return item_price;
    }

    public void setItem_price(double item_price) {
        this.item_price = item_price;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getItem_quantity() {
        return item_quantity;
    }

    public void setItem_quantity(int item_quantity) {
        this.item_quantity = item_quantity;
    }
}
