// Stand-in for the Square In-App Payments class sqip.Card, which is not served.
package sqip;

/**
 * Getters give only null or zero here, unlike the SDK's filled cards.
 */
public class Card {
    public enum Brand {
        OTHER_BRAND, VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, DISCOVER_DINERS, JCB, CHINA_UNIONPAY, SQUARE_GIFT_CARD
    }

    private Brand brand;
    private String lastFourDigits;
    private int expirationMonth;
    private int expirationYear;
    private String postalCode;

    Card() {
    }

    public Brand getBrand() {
        return brand;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
