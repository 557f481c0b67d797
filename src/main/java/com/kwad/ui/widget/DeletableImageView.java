/*
 * Photo tile with a hidden delete button and a hidden checkmark. A tap first clears the checkmarks
 * in two picture containers found three parents up. It then flips this tile's checkmark and
 * reports the file name. A long press opens a confirm dialog whose callback clicks the delete
 * button. That click removes the tile from its parent, then notifies the delete listener twice:
 * once with the asset id, then with the tile, its checked state and its file name.
 */
package com.kwad.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwad.server.DataManager;
import com.kwad.utils.AppUtils;
import com.kwad.whatsbumpin.R;

public class DeletableImageView extends RelativeLayout {
	
	public interface OnUpdateCheckListener {
		public void onUpdateCheckButton(DeletableImageView view, String fileName);
	}
	
	public interface OnDeleteListener {
		public void onDeleteButton(View view, boolean diffBackground, String fileName);
		public void onDeleteButton(String AssetId);
	}
	
	private String assetId;
	private String fileName;
	private OnDeleteListener deleteListener;
	private OnUpdateCheckListener updateCheckListener;

	private View view;
	private ImageView thumbnail;
	private ImageButton deleteButton;
	private ImageView checkedButton;
	private RelativeLayout layoutphotoinViewParent;
	
	public void setView(View v){
		view = v;
	}
	
	public void setFileName(String name){
		fileName = name;
	}
	
	/**
	 * This is the confirmation callback handed to the long-press dialog. It reveals the hidden
	 * delete button and clicks it, so the same delete path as a direct tap runs.
	 */
	private DataManager.OnActionPasser enableLocationService = new DataManager.OnActionPasser() {
		
		@Override
		public void onPassedDatas(Object object) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.performClick();
		}
	};
	
	/**
	 * Constructor
	 */
	public DeletableImageView(final Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_deletable_imageview, this, true);

		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		checkedButton = (ImageView) findViewById(R.id.checkedButton);
		layoutphotoinViewParent = (RelativeLayout) findViewById(R.id.layoutphotoinViewParent);
		
		checkedButton.setVisibility(View.GONE);
		
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is read before removal, because once the tile is detached isShown returns
				// false and the checked state would be lost.
				boolean diffBackground = findViewById(R.id.checkedButton).isShown();
				((ViewGroup) getParent()).removeView(DeletableImageView.this);
				if (deleteListener != null) {
					// assetId is null unless setAssetId was called. The String overload runs
					// before the view overload.
					deleteListener.onDeleteButton(assetId);
					deleteListener.onDeleteButton(DeletableImageView.this, diffBackground, fileName);
				}
			}
		});

		thumbnail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/* 
				 * First picture container
				 */
				ViewGroup photoGroup1 = (ViewGroup) ((ViewGroup) getParent().getParent().getParent())
						.findViewById(R.id.layoutCnt11)
						.findViewById(R.id.layoutCnt1)
						.findViewById(R.id.contPictures);
				
				/* 
				 * Second picture container
				 */
				ViewGroup photoGroup2 = (ViewGroup) ((ViewGroup) getParent().getParent().getParent())
						.findViewById(R.id.layoutCnt11)
						.findViewById(R.id.layout111)
						.findViewById(R.id.contPictures1);
				
				// Every child of both containers must contain a checkedButton, or findViewById
				// returns null here. The containers are looked up three parents above this tile,
				// so the tile must sit at that depth.
				for (int i = 0; i < photoGroup1.getChildCount(); i++) {
					photoGroup1.getChildAt(i).findViewById(R.id.checkedButton).setVisibility(View.GONE);
				}
				
				for (int i = 0; i < photoGroup2.getChildCount(); i++) {
					photoGroup2.getChildAt(i).findViewById(R.id.checkedButton).setVisibility(View.GONE);
				}
				
				// This check runs after the loops. For a tile inside either container, its
				// checkmark has just been hidden, so it is shown again here.
				if (checkedButton.isShown()) {
					checkedButton.setVisibility(View.GONE);
				} else {
					checkedButton.setVisibility(View.VISIBLE);	
				}
				
				if (updateCheckListener != null) {
					updateCheckListener.onUpdateCheckButton(DeletableImageView.this, fileName);
				}
			}
		});
		
		thumbnail.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {

				AppUtils.infoDialog(context, "Delete", "Are you sure you want to delete this picture?",
						enableLocationService);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
	}

	/**
	 * Stores the id that is later passed to onDeleteButton(String).
	 */
	public void setAssetId(String fileName) {
		assetId = fileName;
	}
	
	public String getAssetId() {
		return assetId;
	}

	public void setDeleteListener(OnDeleteListener l) {
		deleteListener = l;
	}
	
	public void setUpdateCheckListener(OnUpdateCheckListener l) {
		updateCheckListener = l;
	}
	
	public ImageView getImageView() {
		return thumbnail;
	}
}
