package com.kwad.models.test;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of AddAssetResponse: the new asset's id and where and with which short-lived
 * credentials to upload it. Same keys as GetAssetResponse.
 */
public class AddAssetsResponsedata {

    @SerializedName("asset_id")
    String assetId;
    @SerializedName("aws_key")
    String awsKey;
    @SerializedName("aws_secret")
    String awsSecret;
    @SerializedName("aws_token")
    String awsToken;
    @SerializedName("s3_bucket")
    String s3Bucket;
    @SerializedName("s3_object")
    String s3Object;

    public String getAssetId() {
        return assetId;
    }

    public String getAwsKey() {
        return awsKey;
    }

    public String getAwsSecret() {
        return awsSecret;
    }

    public String getAwsToken() {
        return awsToken;
    }

    public String getS3Bucket() {
        return s3Bucket;
    }

    public String getS3Object() {
        return s3Object;
    }
}
