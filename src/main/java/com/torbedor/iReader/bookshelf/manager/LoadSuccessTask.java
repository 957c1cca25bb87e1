/*
 * Runs on the UI thread once a page's prices arrive. It first merges them into the manager's
 * dropped-book results. It then requests the next page, or hides the progress dialog when page is
 * negative.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.plugin.PluginRely;

class LoadSuccessTask implements Runnable {
    final HttpCallback owner;
    final PriceRemindList list;

    LoadSuccessTask(HttpCallback owner, PriceRemindList list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.manager.collectDroppedBooks(owner.books, list);
        //load next page
        if (owner.page >= 0) {
            owner.manager.loadRemindPage(owner.page + 1);
        } else {
            PluginRely.hideProgressDialog();
        }
    }
}
