package com.ralbedor.thedailywheel.vo;

/**
 * The outcome of one HTTP call. responseCode stays 0 when no response arrived; response holds the
 * body as read, and error a failure text.
 */
public class HttpResponseVO {
    private String response = "";
    private int responseCode;
    private String error;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "HttpResponseVO{responseCode=" + responseCode + ", response='" + response + "', error='" + error + "'}";
    }
}
