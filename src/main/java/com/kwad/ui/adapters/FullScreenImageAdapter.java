/*
 * Supplies a ViewPager's pages. The pager asks for a page by position and gets a new ImageView
 * filled through DataManager.getAsset, then hands that view back to destroyItem when the page is
 * dropped.
 */
package com.kwad.ui.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kwad.server.DataManager;

import java.util.ArrayList;

/**
 * One full-screen page per asset id. Each page's image comes from the asset cache, or is
 * downloaded into it first.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> assetIds;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> assetIds) {
        this.activity = activity;
        this.assetIds = assetIds;
    }

    @Override
    public int getCount() {
        return assetIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the ImageView itself, so the pager matches
        // a view to its page by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view for every page and never a recycled one, so no image from another page can
        // linger in it.
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        DataManager.getInstance(activity).getAsset(assetIds.get(position), imageView, null, false);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
