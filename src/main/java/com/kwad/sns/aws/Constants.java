/*
 * Static AWS credential strings and a bucket name shared by package code.
 */
package com.kwad.sns.aws;

public class Constants {

    public static final String AWS_ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
    public static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
    public static final String BUCKET_NAME = "edc-poc";
}
