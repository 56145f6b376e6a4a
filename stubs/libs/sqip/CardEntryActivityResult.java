// Stand-in for the Square In-App Payments class sqip.CardEntryActivityResult, which is not served: the stand-in result is always cancelled.
package sqip;

public class CardEntryActivityResult {
    CardEntryActivityResult() {
    }

    public boolean isSuccess() {
        return false;
    }

    public boolean isCanceled() {
        return true;
    }

    public CardDetails getSuccessValue() {
        throw new IllegalStateException("The card entry was cancelled");
    }
}
