package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /assets/delete: only a status, which the app does not read.
 */
@SuppressWarnings("unused")
public class DeleteAssetResponse {

    @Expose
    private String status;
}
