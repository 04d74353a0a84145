/*
 * Pager adapter that creates three MsgFragment pages up front, passing each its index through
 * setTitle, and serves the pages and their titles by position. getItem returns the stored
 * instances, so the page count always equals the size of the list.
 */
package cn.zalvotec.msg.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.msg.ui.MsgFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的三个标签页（告警、流量卡、公告），getItem 返回同一组实例
 */
public class MsgPagerAdapter extends FragmentPagerAdapter {

    private final List<MsgFragment> mFragments = new ArrayList<>();

    public MsgPagerAdapter(FragmentManager fm) {
        super(fm);
        // The index 0, 1 or 2 given to setTitle is what getPageTitle later reads back through
        // getTitle.
        for (int i = 0; i < 3; i++) {
            MsgFragment fragment = new MsgFragment();
            fragment.setTitle(i);
            mFragments.add(fragment);
        }
    }

    @Override
    public MsgFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
