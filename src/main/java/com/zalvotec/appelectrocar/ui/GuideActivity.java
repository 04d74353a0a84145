/*
 * Shows three full-screen guide images in a ViewPager, and only the last image is clickable.
 * Tapping it marks the first run as done, opens the login screen through the user component and
 * closes the guide.
 */
package com.zalvotec.appelectrocar.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.appelectrocar.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    private int[] imageRes = {R.mipmap.welcome_publicitypage_01, R.mipmap.welcome_publicitypage_02, R.mipmap.welcome_publicitypage_03};
    private ArrayList<ImageView> listImage = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.viewPager);

        for (int i = 0; i < imageRes.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageRes[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only the final page gets the click listener, so a tap completes the guide only on
            // the last image.
            if (i == imageRes.length - 1) {
                imageView.setOnClickListener(this);
            }
            listImage.add(imageView);
        }
        // The pager reuses the same three ImageViews. Each view is added to the container when its
        // page is created and removed when the page is destroyed, because a view can have only one
        // parent at a time. instantiateItem returns the view itself, which is why isViewFromObject
        // can compare by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return listImage.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(listImage.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(listImage.get(position));
                return listImage.get(position);
            }
        };
        pager.setAdapter(mPagerAdapter);

    }

    @Override
    public void onClick(View view) {
        // Clearing is_first_run makes SplashActivity skip this guide on later launches.
        SPUtil.putBoolean("is_first_run", false);
        CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
        finish();
    }

}
