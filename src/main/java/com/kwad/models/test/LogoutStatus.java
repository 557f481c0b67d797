/*
 * Holds one status string with a plain getter and setter.
 */
package com.kwad.models.test;

public class LogoutStatus {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
