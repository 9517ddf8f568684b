/*
 * Keeps the chat action button in step with the input. After every text change it shows a send
 * icon with a send listener when the text has non-whitespace content, and a microphone icon with a
 * speech listener otherwise. Each change installs a fresh listener that replaces the previous one,
 * so the button's action always matches the icon shown.
 */
package com.evlanix.android.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

@Instrumented
class FragmentChatTextWatcher implements TextWatcher {

    final FragmentChat fragment;

    FragmentChatTextWatcher(FragmentChat fragment) {
        this.fragment = fragment;
    }

    /**
     * Required by TextWatcher; nothing needs doing before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as empty, so "  " shows the microphone while " hi" shows
        // send.
        if (!s.toString().trim().isEmpty()) {
            this.fragment.actionButton.setImageResource(R.drawable.ic_send_white_24dp);
            ImageView  imageView = this.fragment.actionButton;
            FragmentChatSendClickListener clickListener = new FragmentChatSendClickListener(this);
            if (!(imageView instanceof  View)) {
                imageView.setOnClickListener(clickListener);
            } else {
                ViewInstrumentation.setOnClickListener((View)imageView,clickListener);
            }
        } else {
            this.fragment.actionButton.setImageResource(R.drawable.ic_mic_white_24dp);
            ImageView imageView = this.fragment.actionButton;
            FragmentChatSpeechButtonListener clickListener = new FragmentChatSpeechButtonListener(this);
            if(!(imageView instanceof  View)){
                imageView.setOnClickListener(clickListener);
            }
            else {
                ViewInstrumentation.setOnClickListener((View)imageView,clickListener);
            }
        }
    }

    /**
     * Left empty; the button is already updated in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
