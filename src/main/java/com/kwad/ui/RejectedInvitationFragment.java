/*
 * Fragment for the rejected-invitations part of an event's details. It requires its host to be an
 * EventDetailsScreen, which supplies the event id and receives forwarded toolbar clicks.
 * downloadData asks DataManager for invitees with status "NO". setInviteData fills the grid, sizes
 * its container through an InviteesListing given earlier by setInviteeListingHeight, and shows the
 * "more" label when there are more than nine people. The inflated view is kept and reused across
 * onCreateView calls.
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

public class RejectedInvitationFragment extends KwadFragment implements
		DataManager.DataManagerCallbacks, DataManager.InvitedStatusCallBacks

{
	
	private View view;
	RelativeLayout layoutInvitees = null;
	private GridView invitedProfileGrid;
	private String epId;
	private ArrayList<InviteStatusResponse> kwadProfileArrayList;
	private InviteStatusAdapter inviteStatusAdapter;
	private TextView txtMore;
	
	private InviteesListing inviteesListing;
	
	private static RejectedInvitationFragment instance;
	
	public static RejectedInvitationFragment getInstance () {
		// Builds a new fragment on every call and overwrites the static reference, so earlier
		// instances are not returned.
		instance = new RejectedInvitationFragment();
		return instance;
	}
	
	/**
	 * Initializes UI Components
	 */
	public void initViews ( View view ) {
		invitedProfileGrid = (GridView) view.findViewById(R.id.grid_accepted_people);
		txtMore = (TextView) view.findViewById(R.id.txtMore);
		layoutInvitees = (RelativeLayout) view
				.findViewById(R.id.layoutInvitees);
		invitedProfileGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch ( View v, MotionEvent event ) {
				// Stops the fourth ancestor from intercepting touches, so the grid receives them
				// inside its enclosing container. Returning false leaves normal grid handling in
				// place.
				v.getParent().getParent().getParent().getParent()
					.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	/**
	 * Download data
	 */
	public void downloadData () {
		InviteStatusRequest inviteStatusRequest = new InviteStatusRequest();
		inviteStatusRequest.setStatus("NO");
		// epId is assigned in onCreateView, so this needs to run after the view has been created.
		inviteStatusRequest.setEventId(epId);
		DataManager.getInstance(getActivity()).getInvitedProfileList(this, this,
				inviteStatusRequest);
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		// The same view is inflated only once. On later calls, the widgets are still looked up
		// again and the event id is read again from the host.
		if ( view == null ) {
			view = inflater.inflate(R.layout.fragment_kwad_blank, container, false);
			initViews(view);
			epId = ((EventDetailsScreen) getActivity()).getEpId();
		} else {

		    initViews(view);
		    epId = ((EventDetailsScreen) getActivity()).getEpId();
		}
		txtMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				Toast.makeText(getActivity(), "reject", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}

	public void setGridParams ( int size ) {
		int height = 0;
		// Fewer than 4 people gives 150dp, 4 to 6 gives 270dp, and 7 or more gives 390dp.
		// setInviteeListingHeight must have been called first.
		if ( size < 4 ) {
			height = getPixels(150);
		} else if ( size < 7 ) {
			height = getPixels(270);
		} else {
			height = getPixels(390);
		}
		inviteesListing.setHeight(height, R.id.layoutInvitees,
				layoutInvitees);
	}

	private int getPixels ( int sizeInDP ) {
		int pixels = 0;
		if ( getActivity() != null ) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The dp value is multiplied by the display density and truncated. For example, 270dp
			// at density 3 gives 810px. When detached from an activity the result is 0.
			int fpixels = (int) (metrics.density * sizeInDP);
			pixels = fpixels;
		}
		return pixels;
	}

	public void setInviteeListingHeight ( InviteesListing inviteesListing ) {
		this.inviteesListing = inviteesListing;
	}

	@Override
	public void onLeftActionItemClick () {
		((EventDetailsScreen) getActivity()).onLeftActionItemClick();
	}

	@Override
	public void onRightActionItemClick () {
		((EventDetailsScreen) getActivity()).onRightActionItemClick();
	}

	@Override
	public void onError ( RetrofitError error ) {
		
	}

	@Override
	public void onInvitedStatusDownloaded (List<InviteStatusResponse> invitedProfile, String msg ) {
		
	}

	@Override
	public void onInvitedStatusDownloadedFailure ( String msg ) {
		// On FORCE_UPDATE, saved data is cleared, registration opens and the host activity
		// finishes. Other messages are ignored.
		if(msg.equals("FORCE_UPDATE")){
			Toast.makeText(getActivity(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
			PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
			prefsManager.clearSavedData();
			final Intent i = new Intent(getActivity(), RegisterActivity.class);
			startActivity(i);
			getActivity().finish();
		}
	}
	
	public void setInviteData (InviteesListing inviteesListing,
			List<InviteStatusResponse> invitedProfile) {
		// This cast requires the caller to pass an ArrayList.
		this.kwadProfileArrayList = (ArrayList<InviteStatusResponse>) invitedProfile;
		setGridParams(invitedProfile.size());
		// The "more" label appears only for more than nine invitees. For example, 10 shows it and
		// 9 hides it.
		if ( invitedProfile.size() > 9 ) {
			txtMore.setVisibility(View.VISIBLE);
		} else {
			txtMore.setVisibility(View.GONE);
		}
		
		// 3 is the adapter's status for rejected invitations
		if(inviteStatusAdapter ==null){
			inviteStatusAdapter = new InviteStatusAdapter(getActivity(),
					kwadProfileArrayList , 3);
		    invitedProfileGrid.setAdapter(inviteStatusAdapter);
		}else{
			inviteStatusAdapter = null;
			inviteStatusAdapter = new InviteStatusAdapter(getActivity(),
                    kwadProfileArrayList , 3);
		     invitedProfileGrid.setAdapter(inviteStatusAdapter);
		}
	}
	
}
