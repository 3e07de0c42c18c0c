/*
 * Works only in afterTextChanged, trimming the live Editable in place, while the other two
 * callbacks do nothing, so the limit holds for typing and pasting alike.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps an input at most maxLength characters: longer text is cut back to the limit and the limit
 * message is shown.
 */
public class TextLengthWatcher implements TextWatcher {
    private final Context context;
    private final EditText input;
    private final int maxLength;
    private final String limitMessage;

    public TextLengthWatcher(Context context, EditText input, int maxLength, String limitMessage) {
        this.context = context;
        this.input = input;
        this.maxLength = maxLength;
        this.limitMessage = limitMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: maxLength 10 and a 14-character paste deletes characters 10 to 13. The delete
        // fires this callback again, but the length then equals the limit, so the branch is
        // skipped and only one toast shows.
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            // Puts the cursor at the end of the kept text, since the old cursor position can lie
            // past the cut.
            input.setSelection(maxLength);
            Toast.makeText(context, limitMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
