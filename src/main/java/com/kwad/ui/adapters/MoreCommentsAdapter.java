package com.kwad.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.Constants;
import com.kwad.models.GetCommentsResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.PreviewImageActivity;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Shows comments with an avatar, relative post time and an optional picture.
 */
public class MoreCommentsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so changes to it show after the adapter is notified.
     */
    private ArrayList<GetCommentsResponse> allComments;
    private Context context;

    @Override
    public int getCount() {
        return allComments.size();
    }

    @Override
    public Object getItem(int i) {
        return allComments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift when comments are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final GetCommentsResponse item = allComments.get(i);
        CommentsViewHolder holder;

        if (convertView == null) {
            // With a null parent, layout params from the row's root are not applied.
            convertView = inflater.inflate(R.layout.widget_event_place_comment, null);
            holder = new CommentsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentsViewHolder) convertView.getTag();
        }

        holder.commenterName.setText(item.getName());
        holder.comment.setText(item.getContent());
        holder.relativePostTime.setText(
                DateTimeUtils.getRelativeTime(item.getTimestamp()));

        DataManager.getInstance(context).getAsset(item.getProfileAsset(),
                holder.avatar, null, false);

        // Visibility is set in both branches because a recycled row still has the previous
        // comment's picture state.
        if (item.getAssetId() != null) {
            // Shows the launcher icon first, so the previous comment's picture is not shown until
            // getAsset sets this one.
            holder.pic1.setImageResource(R.drawable.ic_launcher);
            DataManager.getInstance(context)
                    .getAsset(item.getAssetId(), holder.pic1, null, true);
            holder.pic1.setVisibility(View.VISIBLE);
            holder.pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent previewImageIntent = new Intent(context, PreviewImageActivity.class);
                    previewImageIntent.putExtra(Constants.KEY_PREVIEW_FROM, Constants.PREVIEW_FROM_COMMENTS);
                    previewImageIntent.putExtra(Constants.KEY_ASSETID, item.getAssetId());
                    context.startActivity(previewImageIntent);
                }
            });
        } else {
            holder.pic1.setVisibility(View.GONE);
        }

        return convertView;
    }

    public MoreCommentsAdapter(ArrayList<GetCommentsResponse> moreComments, Context context) {
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allComments = moreComments;
        this.context = context;
    }

    /**
     * Holds one row's views. Fonts are set once here, because a holder is made only when a row is
     * first inflated.
     */
    class CommentsViewHolder {
        private TextView commenterName;
        private TextView relativePostTime;
        private TextView comment;
        private ImageView pic1;
        private CircleImageView avatar;
        private CheckBox reportCheckBox;


        public CommentsViewHolder(View currentView) {
            this.avatar = (CircleImageView) currentView.findViewById(R.id.avatar1);
            this.relativePostTime = (TextView) currentView.findViewById(R.id.relativePostTimeView);
            this.commenterName = (TextView) currentView.findViewById(R.id.commenterName);
            this.comment = (TextView) currentView.findViewById(R.id.comment);
            this.pic1 = (ImageView) currentView.findViewById(R.id.pic1);
            this.reportCheckBox = (CheckBox) currentView.findViewById(R.id.checkBox);

            FontsUtil.getInstance(context).setTypeface(relativePostTime, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(commenterName, FontsUtil.Font.ARIAL);
            FontsUtil.getInstance(context).setTypeface(comment, FontsUtil.Font.ARIAL);

        }
    }
}
