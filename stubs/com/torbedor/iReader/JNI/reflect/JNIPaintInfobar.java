/*
 * Stand-in for the native typesetting engine's info bar (the renderer can't be had): it keeps the
 * texts that replace parts of the reader's bottom info bar, by key, for the page drawing to read.
 */
package com.torbedor.iReader.JNI.reflect;

import java.util.concurrent.ConcurrentHashMap;

public class JNIPaintInfobar {

    public static final String KEY_NEW_BOOK_TASK = "new_book_task";

    private static final ConcurrentHashMap<String, String> sReplaceTexts = new ConcurrentHashMap<>();

    public static void updateReplaceText(String key, String text) {
        sReplaceTexts.put(key, text);
    }

    public static void removeReplaceText(String key) {
        sReplaceTexts.remove(key);
    }
}
