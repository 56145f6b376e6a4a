// Stand-in for the Square In-App Payments class sqip.CardDetails, which is not served.
package sqip;

public class CardDetails {
    private String nonce;
    private Card card;

    CardDetails() {
    }

    public String getNonce() {
        return nonce;
    }

    public Card getCard() {
        return card;
    }
}
