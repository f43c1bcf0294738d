/*
 * Shows a room page with a theme image, a door plate, two head counts, and four tabs that each
 * host a fragment. initObject builds the tabs, opens the first one and computes the theme image
 * size from the screen width. findViews applies that height to the image view and fills the text
 * fields through setData with a BedroomTheme built from literal values. findViews reads
 * mParamaterTheme, so initObject must run before it.
 */
package com.selleno.outplay;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragmentActivity;
import com.example.baseprojct.interf.SetDataFormate;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.adapter.NavigationBedroom;
import com.selleno.outplay.fragment.FriendsActivitesFragment;
import com.selleno.outplay.fragment.FriendsEquipmentFragment;
import com.selleno.outplay.fragment.FriendsHomeFragment;
import com.selleno.outplay.fragment.FriendsOthersFragment;
import com.selleno.outplay.model.BedroomTheme;

import java.util.ArrayList;
import java.util.List;

public class BedroomFriendsActivity extends AbstractFragmentActivity implements SetDataFormate<BedroomTheme> {
	private ImageView mImgTheme;
	private TextView mTxtDoorPlate;
	private TextView mTxtFootPrintNumber;
	private TextView mTxtLivingNumber;
	private ImageViewParameter mParamaterTheme;
	private UtilNavigation mNavigation;
	private List<UtilNavigation.ItemNavigation> mListNavigationItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_bedroom_friends);
	}

	public void initObject() {
		super.initObject();
		mListNavigationItems = new ArrayList<UtilNavigation.ItemNavigation>(3);
		Resources res = getResources();
		FragmentManager fManager = getSupportFragmentManager();
		View txtOne = findViewById(R.id.bedroom_navigation_one);
		View txtTwo = findViewById(R.id.bedroom_navigation_two);
		View txtThree = findViewById(R.id.bedroom_navigation_three);
		View txtFour = findViewById(R.id.bedroom_navigation_four);
		// Add order sets the tab indices 0 to 3. Each tab gets the fragment manager, its view, its
		// fragment, a label, an icon and the shared click listener that switches tabs.
		mListNavigationItems.add(new NavigationBedroom(fManager, txtOne, new FriendsHomeFragment(), "小屋",
				res.getDrawable(R.drawable.style_bedroom_friend), mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(fManager, txtTwo, new FriendsActivitesFragment(), "活动",
				res.getDrawable(R.drawable.style_bedroom_dynamics), mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(fManager, txtThree, new FriendsOthersFragment(), "室友",
				res.getDrawable(R.drawable.style_bedroom_friend), mOnclickNavigation));
		mListNavigationItems.add(new NavigationBedroom(fManager, txtFour, new FriendsEquipmentFragment(), "设备",
				res.getDrawable(R.drawable.style_bedroom_more), mOnclickNavigation));
		mNavigation = new UtilNavigation(mListNavigationItems);
		mNavigation.setNewSelectedByIndex(0);// 默认第一个展现

		mParamaterTheme = new ImageViewParameter();
		// Turns caching off for the theme image parameters.
		mParamaterTheme.mBlnIsCach = false;
		DisplayMetrics dmParameter = UtilSystem.getSize(this);
		mParamaterTheme.mIntWidth = dmParameter.widthPixels;
		// The theme image keeps a 5:2 shape. For example, a screen 1080 pixels wide gives a height
		// of 432.
		mParamaterTheme.mIntHeigth = (int) (dmParameter.widthPixels * 0.4f);
	}

	public void findViews() {
		super.findViews();
		mImgTheme = (ImageView) findViewById(R.id.bedroom_img_theme);
		// The height is written into the view's existing layout params, so the image takes the
		// computed height when it is next laid out.
		ViewGroup.LayoutParams paras = mImgTheme.getLayoutParams();
		paras.height = mParamaterTheme.mIntHeigth;
		mTxtDoorPlate = (TextView) findViewById(R.id.bedroom_txt_doorplate);
		mTxtFootPrintNumber = (TextView) findViewById(R.id.bedroom_txt_footprint);
		mTxtLivingNumber = (TextView) findViewById(R.id.bedroom_txt_living);
		setData(new BedroomTheme("南一208", 12, 1023, "media//2014-10//16//7C361D1CAD6A3F1A42AF9A2945AD92B7.jpg"));
	}

	/**
	 * Closes the screen on the header's back button and passes any other id to the base class's
	 * handler only.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Passes the tapped tab view to UtilNavigation, which switches to the fragment tied to that
	 * view.
	 */
	private View.OnClickListener mOnclickNavigation = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mNavigation.setNewSelectedByView(v);
		}
	};

	@Override
	public void setData(BedroomTheme objectData) {
		mTxtDoorPlate.setText(objectData.doorPlate);
		// Counts are shown with the person suffix. For example, a footPrint of 12 is shown as
		// "12人".
		mTxtFootPrintNumber.setText(String.format("%d人", objectData.footPrint));
		mTxtLivingNumber.setText(String.format("%d人", objectData.livingNumber));
	}

}
