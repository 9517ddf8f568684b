/*
 * Contract for chat item clicks, scrolling to the bottom, and retrying inputs.
 */
package com.evlanix.android.chat;

public interface ItemClickCallback {
    void itemClick(String data);

    void scrolltobottom();

    void retry(Chats.Inputs input);
}
