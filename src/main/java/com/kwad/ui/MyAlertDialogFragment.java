/*
 * Builds an alert from a title, a message and a request code kept in the fragment arguments, not
 * in fields. A dialog the system recreates therefore rebuilds the same alert in onCreateDialog.
 * The two-argument factory stores NO_REQUEST_CODE, so there OK only closes the dialog.
 */
package com.kwad.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.kwad.ui.widget.ConfirmDialogFragment;

/**
 * One-button alert. When it is created with a request code, OK reports that code to the host
 * activity through ConfirmDialogFragment.ConfirmDialogListener.onPositiveClick, so the screen can
 * act once the user has read the message.
 */
public class MyAlertDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_REQUEST_CODE = "request_code";
    /**
     * The sentinel that means no callback; a caller that passes -1 as its own code also gets none.
     */
    private static final int NO_REQUEST_CODE = -1;

    public static MyAlertDialogFragment newInstance(String title, String message) {
        return newInstance(title, message, NO_REQUEST_CODE);
    }

    public static MyAlertDialogFragment newInstance(String title, String message, int requestCode) {
        MyAlertDialogFragment frag = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once into a final local so the click listener below can use it; a missing key falls
        // back to the sentinel.
        final int requestCode = getArguments().getInt(KEY_REQUEST_CODE, NO_REQUEST_CODE);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host is checked at click time. With newInstance(t, m, 3) in an
                        // activity that implements the listener, OK calls onPositiveClick(3); in
                        // any other host the code is dropped.
                        if (requestCode != NO_REQUEST_CODE
                                && getActivity() instanceof ConfirmDialogFragment.ConfirmDialogListener) {
                            ((ConfirmDialogFragment.ConfirmDialogListener) getActivity()).onPositiveClick(requestCode);
                        }
                    }
                })
                .create();
    }
}
