/*
 * Shows a grid of invitee profiles inside the event details screen. The host pushes data in
 * through setInviteData, which uses setGridParams and the supplied InviteesListing to size the
 * enclosing layout by list length. It also toggles the "more" label and installs a fresh
 * InviteStatusAdapter. Of the DataManager callbacks, only the FORCE_UPDATE failure acts: it clears
 * saved preferences and sends the user to registration. Action-bar clicks go to the host activity,
 * which must be an EventDetailsScreen.
 */
package com.kwad.ui;

import android.annotation.SuppressLint;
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
import com.kwad.models.InviteStatusResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.InviteesListing;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class AcceptedInvitationFragment extends KwadFragment implements DataManager.DataManagerCallbacks,DataManager.InvitedStatusCallBacks {
    private GridView invitedProfileGrid;
    private View view;
    private InviteStatusAdapter inviteStatusAdapter;
    private String epId;
    private ArrayList<InviteStatusResponse> kwadProfileArrayList;
    private TextView txtMore;
    private RelativeLayout layoutInvitees;
    /**
     * Holds the most recent fragment made by getInstance and is overwritten on each call.
     */
    private static AcceptedInvitationFragment instance;

    private InviteesListing inviteesListing;

    /**
     * Only stores the reference; no height is applied here.
     */
    public void setInviteeListingHeight(InviteesListing inviteesListing) {
        this.inviteesListing = inviteesListing;
    }

    /**
     * Constructs a new fragment on every call rather than reusing the stored one.
     */
    public static AcceptedInvitationFragment getInstance(){
        instance = new AcceptedInvitationFragment();
        return instance;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView reuses the same hierarchy.
        // Both branches rebind the widgets and re-read epId from the host, whose cast throws
        // ClassCastException if it is not an EventDetailsScreen.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_kwad_blank, container, false);
            initViews(view);
            epId = ((EventDetailsScreen)getActivity()).getEpId();
        }else{
            initViews(view);
            epId = ((EventDetailsScreen)getActivity()).getEpId();
        }
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only a fixed toast.
                Toast.makeText(getActivity(), "accept", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /*
     * Initialize Views
     * returns void
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews(View view){
        invitedProfileGrid = (GridView) view.findViewById(R.id.grid_accepted_people);
        txtMore = (TextView)view.findViewById(R.id.txtMore);
        layoutInvitees = (RelativeLayout)view.findViewById(R.id.layoutInvitees);
        // Returning false leaves normal grid handling intact; the getParent chain assumes the
        // scrolling ancestor sits exactly four levels up, and a shallower nesting would yield null
        // and throw.
        invitedProfileGrid.setOnTouchListener(new View.OnTouchListener() {
           // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Network errors are ignored here.
     */
    @Override
    public void onError(RetrofitError error) {

    }

    /**
     * The result is ignored here; the grid is filled through setInviteData instead.
     */
    @Override
    public void onInvitedStatusDownloaded(List<InviteStatusResponse> invitedProfileList, String message) {

    }

    @Override
    public void onInvitedStatusDownloadedFailure(String message) {
        // Compared with equals on the message, so a null message throws; any other message does
        // nothing.
        if(message.equals("FORCE_UPDATE")){
            Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();

            PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
            // Saved data is cleared before registration starts and the host finishes, so the user
            // cannot return to this screen.
            prefsManager.clearSavedData();

            Intent i = new Intent(getActivity(), RegisterActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }
    /**
     * Picks a height by size: under 4 gives 150dp, 4 to 6 gives 270dp, 7 or more gives 390dp. For
     * example, 5 invitees at density 2.0 give 540 pixels. The height is applied only while
     * attached to an activity.
     */
    public void setGridParams(int listSize,InviteesListing inviteesListing){

        int height;
        if(listSize < 4){
            height = getPixels(150,inviteesListing);
        }
        else if(listSize < 7){
            height = getPixels(270,inviteesListing);
        }
        else{
            height = getPixels(390,inviteesListing);
        }
        if (getActivity() != null){
            inviteesListing.setHeight(height, R.id.layoutInvitees, layoutInvitees);
        }
    }

    /**
     * Multiplies dp by the display density and truncates, so 150dp at 1.5 gives 225; a detached
     * fragment gets 0.
     */
    private int getPixels(int dp,InviteesListing inviteesListing) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int pixels = 0;
        if (getActivity() !=null){
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            pixels = (int) (displayMetrics.density * dp);
        }
        return pixels;
    }

    /**
     * Both action-bar handlers forward to the host, whose cast throws if it is another activity
     * type.
     */
    @Override
    public void onLeftActionItemClick() {
        ((EventDetailsScreen)(EventDetailsScreen)getActivity()).onLeftActionItemClick();
    }

    @Override
    public void onRightActionItemClick() {
        ((EventDetailsScreen)(EventDetailsScreen)getActivity()).onRightActionItemClick();
    }

    public void setInviteData(InviteesListing inviteesListing,List<InviteStatusResponse> invitedProfileList){
        // The cast requires the caller to pass an ArrayList; any other List throws
        // ClassCastException.
        kwadProfileArrayList = (ArrayList<InviteStatusResponse>) invitedProfileList;
        setGridParams(invitedProfileList.size(),inviteesListing);
        // The label appears only for 10 or more invitees.
        if(invitedProfileList.size() > 9){
            txtMore.setVisibility(View.VISIBLE);
        }
        else{
            txtMore.setVisibility(View.GONE);
        }
        // Both branches build a new adapter, so the grid always shows the newly passed list.
        if(inviteStatusAdapter == null){
            inviteStatusAdapter = new InviteStatusAdapter(getActivity(), kwadProfileArrayList,1);
            invitedProfileGrid.setAdapter(inviteStatusAdapter);
        }else{
            inviteStatusAdapter = null;
            inviteStatusAdapter = new InviteStatusAdapter(getActivity(), kwadProfileArrayList,1);
            invitedProfileGrid.setAdapter(inviteStatusAdapter);
        }
    }
}
