package com.whatsapp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.vbox.main.R;

/**
 * Stand-in for WhatsApp's home screen: toolbar, tabs, the pager with the chat list, and the fab.
 * A chat or the fab opens the conversation, the toolbar's menu the settings.
 */
public class HomeActivity extends StandInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_home);
        ListView chats = findViewById(R.id.wa_chats);
        chats.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.wa_chats)));
        chats.setOnItemClickListener((list, row, position, id) -> open(Conversation.class));
        findViewById(R.id.fab).setOnClickListener(v -> open(Conversation.class));
        findViewById(R.id.wa_menu).setOnClickListener(v -> open(Settings.class));
    }
}
