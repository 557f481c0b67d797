package com.kwad.sns.aws.network;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.kwad.server.KwadClient;
import com.kwad.sns.aws.Constants;
import com.kwad.sns.aws.models.UploadModel;

/**
 * Uploads a file to the bucket of sns.aws.Constants with its fixed credentials.
 */
public class TransferController {

    /**
     * Starts the upload on a new thread. The S3 key is the file's last path segment.
     */
    public static void upload(final Context context, final Uri uri) {
        new Thread() {
            @Override
            public void run() {
                AmazonS3Client s3Client = new AmazonS3Client(
                        new BasicAWSCredentials(Constants.AWS_ACCESS_KEY, Constants.AWS_SECRET_KEY));
                // The S3 endpoint is a setting (KwadClient.S3_ENDPOINT).
                s3Client.setEndpoint(KwadClient.S3_ENDPOINT);
                TransferManager transferManager = new TransferManager(s3Client);

                UploadModel model = new UploadModel(context, Constants.BUCKET_NAME,
                        uri.getLastPathSegment(), uri, transferManager);
                model.getUploadRunnable().run();
            }
        }.start();
    }
}
