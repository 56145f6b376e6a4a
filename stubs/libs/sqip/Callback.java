// Stand-in for the Square In-App Payments interface sqip.Callback, which is not served.
package sqip;

public interface Callback<T> {
    void onResult(T result);
}
