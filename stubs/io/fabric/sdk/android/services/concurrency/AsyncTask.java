/*
 * Stand-in for Fabric's AsyncTask: Fabric is not served. Fabric's class is a copy of Android's
 * AsyncTask (onPreExecute, doInBackground, onProgressUpdate, onPostExecute, execute), so the
 * stand-in is Android's own.
 */
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
