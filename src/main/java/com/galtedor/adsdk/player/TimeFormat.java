/*
 * Formats a millisecond count as mm:ss, so 125000 ms becomes 125 s and then "02:05"; minutes do
 * not wrap at 60.
 */
package com.galtedor.adsdk.player;

public class TimeFormat {

  public static String formatTime(int time) {
    time /= 1000;
    int minute = time / 60;
    int second = time % 60;
    return String.format("%02d:%02d", minute, second);
  }
}
