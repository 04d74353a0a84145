/*
 * Shows two tabs, selected and unselected devices, inside a TabFragment and keeps the counts in
 * their titles up to date through callbacks from the two fragments. A callback with isResume true
 * and the value -555 makes the activity call onResume on the other fragment. Any other callback
 * stores the count in a static field and rewrites that tab's title. The static fields are shared
 * across the process, and isFromChangeSelect is set back to true on each creation.
 */
package com.zalvotec.appelectrocar.activity.main.moredevicelocation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.custom.EduSohoIconView;
import com.zalvotec.appelectrocar.custom.slidingtablayout.BaseSlidingTabLayoutFragment;
import com.zalvotec.appelectrocar.custom.slidingtablayout.TabFragment;
import com.zalvotec.appelectrocar.util.LogUtil;

import java.util.LinkedList;

public class ChangeShowingDevicesActivity extends BaseActivity implements UnSelectedFragment.OnUnSelectedListener,
		SelectedFragment.OnSelectedListener {
	private TabFragment tabFragment;
	private SelectedFragment f;

	private UnSelectedFragment nuF;

	private TextView tv_title;
	private EduSohoIconView tv_add;
	/**
	 * Last counts reported by the fragments. They start at 0 and can be read without an instance
	 * of this activity.
	 */
	public static int selectedNum = 0;
	public static int unSelectedNum = 0;
	public static boolean isFromChangeSelect = true;// 切换显示和不显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_showing_devices);
		initView();
		initListen();
		initTabFragment(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.more_device_change_selected);
		actionBar.setDisplayHomeAsUpEnabled(true);
		tv_title = findViewById(R.id.tv_title);
		tv_title.setText(R.string.more_device_change_selected);
		findViewById(R.id.iconfont_device_list).setVisibility(View.GONE);
		isFromChangeSelect = true;
	}

	private void initListen() {
		findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});//返回上个页面
	}

	private void initTabFragment(Bundle savedInstanceState) {
		// Built on every creation. On recreation this replaces the tab fragment the fragment manager
		// restored, so these fields are always assigned here.
		tabFragment = new TabFragment();
		LinkedList<BaseSlidingTabLayoutFragment> linkedList = new LinkedList<>();
		int indicatorColor = getResources().getColor(R.color.main_light_blue);
		int dividerColor = Color.TRANSPARENT;
		f = new SelectedFragment();
		// Tab titles start at "(0)" until each fragment reports its count.
		f.setTitle(getResources().getString(R.string.more_device_selected) + "(0)");
		f.setIndicatorColor(indicatorColor);
		f.setDividerColor(dividerColor);
		linkedList.add(f);
		// Built through SelectedFragment.newInstance with a final argument of 1 and cast to
		// UnSelectedFragment. The cast requires newInstance to return that type for this argument,
		// or a ClassCastException is thrown.
		nuF = (UnSelectedFragment) SelectedFragment.newInstance(getResources()
				.getString(R.string.more_device_unselected) + "(0)", indicatorColor,
				dividerColor, 1);
		linkedList.add(nuF);
		tabFragment.setFragments(linkedList);
		// The tab fragment is placed into the content_fragment container, replacing whatever it
		// held.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, tabFragment).commit();
	}

	@Override
	public void onUnSelectedChanged(boolean isResume, int unNum) {
		// This sentinel pair asks for a refresh of the selected tab rather than a count update.
		if (isResume && unNum == -555) {
			f.onResume();
		} else {
			unSelectedNum = unNum;
			((TextView) tabFragment.getTextList().get(1)).setText(getResources().getString(R.string.more_device_unselected) + "(" + unNum + ")");
			LogUtil.e("num", unNum);
		}
	}

	@Override
	public void onSelectedChanged(boolean isResume, int num) {
		if (isResume && num == -555) {
			nuF.onResume();
		} else {
			selectedNum = num;
			((TextView) tabFragment.getTextList().get(0)).setText(getResources().getString(R.string.more_device_selected) + "(" + num + ")");
			LogUtil.e("num", num);
		}
	}
}
