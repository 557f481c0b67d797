package com.kwad.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.kwad.server.DataManager;

/**
 * Asks where a photo should come from: the gallery or the camera. In edit mode, when a photo is
 * already attached, it also offers to remove it. The choice goes to the listener set with
 * setmListener (the widgets set themselves), or else to the host activity when it implements
 * OnAddPhotoListener.
 */
public class AddPhotoDialogFragment extends DialogFragment {

    public interface OnAddPhotoListener {
        void selectFromGallery();
        void takeNewPhoto();
    }

    private OnAddPhotoListener mListener;
    private DataManager.OnActionPasser extraActionListener;
    private boolean isOnEditMode = false;

    public void setmListener(OnAddPhotoListener listener) {
        this.mListener = listener;
    }

    /**
     * Told, with the string "remove", when the user removes the attached photo.
     */
    public void setExtraActionListener(DataManager.OnActionPasser extraActionListener) {
        this.extraActionListener = extraActionListener;
    }

    public void setOnEditMode(boolean isOnEditMode) {
        this.isOnEditMode = isOnEditMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A widget that opened this dialog is made anew with its screen and can't be reached from
        // here, nor its edit mode known, so the restored dialog closes; the user opens it again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("openedByWidget")) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("openedByWidget", mListener != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of the items is the order of the cases below.
        String[] items = isOnEditMode
                ? new String[]{"Choose from gallery", "Take a new photo", "Remove photo"}
                : new String[]{"Choose from gallery", "Take a new photo"};

        return new AlertDialog.Builder(getActivity())
                .setTitle("Add a photo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnAddPhotoListener listener = getListener();
                        switch (which) {
                            case 0:
                                if (listener != null) {
                                    listener.selectFromGallery();
                                }
                                break;
                            case 1:
                                if (listener != null) {
                                    listener.takeNewPhoto();
                                }
                                break;
                            case 2:
                                if (extraActionListener != null) {
                                    extraActionListener.onPassedDatas("remove");
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private OnAddPhotoListener getListener() {
        if (mListener != null) {
            return mListener;
        }
        if (getActivity() instanceof OnAddPhotoListener) {
            return (OnAddPhotoListener) getActivity();
        }
        return null;
    }
}
