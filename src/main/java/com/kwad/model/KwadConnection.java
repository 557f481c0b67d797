/*
 * Read-only view of a person that can also be parcelled; KwadProfile implements it.
 */
package com.kwad.model;

import android.os.Parcelable;

/**
 * KWad 联系人/参与者接口类
 * 提供一些基本的方法，需要显示联系人的许多地方都需要这些方法。
 *
 */
public interface KwadConnection extends Parcelable{

	String getDisplayName();
	String getPhotoUri();
	String getEmail();
	String getFirstName();
	String getLastName();
	String getId();
	int getIsProfileSelected();


}
