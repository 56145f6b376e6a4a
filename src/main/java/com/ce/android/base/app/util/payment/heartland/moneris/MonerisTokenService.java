/*
 * Declares an empty class with no fields or methods.
 */
package com.ce.android.base.app.util.payment.heartland.moneris;

public class MonerisTokenService {
}
