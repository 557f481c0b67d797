package com.kwad.models.test;

/**
 * Response type of getAsset: the same status and data list as FetchAssetsResponse.
 */
public class AssetsResponseStatus extends FetchAssetsResponse {

    public AssetsResponseStatus() {
        super(null, null);
    }
}
