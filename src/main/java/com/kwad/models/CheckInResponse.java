package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /ics/checkin: the radius in metres of the next check-in fence and the interval to
 * check in again.
 */
public class CheckInResponse {

    @Expose
    private String status;
    @Expose
    private int accuracy;
    @Expose
    private int interval;

    public String getStatus() {
        return status;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getInterval() {
        return interval;
    }
}
