/*
 * Carries the current and the new password to the change-password call, each under its field name
 * as the JSON key.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /api/auth/changepassword.
 */
public class ResetPasswordRequest {

    @Expose
    private String oldPassword;
    @Expose
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
