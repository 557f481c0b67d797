/*
 * Lists the keys of one S3 bucket in a list screen and downloads the tapped object into the app's
 * cache directory. onCreate builds the client and an empty adapter, then lists the bucket on a
 * background thread and posts the keys, with any error message, back to the UI thread.
 * onListItemClick reads the key from that same adapter and fetches the object on another thread,
 * and a toast reports the saved path or the failure. The one client is used by the listing thread
 * and by every download thread.
 */
package com.kwad.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.kwad.sns.aws.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen behind MainActivity's "downloads" button: lists the objects of the test bucket
 * (sns.aws.Constants) and downloads the one tapped into the app's cache folder.
 */
public class AmazonDownloadActivity extends ListActivity {

    /**
     * Built once in onCreate and used by the listing thread and by each download thread started
     * from a tap.
     */
    private AmazonS3Client s3Client;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s3Client = new AmazonS3Client(new BasicAWSCredentials(Constants.AWS_ACCESS_KEY, Constants.AWS_SECRET_KEY));
        s3Client.setEndpoint(com.kwad.server.KwadClient.S3_ENDPOINT);
        // The adapter starts empty; rows appear only after the listing thread posts its keys back.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);

        // The S3 calls block, so they run off the UI thread.
        new Thread() {
            @Override
            public void run() {
                final List<String> keys = new ArrayList<String>();
                String error = null;
                try {
                    for (S3ObjectSummary summary : s3Client.listObjects(Constants.BUCKET_NAME).getObjectSummaries()) {
                        keys.add(summary.getKey());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                // error is assigned in the catch, so it is not effectively final; this copy lets
                // the Runnable capture it.
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keys gathered before an exception are still shown, and the toast
                        // follows. If the listing fails at once, the list stays empty and only the
                        // toast appears.
                        adapter.addAll(keys);
                        if (failure != null) {
                            Toast.makeText(AmazonDownloadActivity.this, "Listing failed: " + failure, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter rows are the listed keys, so position maps straight to a key. For
        // "photos/a.jpg", lastIndexOf gives 6 and the file is "a.jpg"; a key without '/' gives -1
        // + 1 = 0, so the whole key is the name.
        final String key = adapter.getItem(position);
        // Keys may contain folders; the file is named after the last part.
        final File target = new File(getCacheDir(), key.substring(key.lastIndexOf('/') + 1));
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    s3Client.getObject(new GetObjectRequest(Constants.BUCKET_NAME, key), target);
                    result = "Downloaded to " + target.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "Download failed: " + e.getMessage();
                }
                // Copied to a final local for the same reason as failure above, since result is
                // assigned in two branches.
                final String message = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AmazonDownloadActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
