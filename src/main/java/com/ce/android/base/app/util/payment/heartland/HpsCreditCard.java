/*
 * Card data handed to HpsTokenService.
 */
package com.ce.android.base.app.util.payment.heartland;

/**
 * Fields hold null and 0 until set. HpsTokenService sends each one as a form field, a null number
 * or cvv going as an empty value.
 */
public class HpsCreditCard {

    private String number;
    private String cvv;
    /**
     * The month and year are sent as decimal strings, for example 7 and 2030.
     */
    private int expMonth;
    private int expYear;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }
}
