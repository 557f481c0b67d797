/*
 * Pairs a list of GetAssetResponse entries with a status string; the constructor sets both and the
 * two getters return them as stored, without copying.
 */
package com.kwad.models.test;

import com.kwad.models.GetAssetResponse;

import java.util.ArrayList;

public class FetchAssetsResponse {
    ArrayList<GetAssetResponse> data;
    String status;

    public FetchAssetsResponse(ArrayList<GetAssetResponse> data, String status) {
        this.data = data;
        this.status = status;
    }

    public ArrayList<GetAssetResponse> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
