/*
 * Click listener that holds the fragment directly and opens its speech prompt on each tap.
 */
package com.evlanix.android.chat;

import android.view.View;

class FragmentChatSpeechClickListener implements View.OnClickListener {

    final FragmentChat fragment;

    FragmentChatSpeechClickListener(FragmentChat fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.openSpeechPrompt();
    }
}
