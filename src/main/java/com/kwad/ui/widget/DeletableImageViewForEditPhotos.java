/*
 * Photo tile for editing that inflates the same layout as DeletableImageView but identifies itself
 * by a tag id. A tap on a tile whose tag id is the text "null" goes to onCamImgClick. Any other
 * tap hides every sibling's checkmark, shows this tile's checkmark and reports the tag id, so only
 * one tile is checked at a time. A confirmed long press clicks the hidden delete button. That
 * reports the tag id and checked state, but leaves removing the tile to the listener.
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

public class DeletableImageViewForEditPhotos extends RelativeLayout {
	
	public interface OnUpdateCheckListener {
		public void onUpdateCheckButton(DeletableImageViewForEditPhotos view,String tagId);
		public void onCamImgClick(DeletableImageViewForEditPhotos view);
	}
	
	public interface OnDeleteListener {
		public void onDeleteButton(String tagId,boolean diffBackground);
	}
	
	private String tagId;
	private String fileName;
	private OnDeleteListener deleteListener;
	private OnUpdateCheckListener updateCheckListener;

	private View view;
	private ImageView thumbnail;
	private ImageButton deleteButton;
	private ImageView checkedButton;
	private RelativeLayout layoutphotoinViewParent;
	private String assetId;
	
	public void setView(View v){
		view = v;
	}
	
	public void setFileName(String name){
		fileName = name;
	}
	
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
	public DeletableImageViewForEditPhotos(final Context context) {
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
				// This is true only if this tile is the checked one and is attached and visible.
				boolean diffBackground = findViewById(R.id.checkedButton).isShown();
				if (deleteListener != null) {
					// Unlike DeletableImageView, the tile stays in its parent, and the listener
					// decides what to remove.
					deleteListener.onDeleteButton(tagId, diffBackground);
				}
			}
		});
		
		thumbnail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// tagId must be set before the first tap, since a null tagId throws here. The
				// literal text "null" marks the tile that is routed to onCamImgClick.
				if(getTagId().equals("null")){
					if(updateCheckListener != null){
						updateCheckListener.onCamImgClick(DeletableImageViewForEditPhotos.this);
					}
				}else{
					// Each sibling in the direct parent must contain a checkedButton. A tap always
					// checks this tile and never toggles it off.
					for (int i = 0; i < ((ViewGroup) DeletableImageViewForEditPhotos.this.getParent()).getChildCount(); i++) {
						((ViewGroup) DeletableImageViewForEditPhotos.this.getParent()).getChildAt(i).findViewById(R.id.checkedButton).setVisibility(View.GONE);
					}
					
					checkedButton.setVisibility(View.VISIBLE);
					
				if (updateCheckListener != null) {
					updateCheckListener.onUpdateCheckButton(DeletableImageViewForEditPhotos.this, tagId);
				}
				}
				
				
			}
		});
		
		thumbnail.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AppUtils.infoDialog(context, "Delete",
						"Are you sure you want to delete this picture?", enableLocationService);
				// Consumes the long press, so no tap follows it.
				return true;
			}
		});
	}

	/**
	 * assetId is only stored and returned here; selection and deletion use tagId.
	 */
	public void setAssetId(String fileName) {
		assetId = fileName;
	}
	
	public String getTagId() {
		return tagId;
	}

	public void setTagId(String fileName) {
		tagId = fileName;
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
