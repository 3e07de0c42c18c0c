package com.pelvorix.vbox.main.home.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvorix.vbox.main.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A single page. titles and fragments are parallel lists and must keep the same length, because
 * getPageTitle indexes titles with pager positions.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        titles.add("Normal Space");
        // The fragment is created once here, and getItem returns this same instance every time.
        fragments.add(HomeFragment.newInstance());

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
