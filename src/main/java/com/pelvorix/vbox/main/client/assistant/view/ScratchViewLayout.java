/*
 * Inflates scratchview_menu, sets a max percent of 80 and the tomato12 watermark on its
 * ScratchView, and adds the inflated view as this layout's child.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

public class ScratchViewLayout extends LinearLayout {

    private ScratchView mScratchView;
    private Context context;

    public ScratchViewLayout(Context context) {
        super(context);
        this.context = context;
        // With a null root the inflated root's layout_ attributes are ignored, and addView gives
        // it this LinearLayout's default params.
        View view = View.inflate(context, R.layout.scratchview_menu, null);
        mScratchView = view.findViewById(R.id.scratch_view);
        mScratchView.setMaxPercent(80);
        mScratchView.setWatermark(R.mipmap.tomato12);

        mScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onCompleted(View v) {
                // Completion removes the inflated view, which leaves this layout empty.
                removeAllViews();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
        addView(view);
    }


}
