/*
 * Purchase kinds for an offer, parcelled by OfferDetailBrief using their constant names.
 */
package com.ce.sdk.domain.Offers;

public enum PurchaseType {

	INTEGRATED,
    STANDALONE;

}
