package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries an AWS key, secret and token, plus the S3 bucket and prefix for an asset.
 */
public class GetAssetResponse {

	/**
	 * asset_id and s3_object are deserialized, but this class has no accessors for them.
	 */
	@Expose
	private String asset_id;

	/**
	 * The credentials are held as plain strings on this object, so it should be kept out of logs.
	 */
	@SerializedName("aws_key")
	@Expose
	private String awsKey;

	@SerializedName("aws_secret")
	@Expose
	private String awsSecret;

	@SerializedName("aws_token")
	@Expose
	private String awsToken;

	@SerializedName("s3_bucket")
	@Expose
	private String s3Bucket;

	@Expose
	private String s3_object;

	@Expose
	private String prefix;

	/**
	 * @return the awsKey
	 */
	public String getAwsKey() {
		return awsKey;
	}

	/**
	 * @param awsKey
	 *            the awsKey to set
	 */
	public void setAwsKey(String awsKey) {
		this.awsKey = awsKey;
	}

	/**
	 * @return the awsSecret
	 */
	public String getAwsSecret() {
		return awsSecret;
	}

	/**
	 * @param awsSecret
	 *            the awsSecret to set
	 */
	public void setAwsSecret(String awsSecret) {
		this.awsSecret = awsSecret;
	}

	/**
	 * @return the awsToken
	 */
	public String getAwsToken() {
		return awsToken;
	}

	/**
	 * @param awsToken
	 *            the awsToken to set
	 */
	public void setAwsToken(String awsToken) {
		this.awsToken = awsToken;
	}

	/**
	 * @return the s3Bucket
	 */
	public String getS3Bucket() {
		return s3Bucket;
	}

	/**
	 * @param s3Bucket
	 *            the s3Bucket to set
	 */
	public void setS3Bucket(String s3Bucket) {
		this.s3Bucket = s3Bucket;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefixes() {
		return prefix;
	}

	/**
	 * @param prefix
	 *            the prefix to set
	 */
	public void setPrefixes(String prefix) {
		this.prefix = prefix;
	}

}
