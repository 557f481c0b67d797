package com.kwad.ui;

import android.net.Uri;

/**
 * Host activities implement this to receive a Uri from a fragment.
 */
public interface OnFragmentInteractionListener
{

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
	public void onFragmentInteraction(Uri uri);

}
