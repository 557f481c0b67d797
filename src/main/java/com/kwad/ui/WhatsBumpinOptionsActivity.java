/*
 * Presents a choice screen whose prompt depends on the "for_what" extra. It closes with one of
 * three result codes that tell the caller which handler ran. It also finishes itself when a local
 * broadcast with the action "finish_kwad_activity" arrives, through a receiver registered in
 * onCreate and unregistered in onDestroy.
 */
package com.kwad.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.kwad.utils.FontsUtil;
import com.kwad.whatsbumpin.R;

public class WhatsBumpinOptionsActivity extends Activity {

    private TextView whatsBumpinText;
    private FinishActivityBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_location_confirmation);

        whatsBumpinText = (TextView) findViewById(R.id.whatsBumpinText);

        // Any "for_what" value other than "event" or "filter" gets the place prompt; without the
        // extra, the layout's own text is kept.
        if (getIntent().hasExtra("for_what")) {
            String type = getIntent().getStringExtra("for_what");

            if (type.equals("event")) {
                whatsBumpinText.setText("Where is your event?");
            } else if (type.equals("filter")) {
                whatsBumpinText.setText("What\u2019s Bumpin");
                // Only the filter prompt shows an arrow drawable above the text.
                whatsBumpinText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_whatsbumpin_arrow, 0, 0);
            }else {
                whatsBumpinText.setText("Where is your place?");
            }
        }

        FontsUtil.getInstance(this).setTypeface((TextView) findViewById(R.id.whatsBumpinText), FontsUtil.Font.ARIAL);

        registerReceiverForFinish();
    }

    public void closeActivity(View v) {
        // The three handlers each set a different result code, 1001, 1002 or 1003, so the caller
        // can tell them apart, and then finish.
        setResult(1001);

        finish();
    }

    public void searchNearMe(View v) {
        setResult(1002);

        finish();
    }

    public void searchSomewhereElse(View v) {
        setResult(1003);

        finish();
    }

    /**
     * Lets other screens close this one by sending a local broadcast, without holding a reference
     * to it.
     */
    private void registerReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new FinishActivityBroadcastReceiver();
        broadcastManager.registerReceiver(receiver, new IntentFilter("finish_kwad_activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiverForFinish();
    }

    private void unregisterReceiverForFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * An inner class, so onReceive can call finish on the enclosing activity.
     */
    private class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
