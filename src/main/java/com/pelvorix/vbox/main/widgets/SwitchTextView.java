/*
 * Cycles text lines in a TextSwitcher using a java.util.Timer. The timer fires on its own thread,
 * so each tick posts its setText call back through the view. startInviteFriendSwitch repeats
 * random masked-ID messages every 3 s, and startPlay steps through a given list once. Both start
 * methods first call canTask to cancel the previous timer, and the shared task and timer fields
 * always hold the rotation created last. The constructor installs the TextView factory and the
 * slide animations that every setText goes through.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.CmsVpnConfig;
import com.pelvorix.vbox.main.util.AppUiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义TextSwitcher来实现文字轮播
 */
public class SwitchTextView extends TextSwitcher {
    /**
     * Holds whichever rotation task was scheduled last; canTask cancels that task and its timer.
     */
    TimerTask task ;
    /**
     * The Timer that was created last. Its thread keeps running until it is cancelled.
     */
    private Timer timer;
    /**
     * Index of the list item startPlay is showing. Reset by startPlay and advanced inside the
     * posted runnable.
     */
    int position = 0;
    /**
     * Size of the list passed to startPlay, set before the first tick.
     */
    int len ;

    public SwitchTextView(Context context) {
        this(context, null);
    }

    /**
     * Fields that are still null are skipped, so this can be called before any rotation has
     * started.
     */
    public void canTask(){
        if(task!=null)
            task.cancel();
        if(timer!=null)
            timer.cancel();
    }

    public void setTextContent(String text) {

        setText(text);
    }

    public void startInviteFriendSwitch(Context context){
        List nameList = new ArrayList<String>();

        canTask();
        Timer timer = new Timer();
        this.timer = timer;
        // 20 symbols, so nextInt(20) can pick any of them.
        final String[] array = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        Random random = new Random();
        task = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {//每次重新生成一组随机的数字
                        String random1 = array[random.nextInt(20)];
                        String random2 = array[random.nextInt(20)];
                        String random3 = array[random.nextInt(20)];
                        String random4 = array[random.nextInt(20)];
                        String getID = "ID:"+random1+random2+random3+random4+"***";
                        // Multiplier from 1 to 5, applied to the configured per-invite amount and
                        // formatted by formatSize.
                        int setMB = random.nextInt(5)+1;
                        String upperNumStr = AppUiUtils.formatSize(CmsVpnConfig.getInviteOneFlow() * setMB );

                        String strSuccess = String.format(context.getString(R.string.vpn_horn), getID, setMB, upperNumStr);

                        setText(strSuccess);
                    }
                });
            }
        };
        // The first message differs from the timer messages: it uses 1 or 2 and appends a literal
        // "G" instead of formatting a size.
        int setMB = random.nextInt(2)+1;
            //随机生成ID展示
        String getID = "ID:"+array[random.nextInt(20)]+array[random.nextInt(20)]+array[random.nextInt(20)]+array[random.nextInt(20)]+"***";
            //随机GB
            String strSuccess = String.format(context.getString(R.string.vpn_horn), getID, setMB, setMB + "G");

        setText(strSuccess);

        // First switch after 2 s, then every 3 s.
        timer.schedule(task, 2000, 3000);
    }


    public void startPlay(List<String> texts, long time1, long period){
        // position is reset even when the list is empty, in which case the current text and any
        // running timer are left as they are.
        position = 0;

        if(texts==null||texts.size()==0){
            return;
        }

        canTask();
        Timer timer = new Timer();
        this.timer = timer;
        task = new TimerTask() {
            @Override
            public void run() {
                // Incremented and read on the UI thread inside the posted runnable.
                post(new Runnable() {
                    @Override
                    public void run() {
                        position++;
                        // Stops after the last item instead of wrapping. Because position stays
                        // below len, position % len equals position. With 3 texts, item 0 shows at
                        // once, items 1 and 2 follow, and the third tick cancels the timer.
                        if (position >= texts.size()) {
                            task.cancel();//当滑动到最后Item的时候清理掉计时器
                            timer.cancel();
                        } else {
                            setText(texts.get(position % len));
                        }
                    }
                });
            }
        };
        len = texts.size();
        setText(texts.get(position));

        // time1 is the delay before the first switch, and period is the interval between switches.
        timer.schedule(task, time1, period);
    }


    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textview = new TextView(context);
                textview.setTextAppearance(context, R.style.text);
                textview.setSingleLine(true);
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setTextColor(SwitchTextView.this.getResources().getColor(R.color.color_666666));
                textview.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                textview.setPadding(0, 0, AppUiUtils.dpToPx(2), 0);
                textview.setTextSize(13);
                // Each line fills the switcher and is cut to one line with an ellipsis at the end.
                LayoutParams lp = new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                textview.setLayoutParams(lp);
                return textview;
            }
        });


        // Offsets are absolute pixels. The animation built here from 0 to 100 is applied as the
        // out animation, so the old text slides down 100 px. The one built from -100 to 0 is
        // applied as the in animation, so the new text drops in from above.
        TranslateAnimation in = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                100.0f);

        TranslateAnimation out = new TranslateAnimation(0.0f, 0.0f, -100.0f,
                0.0f);

        // Each set holds one translation with a shared interpolator and runs for 250 ms.
        AnimationSet set = new AnimationSet(true);

        set.addAnimation(out);

        set.setDuration(250);

        AnimationSet set1 = new AnimationSet(true);

        set1.addAnimation(in);

        set1.setDuration(250);

        setInAnimation(set);

        setOutAnimation(set1);

    }

}
