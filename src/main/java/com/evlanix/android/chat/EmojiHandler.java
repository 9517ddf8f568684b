/*
 * Turns text emoticons in a chat message into single emoji characters by plain string replacement.
 */
package com.evlanix.android.chat;

public class EmojiHandler {
    /**
     * Each constant is one character built from a Unicode code point, held statically so
     * conversions do not rebuild them.
     */
    static String smile = new String(Character.toChars(0x1F60A));
    static String sad = new String(Character.toChars(0x1F61E));
    static String toungeout = new String(Character.toChars(0x1F61C));
    static String love = new String(Character.toChars(0x2764));
    static String angry = new String(Character.toChars(0x1F620));
    static String poker = new String(Character.toChars(0x1F611));

    public static String convert(String message) {
        // Null passes through unchanged.
        if (message == null) {
            return null;
        }

        // Replacements run in order on the running result, so ":) :p" ends with both emoticons
        // replaced. Matching is case-sensitive, hence the separate ":p" and ":P".
        message = message.replace(":)", smile);
        message = message.replace(":(", sad);
        message = message.replace(":p", toungeout);
        message = message.replace(":P", toungeout);
        message = message.replace("<3", love);
        message = message.replace(">:-(", angry);
        message = message.replace("-_-", poker);

        return message;
    }
}
