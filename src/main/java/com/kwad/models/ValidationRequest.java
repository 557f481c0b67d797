/*
 * Pairs a token with a validation key for a validation call. Gson sends them under the JSON keys
 * token and validation_key, and both values are given to the constructor and can be replaced by
 * the setters.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidationRequest {

    @Expose
    private String token;

    @Expose
    @SerializedName("validation_key")
    private String validationKey;

    public ValidationRequest(String token, String validationKey) {
        this.token = token;
        this.validationKey = validationKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getValidationKey() {
        return validationKey;
    }

    public void setValidationKey(String validationKey) {
        this.validationKey = validationKey;
    }
}
