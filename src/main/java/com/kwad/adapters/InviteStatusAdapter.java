/*
 * Shows a grid of users taken from InviteStatusResponse entries, each with a photo, a display name
 * and, when the adapter was built with type 2, a checkbox. Cells are recycled through a view
 * holder stored as the view's tag. Checking a box writes 1 or 0 into that user's
 * isProfileSelected, so the selection lives in the model objects rather than in the views. Tapping
 * a cell opens ViewProfileActivity with the user serialized to JSON by Gson as a friend profile.
 */
package com.kwad.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.model.User;
import com.kwad.models.InviteStatusResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.ViewProfileActivity;
import com.kwad.ui.ViewProfileFragment;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteStatusAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<InviteStatusResponse> kwadProfileArrayList;
    /**
     * Type 2 shows the checkboxes and any other value hides them.
     */
    private int forType = 0;

    public InviteStatusAdapter(Context context, ArrayList<InviteStatusResponse> kwadProfiles, int forAdd) {
        mContext = context;
        kwadProfileArrayList = kwadProfiles;
        forType = forAdd;
    }

    @Override
    public int getCount() {
        return kwadProfileArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return kwadProfileArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final InviteStatusViewHolder holder;

        // A new cell is inflated only when there is nothing to recycle. Otherwise the holder saved
        // in the tag gives the child views without another findViewById.
        if (view == null) {
            view = View.inflate(mContext, R.layout.grid_item_invite_status, null);
            holder = new InviteStatusViewHolder();
            holder.circleImageView = (CircleImageView) view.findViewById(R.id.iv_circle);
            holder.nameTextView = (TextView) view.findViewById(R.id.tvName);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxNextToInvite);
            view.setTag(holder);
        } else {
            holder = (InviteStatusViewHolder) view.getTag();

        }

        // We set the retrieved data into the view

        //set data
        final InviteStatusResponse profile = kwadProfileArrayList.get(position);

        // The photo is loaded through DataManager straight into the holder's image view, which may
        // belong to a recycled cell.
        DataManager.getInstance(mContext).getAsset(profile.getUser().getPhotoAsset(), holder.circleImageView, null, false);
        holder.nameTextView.setText(profile.getUser().getDisplayName());

        if (forType == 2) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        //perform view profile from grid
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = kwadProfileArrayList.get(position).getUser();
                String serializedUser = new Gson().toJson(user);
                Intent viewProfileIntent = new Intent(mContext, ViewProfileActivity.class);
                viewProfileIntent.putExtra("profile", serializedUser);
                viewProfileIntent.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
                mContext.startActivity(viewProfileIntent);
            }
        });

        // The listener is removed before setChecked so that restoring state on a recycled cell
        // does not fire the previous row's listener. That listener would otherwise overwrite
        // another user's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Only the exact value 1 counts as selected.
        holder.checkBox.setChecked(profile.getUser().getIsProfileSelected() == 1);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    ((InviteStatusResponse) getItem(position)).getUser().setIsProfileSelected(1);
                } else {
                    ((InviteStatusResponse) getItem(position)).getUser().setIsProfileSelected(0);
                }
            }
        });
        return view;
    }

    public void setItem(List<? extends InviteStatusResponse> kwadProfilesList) {

        // Unlike the constructor, which keeps the caller's list, this copies it, so later changes
        // to the argument do not show until setItem is called again.
        kwadProfileArrayList = new ArrayList<>(kwadProfilesList);
        notifyDataSetChanged();

    }


    private static class InviteStatusViewHolder {
        private CircleImageView circleImageView;
        private TextView nameTextView;
        private CheckBox checkBox;
    }
}
