/*
 * Carries SDK error details as an exception: a numeric status code, a short error code held in
 * errorMessage, and a readable description. It also acts as a thread uncaught-exception handler
 * that logs a crash report. The public constants are the status codes used for errors the SDK
 * raises itself, and the REST-client constructor always uses INCENTIVIO_REST_CLIENT_EXCEPTION.
 * getErrorDescription(Context) looks up a translated description in the local error-message table
 * when multi-language support is on, keyed by the stored code and the current language. Any hit is
 * written back into the description field, so later calls, including the deprecated getter, return
 * the translated text.
 */
package com.ce.sdk.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.util.IncentivioRestClientException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.List;

public class IncentivioException extends Exception implements Thread.UncaughtExceptionHandler {
    public static final int PARAMETER_REQUIRED = 1000;
    public static final int LISTENER_NOT_AVAILABLE = 1002;
    public static final int RESULT_IS_EMPTY = 1003;
    public static final int INCENTIVIO_REST_CLIENT_EXCEPTION = 1004;

    private static final String TAG = "INCException";
    private int statusCode;
    private String errorMessage;
    private String errorDescription;

    /**
     * The two message-only constructors leave statusCode at 0 and errorMessage and
     * errorDescription null.
     */
    public IncentivioException(String message) {
        super(message);
    }

    public IncentivioException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * No message is passed to the superclass, so getMessage() returns null here; callers read
     * getErrorMessage and getErrorDescription instead.
     */
    public IncentivioException(int statusCode, String incCode, String errorDescription) {
        this.statusCode = statusCode;
        this.errorMessage = incCode;
        this.errorDescription = errorDescription;
    }

    /**
     * Copies the REST client's code and message into this exception's fields, so listeners handle
     * both error sources the same way.
     */
    public IncentivioException(IncentivioRestClientException exception) {
        this.setStatusCode(INCENTIVIO_REST_CLIENT_EXCEPTION);
        this.errorMessage = exception.getIncentivioCode();
        this.errorDescription = exception.getIncentivioMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDescription(Context context) {
        if (SDKContext.getContextInstance().isMultiLanguageSupport()) {
            ErrorMessageDb db = ErrorMessageDb.getErrorMessageDb(context);
            QueryBuilder<ErrorMessages, Long> queryBuilder = null;
            try {
                queryBuilder = db.getErrorMessagesDao().queryBuilder();

                // Matches both the stored code and the lowercased language code; a language code
                // of "EN" matches rows stored as "en".
                queryBuilder.where().eq("errorScenario", errorMessage).and().eq("languageCode", SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                if (queryBuilder.query() != null) {
                    List<ErrorMessages> errorMessages = queryBuilder.query();
                    // Only the first row is used, and a null or empty message keeps the current
                    // description instead of blanking it.
                    if (errorMessages.size() > 0 && errorMessages.get(0).getMessage() != null && !errorMessages.get(0).getMessage().equals("")) {
                        errorDescription = errorMessages.get(0).getMessage();
                    }
                }
            } catch (SQLException e) {
                // A failed query is only printed, and the method falls through to return the
                // description set at construction or by an earlier lookup.
                e.printStackTrace();
            }
        }
        return errorDescription;
    }

    /**
     * @deprecated use getErrorDescription(context) instead
     * Called on error for multiple language
     */
    @Deprecated
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String cause = null;
        // The stack trace is rendered into a string through a PrintWriter over a StringWriter so
        // it can be embedded in the log text.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        cause = result.toString();
        printWriter.close();

        String errorReport = "************ CAUSE OF ERROR ************\n\n" + cause;

        errorReport += "\n************ DEVICE INFORMATION ***********\n";
        errorReport += "Brand: ";
        errorReport += Build.BRAND;
        errorReport += "\nDevice: ";
        errorReport += Build.DEVICE;
        errorReport += "\nModel: ";
        errorReport += Build.MODEL;
        errorReport += "\nId: ";
        errorReport += Build.ID;
        errorReport += "\nProduct: ";
        errorReport += Build.PRODUCT;
        errorReport += "\n";
        errorReport += "\n************ FIRMWARE ************\n";
        errorReport += "SDK: ";
        errorReport += Build.VERSION.SDK;
        errorReport += "\nRelease: ";
        errorReport += Build.VERSION.RELEASE;
        errorReport += "\nIncremental: ";
        errorReport += Build.VERSION.INCREMENTAL;
        errorReport += "\n";
        // The report is only logged; the handler neither rethrows the throwable nor hands it to
        // another handler.
        Log.e(TAG, errorReport);
    }
}
