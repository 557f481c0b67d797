/*
 * Shows the people connected to an event place as a grid of circular avatars, four columns across,
 * and opens a person's profile when tapped. onCreate sizes the grid first, then reads the
 * EventPlace from a JSON intent extra and hands it to onEvent. onEvent installs the adapter and
 * the click listener. Both read eventPlaceItem's connections list by position, so they stay in
 * step only while that list is unchanged.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.server.DataManager;
import com.kwad.utils.DimensUtils;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AttendeesGridActivity extends KwadToolbarActivity {

    private GridView photoGridView;
    private static final int NUM_OF_COLUMNS = 4;
    private static final int GRID_PADDING = 5;
    /**
     * Cell width in pixels, set by initGridLayout; it stays 0 until then, and an adapter built
     * earlier would make zero-sized cells.
     */
    private int columnWidth = 0;
    private EventPlace eventPlaceItem;
    private TextView txtLabelForAttendees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        setTitle("Attendees");

        photoGridView = (GridView) findViewById(R.id.grid_view);
        txtLabelForAttendees = (TextView) findViewById(R.id.txtLabelForAttendees);
        txtLabelForAttendees.setText("Attendees list");

        // Must run before onEvent, because the adapter copies columnWidth when it is constructed.
        initGridLayout();

        String jsonStr = getIntent().getStringExtra(Constants.KEY_EVENT_PLACE);
        // With a missing or empty extra no adapter is set, the grid stays empty and eventPlaceItem
        // remains null.
        if (!TextUtils.isEmpty(jsonStr)) {
            EventPlace item = new Gson().fromJson(jsonStr, EventPlace.class);
            onEvent(item);
        }
    }

    /**
     * Each call replaces the adapter and listener, so a later EventPlace fully supersedes the
     * earlier one.
     */
    public void onEvent(EventPlace item) {
        eventPlaceItem = item;
        photoGridView.setAdapter(new GridViewImageAdapter(this, columnWidth));

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter counts; the cast expects every
                // connection to be a KwadProfile.
                KwadProfile user = (KwadProfile) eventPlaceItem.getConnectionsData().get(position);
                String jsonStr = new Gson().toJson(user);
                Intent profileIntent = new Intent(AttendeesGridActivity.this, ViewProfileActivity.class);
                // The profile travels as a JSON string, not as a parcelable, mirroring how the
                // EventPlace arrived.
                profileIntent.putExtra("profile", jsonStr);
                profileIntent.putExtra("type", ViewProfileFragment.ProfileType.FRIEND);
                startActivity(profileIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Count and views are taken straight from the enclosing activity's eventPlaceItem, so it must
     * be set before the grid asks for them.
     */
    private class GridViewImageAdapter extends BaseAdapter {

        private Activity activity;
        private int imageWidth;

        public GridViewImageAdapter(Activity activity, int imageWidth) {
            this.activity = activity;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getCount() {
            return eventPlaceItem.getConnectionsData().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the profile; callers needing the profile
            // index the connections list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleImageView newAvatar;
            // Recycled views are reused; the cast holds because this adapter only ever creates
            // CircleImageView instances.
            if (convertView == null) {
                newAvatar = new CircleImageView(AttendeesGridActivity.this);
            } else {
                newAvatar = (CircleImageView) convertView;
            }

            // Square cells of the computed column width.
            newAvatar.setLayoutParams(new GridView.LayoutParams(imageWidth, imageWidth));

            KwadProfile user = (KwadProfile) eventPlaceItem.getConnectionsData().get(position);
            DataManager.getInstance(AttendeesGridActivity.this).getAsset(user.getPhotoAsset(), newAvatar, null, false);
            // The fallback is checked right after the load request; a recycled view that already
            // holds an image skips it.
            if (newAvatar.getDrawable() == null) {
                newAvatar.setImageResource(R.drawable.ic_launcher);
            }

            return newAvatar;
        }
    }

    /**
     * Sizes the grid columns, padding and spacing to fit the screen width.
     */
    private void initGridLayout() {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r.getDisplayMetrics());

        int screenWidth = DimensUtils.getScreenWidth(this);
        // Five padding widths are subtracted: two outer edges and three gaps between four columns.
        // Example: at density 2, padding is 10 px; on a 1080 px screen, (1080 - 50) / 4 = 257 px
        // per column.
        columnWidth = (int) ((screenWidth - (GRID_PADDING * padding)) / NUM_OF_COLUMNS);

        photoGridView.setNumColumns(NUM_OF_COLUMNS);
        photoGridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps cells at exactly columnWidth instead of letting the grid widen them.
        photoGridView.setStretchMode(photoGridView.NO_STRETCH);
        photoGridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        photoGridView.setHorizontalSpacing((int) padding);
        photoGridView.setVerticalSpacing((int) padding);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
