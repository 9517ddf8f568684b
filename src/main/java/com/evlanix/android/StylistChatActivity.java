package com.evlanix.android;

import com.evlanix.android.chat.ChatActivity;

/**
 * The chat screen opened by a stylist chat invite.
 */
public class StylistChatActivity extends ChatActivity {
}
