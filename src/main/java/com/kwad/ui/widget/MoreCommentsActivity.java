/*
 * Shows a full-screen list of comments that were handed over in the launching intent as a
 * parcelable array list under Constants.KEY_COMMENTS_LIST, wrapped in a MoreCommentsAdapter.
 * Nothing is fetched here. When that extra is absent, the list gets no adapter and stays empty.
 */
package com.kwad.ui.widget;

import android.os.Bundle;
import android.widget.ListView;

import com.kwad.Constants;
import com.kwad.models.GetCommentsResponse;
import com.kwad.ui.KwadDrawerActivity;
import com.kwad.ui.adapters.MoreCommentsAdapter;
import com.kwad.whatsbumpin.R;

import java.util.ArrayList;

public class MoreCommentsActivity extends KwadDrawerActivity {

	private ListView lvMoreComments;
	private MoreCommentsAdapter commentsAdapter;
	private ArrayList<GetCommentsResponse> allCommentsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comments);
		initUI();
		setData();
	}

	private void initUI(){
		lvMoreComments = (ListView) findViewById(R.id.lv_more_comments);
		setTitle(R.string.label_comments_invites);
	}
	
	private void setData(){
		if(getIntent().hasExtra(Constants.KEY_COMMENTS_LIST)){
			allCommentsList = getIntent().getParcelableArrayListExtra(Constants.KEY_COMMENTS_LIST);
			commentsAdapter = new MoreCommentsAdapter(allCommentsList, this);
			lvMoreComments.setAdapter(commentsAdapter);
		}
	}
}
