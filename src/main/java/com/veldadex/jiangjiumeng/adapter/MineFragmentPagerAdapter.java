/*
 * Feeds a ViewPager with fragments from a list held by reference, with optional page titles taken
 * from a second list by the same index. The fragment list can be replaced later through
 * addFragmentList, which then refreshes the pager.
 */
package com.veldadex.jiangjiumeng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MineFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<?> mFragment;
    private List<String> mTitleList;


    public MineFragmentPagerAdapter(final FragmentManager fm, final List<?> fragment) {
        super(fm);
        mFragment = fragment;
    }

    public MineFragmentPagerAdapter(final FragmentManager fm, final List<?> fragment, List<String> titleList) {
        super(fm);
        mFragment = fragment;
        mTitleList = titleList;
    }

    @Override
    public Fragment getItem(final int position) {
        // Entries are stored untyped, so each one must be a Fragment or this cast throws
        // ClassCastException.
        return (Fragment) mFragment.get(position);
    }

    @Override
    public int getCount() {
        return mFragment.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional: with no title list, or a position past its end (three fragments and
        // two titles, position 2), the title is an empty string.
        if (mTitleList != null && position < mTitleList.size()) {
            return mTitleList.get(position);
        }
        return "";
    }

    public void addFragmentList(List<?> fragmentList) {
        // The old list is emptied before the new one is adopted, so anyone else holding the old
        // list sees it empty; the same list passed back keeps its entries.
        if (mFragment != fragmentList)
            mFragment.clear();
        mFragment = null;
        mFragment = fragmentList;
        // The pager rebuilds from the newly adopted list, with its count taken from its size.
        notifyDataSetChanged();
    }
}
