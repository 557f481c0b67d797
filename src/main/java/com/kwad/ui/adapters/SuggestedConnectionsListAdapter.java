/*
 * Shows suggested friends as rows that can send a single friend request or, in multiple-invite
 * mode, be checked in a ListView. The list shown is connectionsList, set through setItem and
 * snapshotted into connectionsListCopy. Count and items come from connectionsList, not from the
 * list given to the constructor. Searching goes through getFilter. A non-empty query starts a
 * server search whose reply refills connectionsList if that query is still the latest, while an
 * empty query restores the snapshot. A FORCE_UPDATE status, whether from the add-friend request or
 * from the search, clears saved data, opens RegisterActivity and finishes the current activity.
 */
package com.kwad.ui.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.KwadSuggestedFriendsFragment;
import com.kwad.ui.RegisterActivity;
import com.kwad.ui.widget.CheckableLinearLayout;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class SuggestedConnectionsListAdapter extends ArrayAdapter<KwadConnection> {
    /**
     * The list actually displayed. setItem stores the caller's list object itself, so filtering
     * clears and refills that same object.
     */
    private List<KwadProfile> connectionsList = new ArrayList<>();
    /**
     * A separate ArrayList snapshot made by createCopy, so clearing connectionsList during
     * filtering leaves it intact for the empty-query restore.
     */
    private List<KwadProfile> connectionsListCopy = new ArrayList();
    private LayoutInflater li;
    /**
     * Chosen in the constructor. getView also compares against it to decide whether to wire the
     * invite button.
     */
    private int listLayoutResource = R.layout.list_item_single_suggested_friend;
    private boolean isInInviteModeInternal = false;
    private boolean isMultipleInviteInternal = false;
    private Context mContext;
    private ProgressDialog addFriendProgressDialog;
    private ProgressDialog progressDialog;
    KwadSuggestedFriendsFragment fragmentinstance;
    List<? extends KwadConnection> newCopy;
    /**
     * Volatile because getFilteringResults writes it on the filter's worker thread and the search
     * callback reads it. The callback drops any reply whose query is no longer the latest.
     */
    private volatile String latestQuery;

    public SuggestedConnectionsListAdapter(Context context, KwadSuggestedFriendsFragment fragment, List<KwadConnection> objects, boolean isInInviteMode, boolean isMultipleInvite) {
        super(context, 0, objects);
        mContext = context;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isInInviteModeInternal = isInInviteMode;
        isMultipleInviteInternal = isMultipleInvite;
        // Only invite mode combined with multiple invite selects the checkable layout; every other
        // combination uses the single-request row.
        if (isInInviteModeInternal && isMultipleInviteInternal)
            listLayoutResource = R.layout.list_item_multiple_invite_friend;
        else
            listLayoutResource = R.layout.list_item_single_suggested_friend;
        this.fragmentinstance = fragment;
    }

    /**
     * Until this is called both lists are empty, so getCount returns 0.
     */
    public void setItem(List<KwadProfile> items) {
        connectionsList = items;

        createCopy(items);
    }

    private void createCopy(List<KwadProfile> friendList) {
        List<KwadProfile> filteredresult = new ArrayList<>(friendList);
        connectionsListCopy = filteredresult;
    }

    /**
     * Overrides ArrayAdapter's own storage: the objects passed to the constructor are never used
     * for the count or for items.
     */
    @Override
    public int getCount() {
        return connectionsList.size();
    }

    @Override
    public KwadConnection getItem(int position) {
        return connectionsList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KwadConnection item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(listLayoutResource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(item.getDisplayName());
        // Resets the avatar to the launcher icon first, so a recycled row does not keep the
        // previous person's photo before getAsset is handed the view.
        holder.avatar.setImageResource(R.drawable.ic_launcher);
        // Single-request rows get a fresh click listener on every bind, capturing that position's
        // item, so a recycled row always requests the person it now shows.
        if (listLayoutResource != R.layout.list_item_multiple_invite_friend) {
            holder.inviteUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests just this one id, so only the first status in the reply is read.
                    // Any status other than the four listed leaves the toast text empty.
                    DataManager.getInstance(mContext).addFriend(new
                            String[]{item.getId()}, new DataManager.AddFriendCallbacks() {
                        @Override
                        public void onPostAddFriends(List<String> addFriendsStatusList) {
                            String status = "";
                            if (addFriendsStatusList.get(0).equals("SUCCESS")) {
                                status = "Request Sent!\nIt's better to Bump with friends.";
                                Answers.getInstance().logInvite(new InviteEvent()
                                        .putMethod("In App Invite"));
                            } else if (addFriendsStatusList.get(0).equals("ALREADY_FRIEND")) {
                                status = "You are already friends.";
                            } else if (addFriendsStatusList.get(0).equals("CANNOT_SEND_FRIEND_REQUEST")) {
                                status = "Cannot send friend request.";
                            } else if (addFriendsStatusList.get(0).equals("PENDING_FRIEND_REQUEST")) {
                                status = "Pending friend request.";
                            }

                            // The reply is acted on only while the progress dialog is still
                            // showing. After dismissing it, the suggested list is reloaded through
                            // the fragment.
                            if (addFriendProgressDialog.isShowing()) {
                                addFriendProgressDialog.dismiss();
                                Toast.makeText(mContext, status, Toast.LENGTH_LONG).show();
                                fragmentinstance.getSuggestedFriends();
                            }
                        }

                        @Override
                        public void onErrorAddingFriends(String status) {
                            if (addFriendProgressDialog.isShowing()) {
                                // mContext must be an Activity for this cast to succeed. Any other
                                // error only dismisses the dialog and shows the status.
                                if (status.equals("FORCE_UPDATE")) {
                                    addFriendProgressDialog.dismiss();
                                    Activity currentActivity = (Activity) mContext;
                                    Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                                    PrefsManager prefs = PrefsManager.getInstance(mContext);
                                    prefs.clearSavedData();

                                    Intent i = new Intent(mContext, RegisterActivity.class);
                                    mContext.startActivity(i);
                                    currentActivity.finish();
                                } else {
                                    addFriendProgressDialog.dismiss();
                                    Toast.makeText(mContext, "Friend request was not sent" + '\n' + status, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    // Add friend progress dialog
                    addFriendProgressDialog = new ProgressDialog(mContext);
                    // The dialog cannot be cancelled, so it stays up until one of the callbacks
                    // dismisses it.
                    addFriendProgressDialog.setTitle(R.string.dialog_title_add_friend);
                    addFriendProgressDialog.setMessage(mContext.getString(R.string.dialog_adding_friend_content));
                    addFriendProgressDialog.setIndeterminate(true);
                    addFriendProgressDialog.setCancelable(false);
                    addFriendProgressDialog.show();
                }
            });
        }

        DataManager.getInstance(getContext()).getAsset(item.getPhotoUri(),
                holder.avatar, null, false);

        // In multiple-invite mode the ListView holds the checked state, so each bind copies it
        // onto the recycled CheckableLinearLayout. Here the parent must be a ListView.
        if (isInInviteModeInternal && isMultipleInviteInternal) {
            ListView lv = (ListView) parent;
            ((CheckableLinearLayout) holder.layout).setChecked(lv.isItemChecked(position));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the hashCode of the string id. Together with hasStableIds, this keeps the
        // same person on the same row id after the list is refiltered.
        return getItem(position).getId().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<? extends KwadConnection> results = getFilteringResults((String) constraint);
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces the shown rows in place. It publishes an
                // empty list for a new search until its reply arrives, or the unfiltered snapshot
                // for an empty query.
                connectionsList.clear();
                connectionsList.addAll((List<KwadProfile>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Records the query as the latest one. For non-empty text it starts an asynchronous server
     * search and returns the still-empty list that the search will fill. For empty text it returns
     * connectionsListCopy. A null Param fails, since its length is read.
     */
    public List<? extends KwadConnection> getFilteringResults(String Param) {
        List<? extends KwadConnection> list = new ArrayList();
        final String query = Param;
        latestQuery = query;
        if (Param.length() > 0) {
            final List<KwadProfile> filteredresult = new ArrayList<KwadProfile>();
            filteredresult.clear();
            list = filteredresult;

            DataManager.getInstance(mContext).getSuggestedFriendsBySearchList(new DataManager.SuggestedFriendsCallBacks() {
                @Override
                public void onSuggestedFriendsDownloaded(List<KwadProfile> suggestedFriendList) {
                    // For example, typing an and then ann starts two searches. If the reply for an
                    // arrives after ann was recorded, it is dropped, so the rows always match the
                    // newest text.
                    if (!query.equals(latestQuery)) {
                        return;
                    }
                    // Fills the list that performFiltering already returned, then shows it again
                    // through the private publishResults.
                    filteredresult.addAll(suggestedFriendList);
                    publishResults(filteredresult);

                }

                @Override
                public void onSuggestedFriendsDownloadedFailure(String status) {
                    // Only FORCE_UPDATE is handled here; other failure statuses leave the rows as
                    // last published.
                    if (status.equals("FORCE_UPDATE")) {
                        Activity currentActivity = (Activity) getContext();
                        Toast.makeText(getContext(), "FORCE_UPDATE", Toast.LENGTH_SHORT).show();
                        PrefsManager prefs = PrefsManager.getInstance(getContext());
                        prefs.clearSavedData();

                        Intent i = new Intent(getContext(), RegisterActivity.class);
                        getContext().startActivity(i);
                        currentActivity.finish();
                    }
                }
            }, new DataManager.DataManagerCallbacks() {
                @Override
                public void onError(RetrofitError error) {
                    // A network error only shows a toast, and the rows stay as last published.
                    Toast.makeText(getContext(), "Search failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }, Param);

        } else {
            //returning unfiltered options.
            list = connectionsListCopy;

        }
        return list;
    }

    /**
     * Replaces the shown rows in place and refreshes the list. It is called from the search
     * callback, outside the Filter.
     */
    private void publishResults(List<KwadProfile> filteredresults) {
        connectionsList.clear();
        connectionsList.addAll(filteredresults);
        notifyDataSetChanged();
    }

    /**
     * Builds a search term from a group's title or a profile's first name. It uses @ when a
     * profile has no first name, and an empty string for any other type.
     */
    private String getSearchParameter(List<? extends KwadConnection> ListsAmpler, int position) {
        Object myObject = ListsAmpler.get(position);
        String searchParam = "";

        if (myObject instanceof KwadGroup) {
            searchParam = ((KwadGroup) ListsAmpler.get(position)).getTitle().toString();
        } else if (myObject instanceof KwadProfile) {
            if (((KwadProfile) ListsAmpler.get(position)).getFirstName() == null) {
                searchParam = "@";
            } else
                searchParam = ((KwadProfile) ListsAmpler.get(position)).getFirstName().toString();
        }
        return searchParam;
    }

    class ViewHolder {
        public TextView name;
        public CircleImageView avatar;
        public LinearLayout layout;
        public ImageView inviteUser;

        public ViewHolder(View view) {
            // The name view uses the platform's text1 id, while the other views use ids from the
            // app's row layouts.
            this.name = (TextView) view.findViewById(android.R.id.text1);
            this.avatar = (CircleImageView) view.findViewById(R.id.avatarView);
            this.layout = (LinearLayout) view.findViewById(R.id.layout);
            this.inviteUser = (ImageView) view.findViewById(R.id.img_invite_user);
        }
    }
}
