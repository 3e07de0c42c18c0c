/*
 * Shows a non-cancelable dialog where the user ticks problem subjects from a fixed list, types a
 * description and sends both as feedback. onCreate builds the views, and initViews fills the list
 * with three subjects from string resources through an adapter. On submit, the selections and text
 * are read on the calling thread and sent on a new thread. The outcome comes back as a message to
 * the handler, which shows a success or failure toast. Showing the dialog and pressing submit each
 * report analytics events.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.TitleInfo;
import com.pelvorix.vbox.main.home.adapters.FeedbackSubjectAdapter;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.FeedbackUtils;
import com.pelvorix.vbox.main.util.CommonUtils;
import com.pelvorix.vbox.main.util.AbTestUtils;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog extends Dialog implements View.OnClickListener {


    private RecyclerView recyclerView;

    private EditText descriptionInput;
    private Button submitButton;

    private Button cancelButton;
    private FeedbackSubjectAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Activity ownerActivity;
    private List<TitleInfo> problems;
    /**
     * Both ids are final fields with constant initializers, which makes them compile-time
     * constants and lets the handler's switch use them as case labels.
     */
    private final int successWhat = 1;
    private final int failWhat = 2;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog. The toasts therefore run there, not on the worker thread that sends
     * the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case successWhat:
                    Toast.makeText(getContext(), R.string.feedback_send_ok, Toast.LENGTH_SHORT).show();
                    break;
                case failWhat:
                    Toast.makeText(getContext(), R.string.feedback_send_fail, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    public FeedbackDialog(Activity ownerActivity) {
        super(ownerActivity, R.style.TransparentDialog);
        this.ownerActivity = ownerActivity;
        // Back and outside taps are both disabled, so the dialog closes through its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_feedback:
                ReportService.reportEvent("feedback_dialog_click");
                TraceHelper.logEvent("feedback_dialog_click");
                CommonUtils.saveFeedback(false,"fddc");
                // The subjects and text are read here, before dismiss, and the worker thread uses
                // only these captured values.
                final List<TitleInfo> selected = adapter.getSelectedSubjects();
                final String text = descriptionInput.getText().toString();
                // Sending runs off the calling thread. Any exception from it becomes the failure
                // message instead of escaping the thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FeedbackUtils.sendFeedback(ownerActivity, selected, text);
                            handler.sendEmptyMessage(successWhat);
                        }catch (Exception e){
                            handler.sendEmptyMessage(failWhat);
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The dialog closes at once without waiting for the send; the toast appears later,
                // when the handler gets the result.
                dismiss();
                break;
                case R.id.btn_cancel:
                    dismiss();
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        // As wide as the screen, as the rate dialog's window; else the window takes its content's width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        try {
            JSONObject kv = new JSONObject();
            // The event carries the current rate-dialog variant under the key "rule". A
            // JSONException from put only skips this report; the trace and saved flag below still
            // run.
            kv.put("rule", AbTestUtils.getRateDialogVariant());
            ReportService.reportEvent("feedback_dialog_show",kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TraceHelper.logEvent("feedback_dialog_show");
        CommonUtils.saveFeedback(false,"fdds");
    }

    /**
     * Returns three subjects in display order. Only the third gets a second string from resources,
     * through the two-argument TitleInfo constructor.
     */
    private List<TitleInfo> createProblems(){
        List<TitleInfo> baseProblems = new ArrayList<>();
        TitleInfo problem1 = new TitleInfo(ownerActivity.getResources().getString(R.string.cannot_add_apps));
        TitleInfo problem2 = new TitleInfo(ownerActivity.getResources().getString(R.string.cannot_open_added_apps));
        TitleInfo problem3 = new TitleInfo(ownerActivity.getResources().getString(R.string.battery_consumption), ownerActivity.getResources().getString(R.string.battery_consumption_reason));
        baseProblems.add(problem1);
        baseProblems.add(problem2);
        baseProblems.add(problem3);
        return baseProblems;
    }

    private void initViews(){
        recyclerView = findViewById(R.id.rv_feedback_prob);
        descriptionInput = findViewById(R.id.et_desc);
        submitButton = findViewById(R.id.btn_feedback);
        submitButton.setText(getContext().getString(R.string.feedback).toUpperCase());
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(getContext().getString(R.string.cancel).toUpperCase());
        layoutManager = new LinearLayoutManager(ownerActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each list item except the first gets a gap the size of the dp20 dimension above it.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ownerActivity.getResources().getDimensionPixelOffset(R.dimen.dp20)));
        problems = createProblems();
        adapter = new FeedbackSubjectAdapter(ownerActivity,problems);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new FeedbackSubjectAdapter.SubjectClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Adds vertical space between rows. With three rows at a spacing of 20 px, rows 1 and 2 get a
     * 20 px top offset and row 0 gets none, so no gap appears above the first row.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration{

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0)
                outRect.top = spacing;
        }
    }
}
