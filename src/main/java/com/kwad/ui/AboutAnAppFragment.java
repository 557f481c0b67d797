/*
 * Shows the installed app version and asks the server for the current one, revealing a button that
 * opens the store listing when the server's version is newer. onCreateView reads the package
 * versionName into the installed-version fields and then calls checkForNewVersion. That method
 * shows a non-cancelable progress dialog and hands this fragment to DataManager as the callback.
 * Exactly one of onSuccess, onError or onFailure then closes the dialog. onSuccess reads
 * installedApkVersionString, so the installed fields must be set before the request starts.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.models.Version;
import com.kwad.server.DataManager;
import com.kwad.whatsbumpin.R;

import retrofit.RetrofitError;

public class AboutAnAppFragment extends Fragment implements DataManager.DataManagerCallbacks, DataManager.GetVersionCallBack {

    private Button newVersionAvailableButton;
    private AlertDialog alertDialogNewApp;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent the root layout params from the XML are not resolved against any
        // container.
        View view = inflater.inflate(R.layout.fragment_about_an_page, null);
        TextView txtVersionName = (TextView)view.findViewById(R.id.versionName);
        newVersionAvailableButton = (Button)view.findViewById(R.id.newVersionButton);
        try {

            // Versions are compared part by part, e.g. "1.10.0" is above "1.9.5". A name
            // containing letters makes parseInt throw, and the catch below then skips
            // the server check entirely.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txtVersionName.setText("Version "+version);
            installedApkVersionString = version;
            // Dots are stripped before parsing, so "1.2.3" becomes 123; the button decision itself
            // goes through compareVersions.
            installedApkVersion = Integer.parseInt(version.replace(".",""));
            // Called only after both installed-version fields are set, since the server reply is
            // compared against them.
            checkForNewVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void checkForNewVersion()
    {
        // A new dialog is built on every call and the callbacks dismiss whichever one the field
        // holds; being non-cancelable, it stays up until a callback arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.check_for_version));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The fragment serves as both callback interfaces, so the reply lands in onSuccess,
        // onError or onFailure below.
        DataManager.getInstance(getActivity()).getAppVersion(this, this);
    }

    /**
     * Filled only in onSuccess, from the server's reply.
     */
    private String apkVersionOnServerString;
    private int apkVersionOnServer;
    private String installedApkVersionString;
    private int installedApkVersion;

    @Override
    public void onError(RetrofitError error) {

        // The isShowing guard lets this run even if the dialog was already closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Version appVersionResponse) {
        // A null server version skips the comparison, but the dialog is still dismissed below.
        if(appVersionResponse.getCurrentApkVersion()!=null)
        {
            // Each dot-separated part is compared numerically, e.g. "1.10.0" is above "1.9.5"
            // and shows the button.
            apkVersionOnServerString = appVersionResponse.getCurrentApkVersion();
            // For example, "2.0.1" becomes 201; a part containing non-digits makes parseInt throw
            // here, before both the comparison and the dismissal.
            apkVersionOnServer = Integer.parseInt(apkVersionOnServerString.replace(".",""));
            // A positive result means the server's version is newer; an equal or older one leaves
            // the button at its layout visibility.
            if(compareVersions(apkVersionOnServerString, installedApkVersionString) > 0)
            {
                //a new version is available, show this data
                newVersionAvailableButton.setVisibility(View.VISIBLE);
                newVersionAvailableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try{
                            // Opens the store listing through the market URI scheme; if no app
                            // handles it, startActivity throws and the catch shows a toast
                            // instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kwad.whatsbumpin"));
                            startActivity(intent);
                        }catch(Exception e)
                        {
                            Toast.makeText(getActivity(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                });

            }
        }
        // Runs whether or not a newer version was found.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Splits on literal dots (escaped because split takes a regex) and compares the parts
     * numerically, treating missing parts as 0, so "1.2" equals "1.2.0". For "2.0" against
     * "1.9.9", the first parts 2 and 1 differ and the result is 1. It returns -1, 0 or 1, and
     * throws NumberFormatException on a non-numeric part.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void onFailure(String message) {

        // The failure message is ignored; only the dialog is closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
