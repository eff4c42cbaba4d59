package com.seldevel.ecx.container.restclient;

/**
 * Failure of a call to the agent's REST API: the HTTP status code (0 when no response came) and
 * the response body, if any.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private int code = 0;
    private String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message, int code, String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
