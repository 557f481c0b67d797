package com.kwad.ui.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Contract for a screen with a custom action bar. It has a right item (text, image, badge) and a
 * left text item, and each item's clicks go to its own callback.
 */
public interface ICustomActionBar {

	/**
	 * shows an image resource in the action bar
	 * 
	 * @param resource
	 *            image drawable resource
	 */
	public View setActionItemRightImageResource(int resource);

	/**
	 * 
	 *shows an image drawable in the action bar
	 * 
	 * @param drawable
	 *            image drawable object
	 */
	public View setActionItemRightImageDrawable(Drawable drawable);

	/**
	 * shows the button in the action bar with the text passed as an parameter
	 * 
	 * @param label_text
	 *            text to be shown as label of the button
	 */
	public View setActionItemRight(String label_text);

	/**
	 * 
	 * shows the button in the action bar with the text from the string
	 * resources represented by its resource id
	 * 
	 * @param label_text_resource
	 *            string resource id
	 */
	public View setActionItemRight(int label_text_resource);

	/**
	 * hides the action item button from the action bar
	 * 
	 * @param visibility
	 *            if true the button is set Visible else it is gone
	 */
	public View setActionItemVisible(boolean visibility);

	/**
	 * Sets the badge number on the right action item. Like the other right-item setters, it
	 * returns a View.
	 */
	public View setActionItemBadge(int number);

	/**
	 * method to be overridden by the activity for handling click events
	 */
	public void onRightActionItemClick();

	
	/**
	 * shows the button in the action bar on your left hand side, with the text passed as an parameter
	 * 
	 * @param label_text
	 *            text to be shown as label of the button
	 */
	public void setActionItemLeft(String label_text);

	/**
	 * 
	 * shows the button in the action bar on you left hand side, with the text from the string
	 * resources represented by its resource id
	 * 
	 * @param label_text_resource
	 *            string resource id
	 */
	public void setActionItemLeft(int label_text_resource);

	/**
	 * method to be overridden by the activity for handling click events
	 */
	public void onLeftActionItemClick();
}
