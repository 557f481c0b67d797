/*
 * Shows an event place's description, either as read-only text that the arrow expands and
 * collapses, or as an editable field when edit mode is set. It also offers an inline editor for
 * adding a description. setEventActivity must run before the user interacts, because the listeners
 * use the stored activity and event place. Text typed into the editor is written straight back
 * into that event place. While the editor has focus, the host screen's message input box is
 * hidden. In report mode, every child except the checkbox is shifted sideways by the checkbox's
 * full width.
 */
package com.kwad.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwad.model.EventPlace;
import com.kwad.ui.EventDetailsScreen;
import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EventPlaceDescription extends RelativeLayout implements Reportable, View.OnClickListener {
    /**
     * Tracks whether the arrow has expanded the read-only text, so each arrow click flips between
     * 40 and 2 maximum lines.
     */
    boolean isOpen = false;
    private EditText descriptionViewEditText;
    private TextView descriptionView;
    private CheckBox checkBox;
    private ViewGroup rootView;
    private RelativeLayout layoutForAddDesc, layoutForShowDesc;
    private EditText edtDescription;
    private TextView textAddDescLabel;
    private RelativeLayout layoutDescLabel;
    private ImageView arrow;
    private Context context;
    private Activity eventDetailsScreen;
    /**
     * Decides whether setDescription fills the read-only text view or the editable field.
     */
    private boolean isInEditMode = false;
    /**
     * The event place id set in setEventActivity. It is the only ID this widget reports.
     */
    private String itemId;

    private EventPlace currentEventPlaceItem;

    /**
     * This widget has only the attribute-set constructor, so it is built from XML or with explicit
     * attributes.
     */
    public EventPlaceDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_event_place_description, this, true);

        descriptionViewEditText = (EditText) findViewById(R.id.descriptionViewEditText);
        descriptionView = (TextView) findViewById(R.id.descriptionView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        layoutForAddDesc = (RelativeLayout) findViewById(R.id.layoutForAddDesc);
        layoutForShowDesc = (RelativeLayout) findViewById(R.id.layoutForShowDesc);
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        textAddDescLabel = (TextView) findViewById(R.id.textAddDescLabel);
        layoutDescLabel = (RelativeLayout) findViewById(R.id.layoutDescLabel);
        arrow = (ImageView) findViewById(R.id.arrow);
        layoutDescLabel.setOnClickListener(this);
        arrow.setOnClickListener(this);

        this.context = context;

        FontsUtil.getInstance(context).setTypeface(descriptionView,
                FontsUtil.Font.ARIAL);

        // Every callback hides the host's message input box. The try blocks print and swallow any
        // failure, such as a null host or a missing view.
        edtDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    ((MessageInputBox) eventDetailsScreen.findViewById(R.id.messageInputBox))
                            .setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    ((MessageInputBox) eventDetailsScreen.findViewById(R.id.messageInputBox))
                            .setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit is copied into the current event place, so it has to be set before
                // typing. Moving the selection to the end keeps the cursor after the last
                // character.
                currentEventPlaceItem.setDescription(edtDescription.getText().toString());
                edtDescription.setSelection(edtDescription.getText().length());

                try {
                    ((MessageInputBox) eventDetailsScreen.findViewById(R.id.messageInputBox))
                            .setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The message input box is hidden while the editor has focus and shown again when focus
        // leaves.
        edtDescription.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                try {
                    if (gotFocus) {
                        ((MessageInputBox) eventDetailsScreen.findViewById(R.id.messageInputBox))
                                .setVisibility(View.GONE);
                    } else {
                        ((MessageInputBox) eventDetailsScreen.findViewById(R.id.messageInputBox))
                                .setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A tap on the inner root view asks the host to open its "DESCRIPTION" edit only while the
        // host is in edit mode. A ClassCastException, when the host is not an EventDetailsScreen,
        // is caught and printed.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (((EventDetailsScreen) eventDetailsScreen).getIsInEditMode()) {
                        if (((EventDetailsScreen) eventDetailsScreen).getIsInEditMode()) {
                            ((EventDetailsScreen) eventDetailsScreen).callEventPlaceEdit("DESCRIPTION", currentEventPlaceItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * getEpId is called at once, so the event place passed in must not be null.
     */
    public void setEventActivity(Activity activity, EventPlace currentEventPlaceItem) {
        eventDetailsScreen = activity;
        this.currentEventPlaceItem = currentEventPlaceItem;
        itemId = currentEventPlaceItem.getEpId();
    }

    public void setIsInEditModeFromDesc(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
    }

    /**
     * Outside edit mode, a null or empty name hides the whole widget, and a non-empty one shows it
     * as plain text. In edit mode, the widget's own visibility is left unchanged and the text goes
     * into the editable field. Both editors' cursors are then moved to the end.
     */
    public void setDescription(String name) {

        if (!isInEditMode) {

            if (!TextUtils.isEmpty(name)) {
                descriptionView.setText(name);
                descriptionView.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
            } else {
                descriptionView.setVisibility(GONE);
                this.setVisibility(GONE);
            }

            textAddDescLabel.setVisibility(GONE);
        } else {
            descriptionViewEditText.setVisibility(VISIBLE);
            descriptionView.setVisibility(GONE);
            descriptionViewEditText.setText(name);
        }
        edtDescription.setSelection(edtDescription.getText().length());

        descriptionViewEditText.setSelection(descriptionViewEditText.getText().length());

    }

    /**
     * This reads the editable field, which setDescription fills only in edit mode.
     */
    public String getDescription() {
        return descriptionViewEditText.getText().toString();
    }

    /**
     * adjustX adds the checkbox's measured width, its left and right padding, and its left and
     * right margins. For example, width 48, padding 8 each and margins 4 each give 72. Showing
     * adds 72 to the translationX of every child other than a CheckBox, and hiding subtracts 72,
     * so calls must alternate true and false to return the children to zero. The cast needs the
     * checkbox's layout params to be MarginLayoutParams.
     */
    public void showReportCheckbox(final boolean isVisible) {
        float adjustX1;
        final float adjustX;


        // In this branch the checkbox's own visibility is not changed. Only the other children are
        // shifted.
        if (layoutForAddDesc.getVisibility() == View.VISIBLE) {
            adjustX1 = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
            adjustX1 = adjustX1 + checkBox.getPaddingRight() + (
                    (MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
            adjustX = adjustX1 + (
                    (MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;

            // The width is measured now, but the shift runs 100 ms later on this view's message
            // queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < rootView.getChildCount(); i++) {
                        View v = rootView.getChildAt(i);
                        if (!(v instanceof CheckBox)) {
                            v.setTranslationX(isVisible ? v.getTranslationX() + adjustX : v.getTranslationX() - adjustX);
                        }
                    }
                }
            }, 100);
        } else {
            adjustX1 = checkBox.getMeasuredWidth() + checkBox.getPaddingLeft();
            adjustX1 = adjustX1 + checkBox.getPaddingRight() + (
                    (MarginLayoutParams) checkBox.getLayoutParams()).leftMargin;
            adjustX = adjustX1 + (
                    (MarginLayoutParams) checkBox.getLayoutParams()).rightMargin;
            // INVISIBLE rather than GONE, so the checkbox keeps its place in the layout.
            checkBox.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < rootView.getChildCount(); i++) {
                        View v = rootView.getChildAt(i);
                        if (!(v instanceof CheckBox)) {
                            v.setTranslationX(isVisible ? v.getTranslationX() + adjustX : v.getTranslationX() - adjustX);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * A one-element list with the stored item id, which is null if setEventActivity has not run.
     */
    public ArrayList<String> getIdsForReporting() {
        ArrayList<String> ids = new ArrayList<String>(Arrays
                .asList(new String[]{itemId}));
        return ids;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow:
                if (!isOpen) {
                    // ObjectAnimator drives setMaxLines on the TextView, stepping the line limit
                    // over 200 ms.
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionView, "maxLines", 40);
                    animation.setDuration(200).start();
                    arrow.setImageResource(R.drawable.ic_arrow_up);
                    isOpen = true;
                } else {
                    ObjectAnimator animation = ObjectAnimator.ofInt(descriptionView, "maxLines", 2);
                    animation.setDuration(200).start();
                    arrow.setImageResource(R.drawable.ic_arrow_down);
                    isOpen = false;
                }
                break;
            case R.id.layoutDescLabel:
                // The inline editor opens only if the host is an EventDetailsScreen, the editor is
                // not already visible and the host is not in report mode.
                if (eventDetailsScreen instanceof EventDetailsScreen) {
                    if (edtDescription.getVisibility() != View.VISIBLE && !((EventDetailsScreen) eventDetailsScreen).isInReportMode()) {
                        layoutDescLabel.setVisibility(GONE);
                        textAddDescLabel.setVisibility(View.VISIBLE);
                        animateView(edtDescription, "show");
                        edtDescription.requestFocus();
                        // The host's Cancel and Done actions and its description mode are set only
                        // when this widget is not already in edit mode.
                        if (!isInEditMode) {
                            ((EventDetailsScreen) eventDetailsScreen).setActionItemLeft(R.string.cancel);
                            ((EventDetailsScreen) eventDetailsScreen).setActionItemRight("Done");
                            ((EventDetailsScreen) eventDetailsScreen).setIsInDEscriptionMode(true);
                        }
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT asks for the soft keyboard to show for the newly focused
                        // editor.
                        imm.showSoftInput(edtDescription, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
        }
    }

    private void setUpArrow(int position) {
    }

    /**
     * With the "show" tag, the view is made visible and slides down from one height above its
     * place. With any other tag, it slides up by its height and is set to GONE when the animation
     * ends. If the view has not been laid out, getHeight is 0 and the slide has no distance.
     */
    private void animateView(final View view, final String tag) {

        Animation animation;
        if (tag.equals("show")) {

            animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);

            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
            view.setVisibility(View.VISIBLE);
            animation.setAnimationListener(collapselistener);
        } else {

            animation = new TranslateAnimation(0, 0, 0, -view.getHeight());

            Animation.AnimationListener collapselistener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            };
            animation.setAnimationListener(collapselistener);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 0);
        // The slide takes 300 ms, and the 0.5 factor gives a mild acceleration.
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(animation);
    }

}
