/*
 * Abstract UtilNavigation.ItemNavigation whose subclasses must also implement findViews, which
 * receives an ImageView.
 */
package com.example.baseprojct.model;

import android.widget.ImageView;

import com.example.baseprojct.util.UtilNavigation;

public abstract class AdvertisementNavigation implements UtilNavigation.ItemNavigation {

	public abstract void findViews(ImageView imgPoint);
}
