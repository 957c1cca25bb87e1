/*
 * Handles the POST response for one page of the remind-book recheck and moves the work to the UI
 * thread. A String body is parsed and passed to LoadSuccessTask. Events 0 and -1 go to
 * LoadSkipTask. Either task then asks the manager for the next page.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

class HttpCallback implements PluginRely.IPluginHttpListener {
    final List books;
    final int page;
    final PriceRemindManager manager;

    HttpCallback(PriceRemindManager manager, List books, int page) {
        this.manager = manager;
        this.books = books;
        this.page = page;
    }

    @Override
    public void onHttpEvent(int it, Object msgType, Object... obj) {
        switch (it) {
            case 5:
                if (msgType != null && msgType instanceof String) {
                    PriceRemindList remindList = manager.parseRemindList((String) msgType);
                    PluginRely.runOnUiThread(new LoadSuccessTask(this, remindList));
                }
                break;
            case -1:
            case 0:
                PluginRely.runOnUiThread(new LoadSkipTask(this));
                break;
        }
    }
}
