/*
 * Registers video views by list position and hears when scrolling starts or stops.
 */
package com.zaltelio.proxy;

public interface PlayerObservable {
    void addObserver(ObservedPlayer player, int position);

    void removeObserver(ObservedPlayer player, int position);

    void onScrolling(boolean isScrolling);
}
