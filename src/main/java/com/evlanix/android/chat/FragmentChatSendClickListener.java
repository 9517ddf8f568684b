/*
 * Send-button tap that asks the fragment, reached through the text watcher that installed this
 * listener, to send the typed question.
 */
package com.evlanix.android.chat;

import android.view.View;

class FragmentChatSendClickListener implements View.OnClickListener {

    final FragmentChatTextWatcher textWatcher;

    FragmentChatSendClickListener(FragmentChatTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    @Override
    public void onClick(View v) {
        this.textWatcher.fragment.sendQuestion();
    }
}
