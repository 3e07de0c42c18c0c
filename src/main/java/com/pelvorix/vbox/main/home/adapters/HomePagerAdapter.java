/*
 * Pages a list of ready-made views in a ViewPager, adding a view to the container when its page is
 * created and removing it when the page is destroyed; each page's key object is the view itself.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();
    private String tag = "HomePagerAdapter";

    /**
     * Keeps the caller's list as it is and does not notify, so the pages change only after
     * notifyDataSetChanged.
     */
    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        EsLog.e(tag, "destroyItem item " + position);
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        EsLog.e(tag, "instantiateItem item " + position);

        container.addView(views.get(position));
        // Returning the view as the key lets isViewFromObject match pages by identity.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
