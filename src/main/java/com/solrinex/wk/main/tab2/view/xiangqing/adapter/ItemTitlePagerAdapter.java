/*
 * FragmentPagerAdapter over a fixed list of fragments; each page's tab title comes from the titles
 * array at the same index.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 商品详情的页面适配器：页面标题按下标取自标题数组
 */
public class ItemTitlePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    private String[] titles;

    public ItemTitlePagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragmentList, or asking for a later page's
        // title throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
