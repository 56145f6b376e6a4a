/*
 * Makes RestTemplate errors carry the server's own error code and message. Spring's default
 * handler decides which responses count as errors. handleError then always throws
 * IncentivioRestClientException with the HTTP status, plus a code and message. These come from the
 * incentivio-code and incentivio-message headers, or are parsed from WWW-Authenticate when no code
 * header is present.
 */
package com.ce.sdk.util;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;

public class CustomResponseErrorHandler implements ResponseErrorHandler {

    private ResponseErrorHandler responseErrorHandler = new DefaultResponseErrorHandler() {
    };

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return responseErrorHandler.hasError(response);
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        HttpHeaders headers = response.getHeaders();
        if (headers.containsKey("incentivio-code") && headers.getFirst("incentivio-code") != null) {
            throw new IncentivioRestClientException(response.getStatusCode(), headers.getFirst("incentivio-code"), headers.getFirst("incentivio-message"));
        } else if (headers.containsKey("WWW-Authenticate")) {
            String wwwAuthTemp = headers.getFirst("WWW-Authenticate");
            // The header is split on commas, and the first parameter supplies the code and the
            // second the message. For example, Bearer error="invalid_token",
            // error_description="expired" yields invalid_token and expired.
            String[] wwwAuth = wwwAuthTemp.split(",");

            String code = paramValue(wwwAuth, 0);
            String message = paramValue(wwwAuth, 1);

            throw new IncentivioRestClientException(response.getStatusCode(), code, message);
        } else {
            // When neither header is usable, the exception still carries the status, and its code
            // and message may be null.
            throw new IncentivioRestClientException(response.getStatusCode(), headers.getFirst("incentivio-code"), headers.getFirst("incentivio-message"));
        }
    }

    private static String paramValue(String[] params, int index) {
        if (params.length <= index) {
            return null;
        }
        String[] pair = params[index].split("=");
        // Keeps only the text between the first '=' and any second one, with one quote stripped
        // from each end. A parameter without '=' yields null.
        return pair.length > 1 ? pair[1].replaceAll("^\"|\"$", "") : null;
    }

}
