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
            String[] wwwAuth = wwwAuthTemp.split(",");

            String code = wwwAuth[0].split("=")[1].replaceAll("^\"|\"$", "");
            String message = wwwAuth[1].split("=")[1].replaceAll("^\"|\"$", "");

            throw new IncentivioRestClientException(response.getStatusCode(), code, message);
        } else {
            throw new IncentivioRestClientException(response.getStatusCode(), headers.getFirst("incentivio-code"), headers.getFirst("incentivio-message"));
        }
    }

}
