/*
 * Hosts the message centre screen: the layout's view pager shows pages from MsgPagerAdapter and is
 * linked to a tab strip. On open it clears every notification in the status bar. The header's
 * clean action is routed to whichever page is currently visible. The screen closes itself when a
 * child screen started with request code 102 returns RESULT_OK.
 */
package cn.zalvotec.msg.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.utils.TabUtils;

/**
 * Name：MessageActivity
 * Function: 信息中心
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout mTabLayout;
    private ViewPager mVpMsgContainer;
    private MsgPagerAdapter mMsgPagerAdapter;

    /**
     * Intent extra key under which a serialized Alarm is passed to MessageInfoActivity.
     */
    public static final String ALARM_KEY = "alarm_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        addListener(R.id.rl_return, R.id.tv_clean_msg);
    }


    private void initView() {
        //清除通知栏消息
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, so opening the message centre also
        // clears the status bar.
        notificationManager.cancelAll();

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.msg_center_text);

        mVpMsgContainer = (ViewPager) findViewById(R.id.vp_msg_container);
        // Keeps up to two pages on each side of the current page alive, instead of the default
        // one, so nearby pages are not rebuilt when switching.
        mVpMsgContainer.setOffscreenPageLimit(2);
        mMsgPagerAdapter = new MsgPagerAdapter(getSupportFragmentManager());
        mVpMsgContainer.setAdapter(mMsgPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mTabLayout.setupWithViewPager(mVpMsgContainer);
        // Deferred with post so the indicator is adjusted only after the tab strip has been laid
        // out and its tab views exist.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabUtils.setIndicator(mTabLayout, 32, 32);
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_clean_msg) {
            int currentItem = mVpMsgContainer.getCurrentItem();
            // Cleans only the page now on screen; other pages keep their messages.
            mMsgPagerAdapter.getItem(currentItem).cleanMsg();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves this screen open.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
