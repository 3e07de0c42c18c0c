/*
 * Shows the first guide page, a static screen that only inflates its layout and has no listeners
 * or state; GuidePagerAdapter returns it for position 0.
 */
package com.pelvorix.vbox.main.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;

public class GuideMultiFragment extends BaseFragment {

    public static GuideMultiFragment newInstance() {
        final GuideMultiFragment fragment = new GuideMultiFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_multi, container, false);
    }
}
