/*
 * Shows the first one or two comments of an event place and a "more comments" button that opens
 * the full comments screen when there are more than two. Both constructors inflate the layout and
 * look up the child views before any other method can use them. setCommentListing fills the slots
 * from the list, and showReportCheckbox records report mode, which the button's click reads later
 * and passes on to the comments screen. getIdsForReporting gathers IDs from the Reportable
 * children of the inner root view.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.models.GetCommentsResponse;
import com.kwad.ui.EventDetailsCommentsActivity;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class EventPlaceCommentListing extends LinearLayout implements Reportable {
    private EventPlace eventPlaceItem;
    private ArrayList<GetCommentsResponse> commentsList = new ArrayList<>();
    private EventPlaceComment commentItem1;
    private EventPlaceComment commentItem2;
    private TextView moreCommentsButton;
    private ViewGroup rootView;
    private boolean isReportMode = false;

    public EventPlaceCommentListing(Context context) {
        super(context);
        initView(context);
    }

    public EventPlaceCommentListing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this widget
     * and findViewById can find them here. The casts assume the layout declares those ids with
     * matching view types.
     */
    public void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.widget_comments, this, true);

        commentItem1 = (EventPlaceComment) findViewById(R.id.commentItem1);
        commentItem2 = (EventPlaceComment) findViewById(R.id.commentItem2);
        moreCommentsButton = (TextView) findViewById(R.id.moreCommentsButton);
        rootView = (ViewGroup) findViewById(R.id.rootView);

    }

    /**
     * The event place is stored even when the list is empty, because the button's click reads it.
     * A null or empty list hides the whole widget. For 5 comments, the first two fill the slots
     * and the button reads with " (3)".
     */
    public void setCommentListing(EventPlace item, ArrayList<GetCommentsResponse> comments, Boolean isCommentsScreen) {
        this.eventPlaceItem = item;
        if (comments == null || comments.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            commentsList = comments;
            if (commentsList.size() > 2) {
                moreCommentsButton.setVisibility(View.VISIBLE);
                // The String array is passed as the varargs array, so its one element fills the
                // string's format placeholder.
                moreCommentsButton.setText(getContext().getString(
                        R.string.button_more_comments,
                        new String[]{" (" + Integer.toString(commentsList.size() - 2) + ")"}));
                moreCommentsButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // isReportMode is read when the button is clicked, not when the listener
                        // is set, so a later showReportCheckbox call still reaches the comments
                        // screen.
                        Intent intent = new Intent(getContext(),
                                EventDetailsCommentsActivity.class);
                        intent.putExtra(Constants.KEY_EVENT_PLACE,
                                new Gson().toJson(eventPlaceItem));
                        intent.putExtra("key_is_report_mode", isReportMode);
                        intent.putParcelableArrayListExtra(
                                Constants.KEY_COMMENTS_LIST, commentsList);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                moreCommentsButton.setVisibility(View.GONE);
                // Clearing the listener means the performClick below does nothing when there are
                // two or fewer comments, even if this view earlier held a longer list.
                moreCommentsButton.setOnClickListener(null);
            }
            // The second slot is only filled and shown when a second comment exists. Otherwise it
            // is hidden.
            if (commentsList.size() > 1) {
                GetCommentsResponse item2 = commentsList.get(1);
                commentItem2.setCommentContents(item2, item);
                commentItem2.setVisibility(View.VISIBLE);
            } else {
                commentItem2.setVisibility(View.GONE);
            }

            // The else branch ensures at least one comment here, so index 0 is present.
            GetCommentsResponse item1 = commentsList.get(0);
            commentItem1.setCommentContents(item1, item);
            commentItem1.setVisibility(View.VISIBLE);

            // The comments screen opens at once only when more than two comments set the button's
            // listener above.
            if (isCommentsScreen) {
                moreCommentsButton.performClick();
            }
        }
    }

    /**
     * Both slots are switched, even one hidden because only one comment exists.
     */
    public void showReportCheckbox(boolean show) {
        this.isReportMode = show;
        commentItem1.showReportCheckbox(show);
        commentItem2.showReportCheckbox(show);
    }

    @Override
    public ArrayList<String> getIdsForReporting() {
        ArrayList<String> ids = new ArrayList<>();
        // Only direct children of the inner root view are checked, and their IDs are appended in
        // child order.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof Reportable) {
                ids.addAll(((Reportable) rootView.getChildAt(i)).getIdsForReporting());
            }
        }
        return ids;
    }
}
