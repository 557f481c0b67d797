/*
 * Contract for list entries that report a view type and build or reuse their row view.
 */
package com.kwad.ui.interfaces;

import android.view.LayoutInflater;
import android.view.View;

public interface MyThingsToDoItem
{
  public abstract int getViewType();

  public abstract View getView(LayoutInflater paramLayoutInflater, View paramView);
}
