/*
 * Wraps either a successful result of type T or an IncentivioRestClientException, and isError
 * tells callers which of the two to read.
 */
package com.ce.android.base.app.model;

import com.ce.android.base.app.util.IncentivioRestClientException;

public class ResponsePayload<T> {

    private T respose;
    private boolean isError;
    private IncentivioRestClientException incentivioRestClientException;

    public ResponsePayload(T respose) {
        this.respose = respose;
        isError = false;
    }

    /**
     * In this error form respose stays null, so callers should check isError before calling
     * getRespose.
     */
    public ResponsePayload(IncentivioRestClientException incentivioRestClientException) {

        this.isError = true;
        this.incentivioRestClientException = incentivioRestClientException;
    }

    public T getRespose() {
        return respose;
    }

    public boolean isError() {
        return isError;
    }

    public IncentivioRestClientException getIncentivioRestClientException() {
        return incentivioRestClientException;
    }

}
