/*
 * Pager adapter whose pages and tab titles come from two parallel lists filled by addFragment, so
 * the fragment and the title at one index belong together.
 */
package com.galtevex.weyiandroid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to both lists in one call, which keeps their indexes aligned for getItem and
     * getPageTitle.
     */
    public void addFragment(Fragment fragment, String label) {
        fragments.add(fragment);
        titles.add(label);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }
}
