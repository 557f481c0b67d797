/*
 * Shows a grid of invitees inside an EventDetailsScreen and sizes its container to fit the number
 * of entries. setInviteeListingHeight stores the InviteesListing that setGridParams later uses to
 * set the height. setInviteData then binds the list to a new adapter and shows the "more" label
 * for long lists. A failure callback with status FORCE_UPDATE clears saved preferences and
 * restarts at RegisterActivity. The host activity must be an EventDetailsScreen, because epId and
 * both action-item clicks cast to it.
 */
package com.kwad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kwad.adapters.InviteStatusAdapter;
import com.kwad.models.InviteStatusRequest;
import com.kwad.models.InviteStatusResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InviteesListing;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class NoResponseInvitationFragment extends KwadFragment implements DataManager.DataManagerCallbacks, DataManager.InvitedStatusCallBacks {

    /**
     * This holds only the instance most recently returned by getInstance, until it is destroyed.
     */
    private static NoResponseInvitationFragment instance;

    private View view;
    private GridView invitedProfileGrid;
    private ArrayList<InviteStatusResponse> kwadProfileArrayList;
    private RelativeLayout layoutInvitees;
    private TextView txtMore;

    private String epId;
    private InviteStatusAdapter inviteStatusAdapter;
    private InviteesListing inviteesListing;

    /**
     * Each call replaces the static reference. onDestroy clears it only while it still points to
     * the instance being destroyed, so destroying an older instance leaves a newer one in place.
     */
    public static NoResponseInvitationFragment getInstance() {
        instance = new NoResponseInvitationFragment();
        return instance;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    public void setInviteeListingHeight(InviteesListing inviteeListing) {
        // Must be called before setInviteData, because setGridParams calls setHeight on this
        // field.
        inviteesListing = inviteeListing;
    }

    @Override
    public void onInvitedStatusDownloaded(final List<InviteStatusResponse> invitedProfile, String status) {

    }

    @Override
    public void onError(RetrofitError error) {

    }

    @Override
    public void onInvitedStatusDownloadedFailure(final String status) {
        // Only FORCE_UPDATE triggers a response: saved data is cleared, registration is opened and
        // the host activity finishes. Any other status is ignored.
        if (status.equals("FORCE_UPDATE")) {
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            prefsManager.clearSavedData();
            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    public void initViews(final View view) {
        invitedProfileGrid = (GridView) view.findViewById(R.id.grid_accepted_people);
        txtMore = (TextView) view.findViewById(R.id.txtMore);
        layoutInvitees = (RelativeLayout) view.findViewById(R.id.layoutInvitees);

        invitedProfileGrid.setOnTouchListener(new View.OnTouchListener() {

            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the grid still handle the touch itself. The parent chain
                // walks four ancestors up, so it depends on the layout nesting the grid that deep.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Both branches inflate a fresh view, so initViews rebinds every field to the new widgets,
        // and epId is re-read from the host activity.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kwad_blank, container, false);
            initViews(view);
            epId = ((EventDetailsScreen) getActivity()).getEpId();

        } else {
            view = null;
            view = inflater.inflate(R.layout.fragment_kwad_blank, container, false);
            initViews(view);
            epId = ((EventDetailsScreen) getActivity()).getEpId();
        }

        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The "more" label only shows a toast.
                Toast.makeText(getActivity(), "no response", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
    /**
     * Builds a request for profiles with status NEW for this event, passing this fragment as both
     * callbacks. onInvitedStatusDownloaded leaves its results unused.
     */
    private void downloadData() {
        InviteStatusRequest request = new InviteStatusRequest();
        request.setStatus("NEW");
        request.setEventId(epId);
        DataManager.getInstance(getActivity()).getInvitedProfileList(this, this, request);

    }

    @Override
    public void onLeftActionItemClick() {
        ((EventDetailsScreen)(EventDetailsScreen)getActivity()).onLeftActionItemClick();
    }

    /**
     * Picks the container height by count: fewer than 4 entries gives 150dp, 4 to 6 gives 270dp,
     * and 7 or more gives 390dp. For example, a size of 5 gives 270dp, which is 540px at a density
     * of 2.0.
     */
    public void setGridParams(int size) {
        int heightInPixels;
        if (size < 4) {
            heightInPixels = getPixels(150);
        } else if (size < 7) {
            heightInPixels = getPixels(270);
        } else {
            heightInPixels = getPixels(390);
        }
        inviteesListing.setHeight(heightInPixels, R.id.layoutInvitees, layoutInvitees);
    }

    /**
     * Converts dp to pixels as density times dp, truncated toward zero. For example, 150dp at a
     * density of 1.5 gives 225. It returns 0 when the fragment has no activity.
     */
    private int getPixels(final int sizeInDP) {
        DisplayMetrics metrics = new DisplayMetrics();
        int i = 0;
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            i = (int) (metrics.density * sizeInDP);
        }

        return i;
    }

    @Override
    public void onRightActionItemClick() {
        ((EventDetailsScreen)(EventDetailsScreen)getActivity()).onRightActionItemClick();
    }


    public void setInviteData(final InviteesListing inviteesListing, final List<InviteStatusResponse> invitedProfile) {
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        kwadProfileArrayList = (ArrayList<InviteStatusResponse>) invitedProfile;
        setGridParams(invitedProfile.size());
        // The "more" label appears only for 10 or more entries.
        if (invitedProfile.size() > 9) {
            txtMore.setVisibility(View.VISIBLE);
        } else {
            txtMore.setVisibility(View.GONE);
        }

        // Both branches build a new adapter over the current list on every call and attach it to
        // the grid.
        if (inviteStatusAdapter == null) {
            inviteStatusAdapter = new InviteStatusAdapter(getActivity(), kwadProfileArrayList, 2);
            invitedProfileGrid.setAdapter(inviteStatusAdapter);
        } else {
            inviteStatusAdapter = null;
            inviteStatusAdapter = new InviteStatusAdapter(getActivity(), kwadProfileArrayList, 2);
            invitedProfileGrid.setAdapter(inviteStatusAdapter);
        }
    }

    public InviteStatusAdapter getInviteStatusAdapter() {
        return inviteStatusAdapter;
    }
}
