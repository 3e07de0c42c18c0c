package com.pelvorix.vbox.main.home.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvorix.vbox.main.home.HomeFragment;
import com.pelvorix.vbox.main.home.HomePlugAppFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages: the plug page, then the home grid. titles and fragments are parallel lists and must keep the same length, because
 * getPageTitle indexes titles with pager positions.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        titles.add("Tools");
        // The fragments are created once here, and getItem returns these same instances every time.
        fragments.add(HomePlugAppFragment.newInstance());
        titles.add("Normal Space");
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
