package com.kwad.sns.aws.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.kwad.utils.KwadLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One upload of a local file (any Uri the content resolver opens) to an S3 bucket and key.
 */
public class UploadModel {

    private static final String TAG = "UploadModel";

    private final Context mContext;
    private final String mBucket;
    private final String mKey;
    private final Uri mUri;
    private final TransferManager mTransferManager;

    public UploadModel(Context context, String bucket, String key, Uri uri, TransferManager transferManager) {
        mContext = context;
        mBucket = bucket;
        mKey = key;
        mUri = uri;
        mTransferManager = transferManager;
    }

    /**
     * Runs the whole upload on the calling thread and returns when it is done; failures are
     * logged.
     */
    public Runnable getUploadRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                upload();
            }
        };
    }

    private void upload() {
        InputStream in = null;
        try {
            // The bytes are read first so the content length is known before sending.
            in = mContext.getContentResolver().openInputStream(mUri);
            if (in == null) {
                KwadLog.log(TAG, "cannot open " + mUri);
                return;
            }
            byte[] bytes = IOUtils.toByteArray(in);

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(bytes.length);
            String type = mContext.getContentResolver().getType(mUri);
            metadata.setContentType(type != null ? type : "image/jpeg");

            KwadLog.log(TAG, "uploading " + getFileName() + " (" + bytes.length + " bytes) to " + mBucket + "/" + mKey);
            Upload upload = mTransferManager.upload(mBucket, mKey, new ByteArrayInputStream(bytes), metadata);
            upload.waitForUploadResult();
            KwadLog.log(TAG, "uploaded " + mBucket + "/" + mKey);
        } catch (IOException e) {
            KwadLog.log(TAG, "upload failed: " + e.toString());
        } catch (InterruptedException e) {
            KwadLog.log(TAG, "upload interrupted");
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // AmazonClientException / AmazonServiceException
            KwadLog.log(TAG, "upload failed: " + e.toString());
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Display name of the file for the log; the last path segment when the provider has none.
     */
    private String getFileName() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // not a content Uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mUri.getLastPathSegment();
    }
}
