/*
 * Runs on the UI thread after a page request fails and moves the recheck on to the next page; it
 * hides the progress dialog instead only when page is negative.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.plugin.PluginRely;

class LoadSkipTask implements Runnable {
    final HttpCallback owner;

    LoadSkipTask(HttpCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.page >= 0) {
            owner.manager.loadRemindPage(owner.page + 1);
        } else {
            PluginRely.hideProgressDialog();
        }
    }
}
