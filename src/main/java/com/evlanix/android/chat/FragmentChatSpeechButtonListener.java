/*
 * Microphone-button tap, installed by the text watcher while the input is blank, that opens the
 * fragment's speech prompt.
 */
package com.evlanix.android.chat;

import android.view.View;

class FragmentChatSpeechButtonListener implements View.OnClickListener {

    final FragmentChatTextWatcher textWatcher;

    FragmentChatSpeechButtonListener(FragmentChatTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public void onClick(View v) {
        this.textWatcher.fragment.openSpeechPrompt();
    }
}
