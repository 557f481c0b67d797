/*
 * Shows a list of connections, picking a single- or multiple-invite row layout from two
 * constructor flags, and supports text search. Rows come from connectionsList rather than the list
 * given to the super constructor, so callers must call setItem to fill it. setItem stores both
 * that displayed list and a separate unfiltered copy. getFilter matches the search text against a
 * group's title or a profile's first name in the copy, then replaces the displayed list with the
 * matches. In multiple-invite mode, the ListView's checked state drives the row check marks,
 * seeded from each item's selection flag.
 */
package com.kwad.ui.adapters;

import android.content.Context;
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

import com.kwad.model.KwadConnection;
import com.kwad.model.KwadGroup;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.CheckableLinearLayout;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsListAdapter extends ArrayAdapter<KwadConnection> {
    List<? extends KwadConnection> newCopy;
    private LayoutInflater li;
    /**
     * The list currently shown. setItem and every published filter result replace it.
     */
    private List<? extends KwadConnection> connectionsList = new ArrayList<KwadConnection>();
    /**
     * The unfiltered source list. getFilteringResults only ever reads this one, so searches are
     * never narrowed by an earlier search.
     */
    private List<? extends KwadConnection> connectionsListCopy = new ArrayList<KwadConnection>();
    /**
     * The constructor switches to the multiple-invite layout only when both flags are true; every
     * other combination keeps this single-invite layout.
     */
    private int listLayoutResource = R.layout.list_item_single_invite_friend_v2ui;
    private boolean isInInviteModeInternal = false;
    private boolean isMultipleInviteInternal = false;

    /**
     * items goes to ArrayAdapter's own storage, but getCount and getItem read connectionsList
     * instead. As a result the list shows nothing until setItem is called.
     */
    public ConnectionsListAdapter(Context context, List<KwadConnection> items, boolean isInInviteMode, boolean multipleInvite) {
        super(context, 0, items);
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isInInviteModeInternal = isInInviteMode;
        this.isMultipleInviteInternal = multipleInvite;
        if (isInInviteModeInternal && isMultipleInviteInternal) {
            listLayoutResource = R.layout.list_item_multiple_invite_friend;
        } else {
            listLayoutResource = R.layout.list_item_single_invite_friend_v2ui;
        }
    }

    /**
     * Both lists are new ArrayList copies of the argument. The filter can then swap the displayed
     * list while the search source stays whole.
     */
    public void setItem(List<? extends KwadConnection> newFriendsList) {
        connectionsList = new ArrayList<KwadConnection>(newFriendsList);
        createCopy(newFriendsList);
    }

    private void createCopy(List<? extends KwadConnection> FriendList) {
        List<? extends KwadConnection> newCopy = new ArrayList<KwadConnection>(FriendList);
        connectionsListCopy = newCopy;
    }

    @Override
    public int getCount() {
        return this.connectionsList.size();
    }

    @Override
    public KwadConnection getItem(int position) {
        return this.connectionsList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KwadConnection item = this.getItem(position);
        // Assumes the adapter is attached to a ListView; any other parent makes this cast throw
        // ClassCastException.
        ListView lv = (ListView) parent;
        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(listLayoutResource, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.name.setText(item.getDisplayName());
        // A placeholder is set before the asynchronous load so that a recycled row does not keep
        // the previous person's picture.
        holder.avatar.setImageResource(R.drawable.ic_launcher);
        //get invite using message icon/button for non multiple select mode
        if (listLayoutResource != R.layout.list_item_multiple_invite_friend) {
            holder.inviteUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), item.getDisplayName(), Toast.LENGTH_LONG).show();

                }

            });
        }
        // Check state is seeded from the item: a selection flag of 1 checks the row, and any other
        // value unchecks it.
        if (listLayoutResource == R.layout.list_item_multiple_invite_friend) {//If not multiple invite mode, don't need to modify checkbox view
            if (item.getIsProfileSelected() == 1)
                lv.setItemChecked(position, true);
            else lv.setItemChecked(position, false);
        }

        DataManager.getInstance(getContext()).getAsset(item.getPhotoUri(), holder.avatar, null, false);

        // Same condition as the multiple layout being chosen. It copies the ListView's check state
        // onto the row's checkable layout.
        if (isInInviteModeInternal && isMultipleInviteInternal) {
            ((CheckableLinearLayout) holder.layout).setChecked(lv.isItemChecked(position));
        }

        return convertView;
    }

    /**
     * The id is the item object's identity hash, so a row keeps its id across filtering. Two
     * distinct objects with equal content get different ids.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public Filter getFilter() {

        Filter contactFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on a worker thread. The constraint is cast to String, so
                // any other CharSequence type throws.
                FilterResults results = new FilterResults();
                List<? extends KwadConnection> filteredResults = getFilteringResults((String) constraint);
                results.values = filteredResults;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Runs on the UI thread and replaces the displayed list with the matches.
                connectionsList = (List<? extends KwadConnection>) filterResults.values;
                notifyDataSetChanged();
            }

        };

        return contactFilter;
    }

    /**
     * Case-insensitive substring match after trimming both sides; for example, "an" matches first
     * names "Dana" and "Ann". An empty search returns the copy list object itself, so the
     * displayed list becomes the source list again.
     */
    public List<? extends KwadConnection> getFilteringResults(String searchParam) {
        List<KwadConnection> tL = new ArrayList<KwadConnection>();
        if (searchParam.length() > 0) {
            for (int i = 0; i < connectionsListCopy.size(); i++) {
                String t = getSearchParameter(connectionsListCopy, i).toString().trim().toLowerCase();
                if (t.contains(searchParam.toLowerCase().trim())) {
                    KwadConnection tmpT = (KwadConnection) connectionsListCopy.get(i);
                    tL.add(tmpT);
                }
            }
        } else {
            tL = (List<KwadConnection>) connectionsListCopy;
        }
        return tL;
    }

    /**
     * Groups are searched by title and profiles by first name. Any other connection type yields
     * "", so it never matches a non-blank search.
     */
    private String getSearchParameter(List<? extends KwadConnection> listSampler, int index) {
        Object kwadEntityObjectType = listSampler.get(index);
        String searchParameter = "";
        if (kwadEntityObjectType instanceof KwadGroup) {
            searchParameter = ((KwadGroup) listSampler.get(index)).getTitle().toString();
        } else if (kwadEntityObjectType instanceof KwadProfile) {
            searchParameter = ((KwadProfile) listSampler.get(index)).getFirstName().toString();
        }
        return searchParameter;
    }

    class ViewHolder {
        public TextView name;
        public CircleImageView avatar;
        public LinearLayout layout;
        public ImageView inviteUser;

        public ViewHolder(View root) {
            name = (TextView) root.findViewById(android.R.id.text1);
            avatar = (CircleImageView) root.findViewById(R.id.avatarView);
            layout = (LinearLayout) root.findViewById(R.id.layout);
            inviteUser = (ImageView) root.findViewById(R.id.img_invite_user);
        }

    }
}
