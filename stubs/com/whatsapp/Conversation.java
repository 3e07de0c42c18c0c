package com.whatsapp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;

/**
 * Stand-in for WhatsApp's conversation screen: toolbar, the messages over the chat background, and
 * the input row (emoji, entry, attach, camera, send). Send adds the entry's text to the messages.
 */
public class Conversation extends StandInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_conversation);
        ArrayAdapter<String> messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.wa_messages)).setAdapter(messages);
        EditText entry = findViewById(R.id.entry);
        findViewById(R.id.send).setOnClickListener(v -> {
            if (entry.length() > 0) {
                messages.add(entry.getText().toString());
                entry.setText("");
            }
        });
    }
}
