/*
 * Feeds a fragment ViewPager from two parallel lists, one of fragments and one of tab titles.
 * addFragment appends to both together and notifies the pager, so each index below getCount
 * reaches a matching fragment and title.
 */
package com.calridor.cosa.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterPagerEndpointFragment extends FragmentPagerAdapter {

    private List<Fragment> alFragment = new ArrayList<>();
    private List<String> alTitle = new ArrayList<>();

    private FragmentManager fragmentManager;

    public AdapterPagerEndpointFragment(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        alFragment = new ArrayList<>();
        alTitle = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return alFragment.get(position);
    }

    @Override
    public int getCount() {
        return alFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return alTitle.get(position);
    }

    /**
     * This is the only place either list grows, which keeps getItem and getPageTitle indexed
     * alike.
     */
    public void addFragment(Fragment fragment, String title){
        alFragment.add(fragment);
        alTitle.add(title);
        notifyDataSetChanged();
    }

}
