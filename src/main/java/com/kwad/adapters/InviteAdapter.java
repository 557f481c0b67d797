/*
 * Backs a filterable contact list in which phoneContacts is the list shown and phoneContactsCopy
 * is a separate master list that searches read from. createCopy must fill the master list before
 * filtering, or every non-empty search finds nothing and an empty one shows an empty list. The
 * Filter's performFiltering calls getFilteringResults, which matches names case-insensitively
 * against the copy. publishResults then refills the shown list in place and refreshes the view.
 * Tapping the invite icon of an uninvited contact calls back into the hosting activity.
 */
package com.kwad.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.model.PhoneContact;
import com.kwad.ui.SocialChannelFriendsListActivity;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ArrayList<PhoneContact> phoneContacts;
    private LayoutInflater layoutInflater;
    /**
     * The master list for searches starts empty and is filled only by createCopy.
     */
    private ArrayList<PhoneContact> phoneContactsCopy = new ArrayList<>();


    public InviteAdapter(Context context, ArrayList<PhoneContact> phoneContacts) {
        this.context = context;
        // The caller's list is kept by reference, so updatePhoneContactsList and publishResults
        // clear and refill that same list object.
        this.phoneContacts = phoneContacts;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updatePhoneContactsList(ArrayList<PhoneContact> phoneContactArrayList) {
        // The list is refilled in place without notifyDataSetChanged, so the caller must refresh
        // the view afterwards.
        phoneContacts.clear();
        phoneContacts.addAll(phoneContactArrayList);
    }

    @Override
    public int getCount() {
        return phoneContacts.size();
    }

    @Override
    public PhoneContact getItem(int position) {
        return phoneContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, because convertView is never reused.
        View rowView = layoutInflater.inflate(R.layout.list_option_share, parent, false);
        TextView label = (TextView) rowView.findViewById(R.id.label);
        CircleImageView mImageView = (CircleImageView) rowView.findViewById(R.id.logo);
        ImageView inviteImage = (ImageView) rowView.findViewById(R.id.inviteFriendImage);
        final PhoneContact phoneContact = phoneContacts.get(position);

        // A null or empty invited status leaves the row as inflated, with no name, image, icon or
        // click handler.
        if (phoneContact.getInvited() != null && !phoneContact.getInvited().isEmpty()) {
            String contactstatus = phoneContact.getInvited();
            label.setText(phoneContact.getName());
            mImageView.setImageBitmap(phoneContact.getContactImage());

            // "false" in any letter case marks a contact not yet invited. The click handler casts
            // the context to SocialChannelFriendsListActivity, so the adapter must be built with
            // that activity or the tap throws ClassCastException.
            if (contactstatus.toLowerCase().equals("false")) {
                inviteImage.setImageResource(R.drawable.icon_invite_friends_pressed);
                inviteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialChannelFriendsListActivity instance = (SocialChannelFriendsListActivity) context;
                        instance.createDialog(instance.getContactType(phoneContact), phoneContact);

                    }

                });
            } else {
                inviteImage.setImageResource(R.drawable.icon_invite_friends);
            }
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filteredResults = new FilterResults();
                // performFiltering runs on a background thread, and the constraint is converted
                // with toString, so a null constraint throws here.
                List<? extends PhoneContact> filteredList = getFilteringResults(constraint.toString());
                filteredResults.values = filteredList;
                return filteredResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so the shown list only changes here, and
                // it is cleared before the filtered entries are added.
                phoneContacts.clear();
                ArrayList<PhoneContact> filteredList = (ArrayList<PhoneContact>) results.values;
                phoneContacts.addAll(filteredList);
                notifyDataSetChanged();
            }
        };
    }

    public List<? extends PhoneContact> getFilteringResults(String constraint) {
        List<PhoneContact> tempList = new ArrayList<>();

        // Search for string in list

        if (constraint.length() > 0) {
            for (int i = 0; i < phoneContactsCopy.size(); i++) {
                String searchString = getSearchParameter(phoneContactsCopy, i);

                if (searchString.toLowerCase().contains(constraint.toLowerCase())) {
                    PhoneContact x = phoneContactsCopy.get(i);
                    tempList.add(x);
                }
            }
        } else {
            tempList = phoneContactsCopy;
        }
        return tempList;
    }

    private String getSearchParameter(List<? extends PhoneContact> listSampler, int position) {
        // Contacts are searched by name
        Object obj = listSampler.get(position);
        // Entries that are not PhoneContact give an empty string. Because the loop runs only for a
        // non-empty constraint, those entries never match.
        String searchParameter = "";

        if (obj instanceof PhoneContact) {
            searchParameter = listSampler.get(position).getName().toString();
        }

        return searchParameter;
    }

    public void createCopy(List<? extends PhoneContact> FriendList){
        // Passing phoneContactsCopy itself would leave it empty, because clear runs before addAll.
        phoneContactsCopy.clear();
        phoneContactsCopy.addAll(FriendList);
    }
}
