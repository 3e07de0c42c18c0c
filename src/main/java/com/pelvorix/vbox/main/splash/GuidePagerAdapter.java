/*
 * Supplies the guide pages: position 0 gets a new GuideMultiFragment and every other position gets
 * a GuideStartFragment, with the page count set by the constructor argument. FragmentPagerAdapter
 * calls getItem only when no fragment exists yet for that position.
 */
package com.pelvorix.vbox.main.splash;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    private int pageCount = PAGE_COUNT;
    private static final int PAGE_COUNT = 2;

    public GuidePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return GuideMultiFragment.newInstance();
        }
        return GuideStartFragment.newInstance();
    }
}
