/*
 * Shows the last guide page, which has a start button and a privacy link. The start button reports
 * its click, opens MainActivity with an empty argument, finishes the host activity and then sets
 * the showSplashGuide flag. The link opens PrivacyActivity on top of the guide.
 */
package com.pelvorix.vbox.main.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.PrivacyActivity;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import tracking.events.EventTracker;

public class GuideStartFragment extends BaseFragment {

    public static GuideStartFragment newInstance() {
        final GuideStartFragment fragment = new GuideStartFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView goMainBtn = view.findViewById(R.id.fragment_guide_start_btn);
        goMainBtn.setOnClickListener(v -> {
            ReportService.reportEvent("scene_guide_start_btn_click");
            TraceHelper.logEvent("scene_guide_start_btn_click");
            final Activity act = getActivity();
            // An empty string is passed here, while the splash route passes the shortcut extra
            // from its own intent.
            MainActivity.launch(act, "");
            act.finish();
            EventTracker.setFlag("showSplashGuide");
        });
        final TextView policy = view.findViewById(R.id.fragment_guide_policy);
        policy.setOnClickListener(v -> {
            // The guide stays open under the privacy screen, so going back returns to it.
            Intent intent = new Intent(getActivity(), PrivacyActivity.class);
            startActivity(intent);
        });
    }
}
