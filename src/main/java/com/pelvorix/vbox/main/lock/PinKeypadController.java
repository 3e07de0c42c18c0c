/*
 * Drives a numeric KeyboardView that fills a row of EditText views as a four-digit PIN is typed.
 * Each key press appends its code as a char to pinInput and marks the next indicator; on the
 * fourth digit the whole PIN is written into a fifth view and the buffer emptied, so whatever
 * watches that view receives it. A reset_num_lock broadcast, registered in the constructor and
 * unregistered by release, clears the views and the buffer. setPinViews must be given at least
 * five views before keys or that broadcast arrive, since both index into the list.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;

public class PinKeypadController {
   private Activity activity ;
   private Keyboard keyboard ;
   private KeyboardView keyboardView ;
   private Vibrator vibrator ;

   private ArrayList<EditText> pinViews ;
   private boolean inputEnabled = true ;

   private boolean resetMode = false ;
   private String pinInput = "" ;


   /**
    * The receiver is registered before anything else, so release must be called later to
    * unregister it; resetMode picks the alternative key layout, and a null root means the keyboard
    * view is looked up in the activity.
    */
   public PinKeypadController(Activity activity, boolean resetMode,View root) {

       IntentFilter filter = new IntentFilter() ;
       filter.addAction("reset_num_lock") ;
       // the app's own broadcast: on API 33+ a receiver says it takes none from other apps
       if (Build.VERSION.SDK_INT >= 33) {
           activity.registerReceiver(resetReceiver, filter, Context.RECEIVER_NOT_EXPORTED) ;
       } else {
           activity.registerReceiver(resetReceiver, filter) ;
       }

      this.activity = activity ;
      if (resetMode) {
          this.keyboard = new Keyboard(activity, R.xml.number_keyboard_reset) ;
      } else {
          this.keyboard = new Keyboard(activity, R.xml.number_keyboard) ;
      }
      this.resetMode = resetMode ;
       if (root == null) {
           keyboardView = this.activity.findViewById(R.id.keyboard_view);
       } else {
           keyboardView = root.findViewById(R.id.keyboard_view);
       }
      this.keyboardView.setKeyboard(this.keyboard) ;


      // The view starts disabled while inputEnabled is true; setInputEnabled later sets both
      // together.
      this.keyboardView.setEnabled(false);
      this.keyboardView.setPreviewEnabled(false) ;

      this.keyboardView.setOnKeyboardActionListener(keyActionListener) ;
      this.inputEnabled = true ;

   }

   private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           String action = intent.getAction() ;
           if (action.equals("reset_num_lock")) {
               if (pinInput != null) {
                   // Every view, the fifth included, loses its text and gets the green background.
                   for (int i =0; i < pinViews.size(); ++i) {
                        pinViews.get(i).setText("");
                        pinViews.get(i).setBackgroundResource(R.drawable.green_circle);
                   }
                   pinInput = "" ;
               }
           }
       }
   } ;


    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] ints) {

            // key code -2 is ignored
            if (primaryCode == -2) return ;

            // Keys are dropped while setInputEnabled(false) is in force.
            if (!inputEnabled) return ;

            if (primaryCode == -5) { // 删除键
                if (pinInput == null || pinInput.length() < 1) return ;

                pinInput = pinInput.substring(0,pinInput.length() - 1) ;
                int count = pinInput.length() ;

                if (count <= 3) {
                    // Example: with "12" buffered, delete leaves "1", count is 1, so the second
                    // indicator is cleared back to gray.
                    pinViews.get(count).setText("");
                    pinViews.get(count).setBackgroundResource(R.drawable.gray_circle_empty);
                }


            } else  {

                // The key code is cast to a char, so a code of 49 appends '1'.
                pinInput = pinInput + (char) primaryCode ;

                int count = pinInput.length() ;
                if (count <= 4) {

                    pinViews.get(count - 1).setText(" ") ;
                    pinViews.get(count - 1).setBackgroundResource(R.drawable.green_circle) ;

                    // Example: after the fourth key, views 0 to 3 are green, view 4 gets the four
                    // characters, and the buffer empties so the next key starts again at view 0.
                    if (count == 4) {

                        // the fifth view receives the completed PIN
                        pinViews.get(4).setText(pinInput) ;
                        pinInput = "" ;
                    }
                }

            }

        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    } ;

    private void vibrate() {
       // A 50 ms pulse, skipped when setVibrator was never given a vibrator.
       if (vibrator != null) {
            vibrator.vibrate(50) ;
       }
    }

    public void show() {
       int visible = keyboardView.getVisibility() ;
       if (visible == View.GONE || visible == View.INVISIBLE) {
           keyboardView.setVisibility(View.VISIBLE);
       }

    }

    public void release() {
       // activity is set to null after unregistering, so a second call does nothing instead of
       // unregistering twice.
       if (activity != null && resetReceiver != null) {
            activity.unregisterReceiver(resetReceiver);
            activity = null ;
       }
    }

    public void setVibrator(Vibrator vibrator) {
       this.vibrator = vibrator ;
    }

    public void setPinViews(ArrayList<EditText> pinViews) {
           this.pinViews = pinViews ;

    }

    public void hide() {
       int visible = keyboardView.getVisibility() ;
       if (visible == View.VISIBLE) {
           // INVISIBLE keeps the keyboard's layout space, unlike GONE, and show accepts either
           // state.
           keyboardView.setVisibility(View.INVISIBLE);
       }

    }

    public void setInputEnabled(boolean enabled) {
       this.keyboardView.setEnabled(enabled);
       this.keyboardView.setFocusable(enabled) ;
       this.keyboardView.setFocusableInTouchMode(enabled) ;
       this.inputEnabled = enabled ;
    }
}
