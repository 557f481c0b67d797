/*
 * Base fragment that remembers its title and its left and right action items, passes them to the
 * host activity's toolbar, and applies them again each time it is shown. In onCreate it checks the
 * host. A KwadToolbarActivity host makes the fragment lifecycle-managed, registers it as the
 * active fragment and receives every forwarded call. Any other host gets left actions through a
 * KwadActivity cast and no right actions. onHiddenChanged restores the title and both action items
 * and sets the active fragment when shown, and clears the active fragment when hidden.
 */
package com.kwad.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.kwad.ui.interfaces.ICustomActionBar;

public class KwadFragment extends Fragment implements ICustomActionBar {

	private int titleResourceId;
	private Fragment childFragment = null;
	private KwadFragment parentFragment = null;
	private KwadToolbarActivity kwadToolbarActivity = null;

	private String leftAction;
	private int leftActionId;
	private View rightAction;
	private boolean isLifecycleManaged = false;

	/**
	 * The host must be a MainKwadActivity; any other host throws ClassCastException.
	 */
	public void startSubFragment(Fragment f) {
		((MainKwadActivity) getActivity()).startSubFragment(f);

	}

	public void setParenKwadFragment(KwadFragment frag) {
		this.parentFragment = frag;
	}

	public KwadFragment getParentKwadFragment() {
		return parentFragment;
	}

	public void setChildFragment(Fragment frag) {
		this.childFragment = frag;
	}

	public Fragment getChildFragment() {
		return childFragment;
	}

	/**
	 * A title of 0 means none, so setTitle() shows an empty string.
	 */
	public void setTitle(int title) {
		this.titleResourceId = title;
		setTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		if (activity instanceof KwadToolbarActivity) {
			isLifecycleManaged = true;
			kwadToolbarActivity = (KwadToolbarActivity) getActivity();
			kwadToolbarActivity.setActiveFragment(this);
		} else {
			isLifecycleManaged = false;
		}
	}

	public void setActiveFragment(KwadFragment activeFragment) {
		// kwadToolbarActivity is set only in onCreate and only for a KwadToolbarActivity host, so
		// this call depends on that host.
		kwadToolbarActivity.setActiveFragment(activeFragment);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void cleanUpActionbar() {
		// Empty strings are stored like other values. Re-showing the fragment then applies a blank
		// left item, unless a non-zero left id was set earlier, which setLeft prefers.
		setActionItemLeft("");
		setActionItemRight("");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Shown again: apply the stored state and become active. Hidden: the managed host gets
		// null as its active fragment.
		if (!hidden) {
			setTitle();
			setLeft();
			setRight();
			if (isLifecycleManaged) {
				kwadToolbarActivity.setActiveFragment(this);
			}
		} else {
			if (isLifecycleManaged) {
				kwadToolbarActivity.setActiveFragment(null);
			}
		}
		super.onHiddenChanged(hidden);
	}

	private void setTitle() {
		// titleResourceId stays 0 until setTitle(int) gives a non-zero id, so untitled fragments
		// clear the host's title when shown.
		if (titleResourceId != 0) {
			getActivity().setTitle(titleResourceId);
		} else {
			getActivity().setTitle("");
		}
	}

	private void setLeft() {
		// The id wins over the string. setActionItemLeft(String) never resets leftActionId, so
		// after an id and then a string are set, re-showing applies the id.
		if (leftActionId != 0) {
			setActionItemLeft(leftActionId);
		} else if (leftAction != null) {
			setActionItemLeft(leftAction);
		}
	}

	private void setRight() {
		// rightAction stays null unless a right item was set while managed, so nothing is applied
		// again for other hosts.
		if (rightAction != null && isLifecycleManaged) {
			((KwadToolbarActivity) getActivity()).setRight(rightAction);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kwad.ui.interfaces.ICustomActionBar#onLeftActionItemClick()
	 */
	@Override
	public void onLeftActionItemClick() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kwad.ui.interfaces.ICustomActionBar#onRightActionItemClick()
	 */
	@Override
	public void onRightActionItemClick() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemLeft(int)
	 */
	@Override
	public void setActionItemLeft(int actionItem) {
		// Stored before forwarding, so setLeft can restore it later.
		leftActionId = actionItem;
		if (isLifecycleManaged) {
			kwadToolbarActivity.setActionItemLeft(actionItem);
		} else {
			((KwadActivity) getActivity()).setActionItemLeft(actionItem);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemLeft(java.lang.String
	 * )
	 */
	@Override
	public void setActionItemLeft(String actionItem) {
		// Null is ignored entirely, and the previously stored string stays in place.
		if (actionItem != null) {
			leftAction = actionItem;
			if (isLifecycleManaged) {
				kwadToolbarActivity.setActionItemLeft(actionItem);
			} else {
				((KwadActivity) getActivity()).setActionItemLeft(actionItem);
			}
			
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kwad.ui.interfaces.ICustomActionBar#setActionItemBadge(int)
	 */
	@Override
	public View setActionItemBadge(int number) {
		// Badge and visibility are not passed on; both methods always return null.
		return null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.kwad.ui.interfaces.ICustomActionBar#setActionItemVisible(boolean)
	 */
	@Override
	public View setActionItemVisible(boolean isVisible) {
		return null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemRight(int)
	 */
	@Override
	public View setActionItemRight(int actionItem) {
		// For unmanaged hosts the call is dropped and the last stored view, null by default, is
		// returned.
		if (isLifecycleManaged) {
			rightAction = kwadToolbarActivity.setActionItemRight(actionItem);
		}
		return rightAction;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemRight(java.lang.
	 * String)
	 */
	@Override
	public View setActionItemRight(String actionItem) {
		if (isLifecycleManaged) {
			rightAction = kwadToolbarActivity.setActionItemRight(actionItem);
		}
		return rightAction;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemRightImageDrawable
	 * (android.graphics.drawable.Drawable)
	 */
	@Override
	public View setActionItemRightImageDrawable(Drawable drawable) {
		if (isLifecycleManaged) {
			rightAction = kwadToolbarActivity
					.setActionItemRightImageDrawable(drawable);
		}
		return rightAction;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.kwad.ui.interfaces.ICustomActionBar#setActionItemRightImageResource
	 * (int)
	 */
	@Override
	public View setActionItemRightImageResource(int actionItem) {
		if (isLifecycleManaged) {
			rightAction = kwadToolbarActivity
					.setActionItemRightImageResource(actionItem);
		}
		return rightAction;
	}

}
