package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.kwad.geofence.CheckInService;

/**
 * Check-in screen of the bottom navigation: one button that checks the user in at the current
 * position. The check-in itself (location, server call, the fence that repeats it) is done by
 * CheckInService.
 */
public class CheckInFragment extends KwadFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button checkInButton = new Button(getActivity());
        checkInButton.setText("Check in here");
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startService(new Intent(getActivity(), CheckInService.class));
                Toast.makeText(getActivity(), "Checking you in...", Toast.LENGTH_SHORT).show();
            }
        });

        FrameLayout root = new FrameLayout(getActivity());
        root.addView(checkInButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
