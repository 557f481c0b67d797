/*
 * A row widget showing one comment on an event or place: the commenter's name and avatar, the
 * text, a relative post time and an optional attached picture. setCommentContents fills the views
 * from a GetCommentsResponse and records the post id used for reporting. Tapping the picture opens
 * PreviewImageActivity with the asset id and the event as JSON. In report mode showReportCheckbox
 * reveals the checkbox and slides the other children aside, and getIdsForReporting returns the
 * post id only when the checkbox is ticked.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kwad.Constants;
import com.kwad.model.EventPlace;
import com.kwad.models.GetCommentsResponse;
import com.kwad.server.DataManager;
import com.kwad.ui.PreviewImageActivity;
import com.kwad.utils.DateTimeUtils;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class EventPlaceComment extends RelativeLayout implements Reportable{

  private CheckBox checkBox;
  private ViewGroup rootView;
  private CircleImageView avatar;
  private ImageView pic1;
  /**
   * The comment's post id, set by setCommentContents and returned for reporting.
   */
  private String itemId;


  private TextView relativePostTime, commenterName, comment;
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      buttonView.setChecked(isChecked);
    }
  };


  public EventPlaceComment(Context context) {
    super(context);

    // Both constructors share initWidget, so a widget built in code or inflated from XML gets the
    // same views.
    initWidget(context);
  }

  public EventPlaceComment(Context context, AttributeSet attrs) {
    super(context, attrs);

    initWidget(context);
  }

  private void initWidget(Context context) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.widget_event_place_comment, this, true);

    // Applied right after inflation, before the child views are looked up.
    FontsUtil.getInstance(context).setTypeface(this, FontsUtil.Font.ARIAL);

    avatar = (CircleImageView) findViewById(R.id.avatar1);
    relativePostTime = (TextView)findViewById(R.id.relativePostTimeView);
    commenterName = (TextView) findViewById(R.id.commenterName);
    comment = (TextView) findViewById(R.id.comment);
    pic1 = (ImageView) findViewById(R.id.pic1);
    checkBox = (CheckBox) findViewById(R.id.checkBox);
    rootView = (ViewGroup) findViewById(R.id.rootView);

  }

  public void setCommentContents(final GetCommentsResponse item, final EventPlace eventPlace)
  {

    String name = item.getName();
    String commentContent = item.getContent();
    // Recorded first, so the report id matches the comment whose text is shown.
    itemId = item.getPostId();

    commenterName.setText(name);
    comment.setText(commentContent);

    DataManager.getInstance(getContext()).getAsset(item.getProfileAsset(), avatar, null, false);

    // The timestamp is passed to DateTimeUtils.getRelativeTime as is, without going through
    // dateFormat.
    relativePostTime.setText(DateTimeUtils.getRelativeTime(item.getTimestamp()) );

        if(item.getAssetId()!= null) {
          // The last argument differs from the avatar call, true for the attached picture and
          // false for the avatar.
          DataManager.getInstance(getContext()).getAsset(item.getAssetId(), pic1, null, true);
          pic1.setVisibility(VISIBLE);
          pic1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent previewImageIntent = new Intent(getContext(), PreviewImageActivity.class);
              previewImageIntent.putExtra(Constants.KEY_PREVIEW_FROM, Constants.PREVIEW_FROM_COMMENTS);
              previewImageIntent.putExtra(Constants.KEY_ASSETID, item.getAssetId());
              // The event is sent as Gson JSON so the preview screen can rebuild it from the
              // extra.
              previewImageIntent.putExtra(Constants.KEY_EVENT_PLACE,new Gson().toJson(eventPlace));

              getContext().startActivity(previewImageIntent);
            }
          });
        }
        else
        {
          // GONE removes the picture's space and clears any picture left from an earlier call on
          // the same widget.
          pic1.setVisibility(GONE);
        }
  }



  @Override
  public void showReportCheckbox(final boolean isVisible) {
    int checkBoxStart = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
    int checkBoxEnd = checkBoxStart + checkBox.getPaddingRight() +
            ((MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
    final int totalTranslation = checkBoxEnd + ((MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;

    checkBox.setVisibility(isVisible ? VISIBLE : INVISIBLE);

    // Shifts add up, so calls must alternate between showing and hiding; with a 72-pixel shift,
    // two shows in a row leave the children 144 pixels over.
    postDelayed(new Runnable() {
      public void run() {
        for (int i = 0; i < rootView.getChildCount(); i++) {
          View v = rootView.getChildAt(i);
          if (!(v instanceof CheckBox)) {
            v.setTranslationX(isVisible ? v.getTranslationX() + totalTranslation : v.getTranslationX() - totalTranslation);
          }
        }
      }
    }, 100);
  }

  @Override
  public ArrayList<String> getIdsForReporting() {

    // Holds one element, itemId, when the checkbox is ticked, else none. itemId is null until
    // setCommentContents runs.
    if (!checkBox.isChecked()) {
      return new ArrayList<String>();
    }
    return new ArrayList<String>(Arrays.asList(new String[]{itemId}));
  }

}
