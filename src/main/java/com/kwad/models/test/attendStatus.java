/*
 * Holds a single status string behind a getter and setter.
 */
package com.kwad.models.test;

public class attendStatus {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
