/*
 * Stand-in for the native typesetting engine's helpers (JNI.core): positions in the "chapter,offset"
 * form UICore reads, and a name's pinyin initials, done with ICU.
 */
package com.torbedor.iReader.JNI;

import android.icu.text.Transliterator;

public class core {

    public static String createPosition(int chapter, int offset, boolean unused) {
        return chapter + "," + offset;
    }

    /** The initials of the text's pinyin, one letter per character, lower case. */
    public static String getPinYinStr(String text) {
        Transliterator t = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String s = t.transliterate(new String(Character.toChars(cp))).trim();
            if (!s.isEmpty()) {
                sb.append(s.charAt(0));
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
