/*
 * Bridges chat item events to a FragmentChat. Item clicks hide the soft keyboard and forward the
 * data to the fragment's own callback. Scroll requests refresh the adapter and move the shared
 * static layout manager, and retries ask the question again.
 */
package com.evlanix.android.chat;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FragmentChatClickCallback implements ItemClickCallback {

    final FragmentChat fragment;

    FragmentChatClickCallback(FragmentChat fragment) {
        this.fragment = fragment;
    }

    public void itemClick(String data) {
        // Does nothing once the fragment is detached from its activity.
        if (this.fragment.getActivity() != null) {
            View view = this.fragment.getActivity().getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) this.fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            this.fragment.callback.itemClick(data);
        }
    }

    @Override
    public void scrolltobottom() {
        this.fragment.adapter.notifyDataSetChanged();
        FragmentChat.layoutManager.setSmoothScrollbarEnabled(true);
        // After refreshing the adapter, jumps to the position equal to the number of chat inputs.
        FragmentChat.layoutManager.scrollToPosition(this.fragment.chat.getInputs().size());
    }

    @Override
    public void retry(Chats.Inputs input) {
        // Asks again with the given input, passing null as the first argument.
        this.fragment.askQuestions(null, input);
    }
}
