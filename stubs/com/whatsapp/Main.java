package com.whatsapp;

/**
 * Stand-in for WhatsApp's launch screen: it opens the home screen once it has resumed.
 */
public class Main extends StandInActivity {
    @Override
    protected void onResume() {
        super.onResume();
        open(HomeActivity.class);
        finish();
    }
}
