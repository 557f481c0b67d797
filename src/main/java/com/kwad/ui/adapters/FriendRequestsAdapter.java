package com.kwad.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.RegisterActivity;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for pending friend requests, each with accept and decline toggles that send the answer once
 * and then show the result text in place of the buttons.
 */
public class FriendRequestsAdapter extends ArrayAdapter<KwadProfile> {
    /**
     * getCount and getItem read this list, not the one passed to the constructor, so it starts
     * empty and rows appear only after setItem.
     */
    private List<KwadProfile> connectionsList = new ArrayList<>();
    private int listLayoutResource = R.layout.list_item_friend_request;
    /**
     * One flag shared by all rows. It is read later, when the profile callback in logEvent()
     * arrives, so it holds whichever button was checked last by then.
     */
    private boolean isAcceptedSend = false;
    private LayoutInflater li;
    Context context;

    /**
     * Only the reference is swapped, so the caller has to notify the adapter to redraw.
     */
    public void setItem(List<KwadProfile> newFriendsList) {
        this.connectionsList = newFriendsList;
    }

    /**
     * Holds child views for one row.
     */
    class ViewHolder {
        public TextView name;
        public CircleImageView avatar;
        private ToggleButton acceptButton;
        private ToggleButton declineButton;
        private TextView tvStatus;

        public ViewHolder(View root) {
            this.name = (TextView) root.findViewById(android.R.id.text1);
            this.avatar = (CircleImageView) root.findViewById(R.id.avatarView);
            this.acceptButton = (ToggleButton) root.findViewById(R.id.acceptButton);
            this.declineButton = (ToggleButton) root.findViewById(R.id.declineButton);
            this.tvStatus = (TextView) root.findViewById(R.id.status);
        }
    }

    /**
     * Resource 0 is never inflated because getView uses listLayoutResource.
     */
    public FriendRequestsAdapter(Context context, List<KwadProfile> items) {
        super(context, 0, items);
        this.context = context;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return connectionsList.size();
    }

    @Override
    public KwadProfile getItem(int position) {
        // Throws for a position outside 0 to getCount() - 1.
        return connectionsList.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds data to the view for one row.
     *
     * @param position    the position.
     * @param convertView the reusable view.
     * @param parent      the parent ViewGroup.
     * @return the view for this row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KwadProfile item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(listLayoutResource, parent, false);
            holder = new ViewHolder(convertView);
            //store the holder in the tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getDisplayName());
        DataManager.getInstance(getContext()).getAsset(item.getPhotoUri(),
                holder.avatar, null, false);
        // Anonymous listeners can only capture final locals.
        final ViewHolder finalHolder = holder;
        // A recycled row may still show the answer given on another item; the old listeners ignore
        // unchecking.
        holder.acceptButton.setChecked(false);
        holder.declineButton.setChecked(false);
        holder.acceptButton.setVisibility(View.VISIBLE);
        holder.declineButton.setVisibility(View.VISIBLE);
        holder.tvStatus.setVisibility(View.INVISIBLE);
        // Listeners are replaced on every bind so a recycled row acts on the current item, not the
        // one it last showed.
        holder.acceptButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking is ignored, so the setChecked(false) on the other button
                        // below does not send a second answer.
                        if (isChecked) {
                            // Must be set before logEvent(), which reads it only when the profile
                            // arrives.
                            isAcceptedSend = true;
                            logEvent();
                            DataManager.getInstance(getContext())
                                    .sendConfirmFriendRequest(item.getId(),
                                            DataManager.ConfirmFriendRequest.ACCEPTED, null);
                            finalHolder.declineButton.setChecked(false);
                            // Hiding both buttons keeps this row from sending another answer.
                            showStatus(finalHolder.acceptButton, finalHolder.declineButton, finalHolder.tvStatus, "Accepted");
                        }
                    }
                });
        holder.declineButton.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            isAcceptedSend = false;
                            logEvent();
                            DataManager.getInstance(getContext())
                                    .sendConfirmFriendRequest(item.getId(),
                                            DataManager.ConfirmFriendRequest.REJECTED, null);
                            finalHolder.acceptButton.setChecked(false);
                            showStatus(finalHolder.acceptButton, finalHolder.declineButton, finalHolder.tvStatus, "Decline");
                        }
                    }
                });
        return convertView;
    }

    /**
     * Fetches the user's own profile first, because the event needs its college. A FORCE_UPDATE
     * status clears saved prefs, opens RegisterActivity and finishes the activity. Any other
     * status logs nothing.
     */
    private void logEvent() {
        DataManager.getInstance(getContext()).getMyProfile(new DataManager.ProfileCallbacks() {
            @Override
            public void onProfileDownloaded(KwadProfile profile) {
                if (profile.getStatus().equals("SUCCESS")) {
                    FriendRequestsAdapter.this.logEvent(profile);
                } else if (profile.getStatus().equals("FORCE_UPDATE")) {
                    // context must be an Activity here, or the cast throws.
                    Activity activity = (Activity) context;
                    Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(context);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(context, RegisterActivity.class);
                    context.startActivity(i);
                    activity.finish();
                }
            }

            @Override
            public void onProfileUpdated(KwadProfile profile) {
                // An updated profile is never logged, only checked for FORCE_UPDATE.
                if (profile.getStatus().equals("FORCE_UPDATE")) {
                    Activity activity = (Activity) context;
                    Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                    PrefsManager prefsManager = PrefsManager.getInstance(context);
                    prefsManager.clearSavedData();
                    Intent i = new Intent(context, RegisterActivity.class);
                    context.startActivity(i);
                    activity.finish();
                }
            }
        });
    }

    private void logEvent(KwadProfile profile) {
        CustomEvent customEvent = new CustomEvent("Friends Request");
        customEvent.putCustomAttribute("University", profile.getCollege());
        // Roles not listed leave out the "User Role" attribute.
        switch (DataManager.getInstance(getContext()).getUserRole()) {
            case ADMIN:
                customEvent.putCustomAttribute("User Role", "Admin");
                break;
            case LAUNCHSQUAD:
                customEvent.putCustomAttribute("User Role", "Launch Squad");
                break;
            case REGULAR:
                customEvent.putCustomAttribute("User Role", "Regular");
                break;
            case ANONYMOUS:
                customEvent.putCustomAttribute("User Role", "Anonymous");
                break;
        }
        if (isAcceptedSend) {
            customEvent.putCustomAttribute("Status", "Accepted");
        } else {
            customEvent.putCustomAttribute("Status", "Rejected");
        }

        Answers.getInstance().logCustom(customEvent);
    }


    private void showStatus(ToggleButton acceptButton,
                            ToggleButton declineButton, TextView tvStatus, String status) {
        acceptButton.setVisibility(View.INVISIBLE);
        declineButton.setVisibility(View.INVISIBLE);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(status);
    }


}
