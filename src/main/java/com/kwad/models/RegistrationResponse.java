package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /auth/iregister: the session token and the key that validates the account (sent back
 * in ValidationRequest as validation_key).
 */
public class RegistrationResponse {

    @Expose
    private String status;
    @Expose
    private String token;
    @Expose
    @SerializedName(value = "validation_key", alternate = {"validationKey"})
    private String validationKey;

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getValidationKey() {
        return validationKey;
    }
}
