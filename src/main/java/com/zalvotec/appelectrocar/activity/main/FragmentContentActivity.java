/*
 * Hosts a single Fragment whose class is chosen at runtime by the launching Intent, under a header
 * bar with a title and a return button. onCreate copies the title, class name and header flag from
 * the extras into fields, and initView and initFragment then read them. initFragment creates the
 * named class by reflection and adds it to the content container under a fixed tag; reflection
 * failures are printed and leave the container empty.
 */
package com.zalvotec.appelectrocar.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.base.BaseActivity;

public class FragmentContentActivity extends BaseActivity {
    private String mTitle;
    private String mClassName;
    private boolean mShowHeadDefault;
    public static final String TITLE = "title";
    public static final String SHOW_HEAD_DEFAULT = "show_head_default";
    public static final String CLASS_NAME = "className";
    private TextView tv_title;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_content);
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra(TITLE);
        mClassName = mIntent.getStringExtra(CLASS_NAME);
        // When the extra is absent the header return area stays visible.
        mShowHeadDefault = mIntent.getBooleanExtra(SHOW_HEAD_DEFAULT, true);
        initView();
        initListen();
        try {
            initFragment();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
        // Only the return area is hidden; the title text has already been set above.
        if (!mShowHeadDefault) {
            findViewById(R.id.head_return).setVisibility(View.GONE);
        }
    }

    private void initListen() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化Fragment并显示
     */
    private void initFragment() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment it already holds,
        // so finding it by tag here stops a second copy from being added on top.
        mFragment = fragmentManager.findFragmentByTag("fragment2");
        if (mFragment != null) {
            return;
        }
        // mClassName must be the fully qualified name of a support Fragment subclass with a public
        // no-argument constructor.
        Class<?> mClazz = Class.forName(mClassName);
        mFragment = (Fragment) mClazz.newInstance();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        // The fixed tag "fragment2" is what the lookup above uses to find this fragment after
        // recreation.
        transaction.add(R.id.content, mFragment, "fragment2");
        transaction.show(mFragment);
        transaction.commit();
    }


    /**
     * Set by initFragment, either to the restored fragment or to the new instance; stays null if
     * the class could not be created.
     */
    public Fragment mFragment;


}
