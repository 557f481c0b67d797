/*
 * Builds a two-button AlertDialog from the arguments bundle that newInstance fills. The request
 * code is read once in onCreateDialog and captured by both click listeners. Each click looks up
 * the host activity at that moment and calls the matching ConfirmDialogListener method with the
 * code. If the activity does not implement the listener, the click is not reported.
 */
package com.kwad.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Two-button question. The button pressed is reported, with the request code given to
 * newInstance, to the host activity, which must implement ConfirmDialogListener to hear it.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The request code lets one activity that shows several confirm dialogs tell them apart.
     */
    public interface ConfirmDialogListener {
        void onPositiveClick(int requestCode);
        void onNegativeClick(int requestCode);
    }

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_REQUEST_CODE = "request_code";

    /**
     * All four texts are string resource ids.
     */
    public static ConfirmDialogFragment newInstance(int title, int message, int positive, int negative, int requestCode) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_MESSAGE, message);
        args.putInt(KEY_POSITIVE, positive);
        args.putInt(KEY_NEGATIVE, negative);
        // The request code is kept in the arguments so it comes back unchanged in the callbacks
        // after the fragment is recreated.
        args.putInt(KEY_REQUEST_CODE, requestCode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment built without newInstance has no arguments here.
        final Bundle args = getArguments();
        final int requestCode = args.getInt(KEY_REQUEST_CODE);

        // The int overloads of setTitle, setMessage and the button setters treat the stored values
        // as string resource ids.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE))
                .setMessage(args.getInt(KEY_MESSAGE))
                .setPositiveButton(args.getInt(KEY_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is fetched at click time rather than when the dialog is
                        // built, so after recreation the current activity receives the result.
                        if (getActivity() instanceof ConfirmDialogListener) {
                            ((ConfirmDialogListener) getActivity()).onPositiveClick(requestCode);
                        }
                    }
                })
                .setNegativeButton(args.getInt(KEY_NEGATIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ConfirmDialogListener) {
                            ((ConfirmDialogListener) getActivity()).onNegativeClick(requestCode);
                        }
                    }
                })
                .create();
    }
}
