/*
 * A callback that receives one log line as text.
 */
package util;

public interface LogWatcher {
    void onLog(String line);
}
