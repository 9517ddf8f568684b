/*
 * When the chat field gains focus, scrolls the shared layout manager to the position equal to the
 * inputs count; losing focus does nothing.
 */
package com.evlanix.android.chat;

import android.view.View;

class FragmentChatFocusListener implements View.OnFocusChangeListener {

    final FragmentChat fragment;

    FragmentChatFocusListener(FragmentChat fragment) {
        this.fragment = fragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            FragmentChat.layoutManager.setSmoothScrollbarEnabled(true);
            FragmentChat.layoutManager.scrollToPosition(this.fragment.chat.getInputs().size());
        }
    }
}
