package com.ce.sdk.domain.Offers;

/**
 * The OfferStatus that contains the enums for the status. The OfferStatus
 * contains the following enums 
 * 1. READ 
 * 2. SAVED 
 * 3. EXPIRED
 */
public enum OfferStatus {

	READ, SAVED, EXPIRED;

	/**
	 * Converts the enum to the string of the required.
	 * 
	 * @return the lower-case status name
	 */
	@Override
	public String toString() {
		switch (this) {

		case READ:
			return "read";

		case SAVED:
			return "saved";

		case EXPIRED:
			return "expired";

		default:
			return null;
		}
	}
}
