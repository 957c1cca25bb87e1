/*
 * Sends a click-tracking event when the share item is chosen from the read menu; any other item id
 * is ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class MenuSiteListener implements ListenerSite {
    final TopMenuBarListener listener;

    MenuSiteListener(TopMenuBarListener l) {
        this.listener = l;
    }

    @Override
    public void onSite(MenuItem item) {
        switch (item.mId) {
            // share item
            case 19:
                // The payload carries the source page, the fragment's screen name and the book id.
                // If any put throws, the exception is swallowed and no event is sent.
                try {
                    JSONObject itemData = new JSONObject();
                    itemData.put("from_page", listener.task.fragment.mFromPage);
                    itemData.put("page", listener.task.fragment.getFragmentScreenName());
                    itemData.put("block", "item");
                    itemData.put("position", "阅读页-菜单");
                    itemData.put("content", "分享");
                    itemData.put("item_id", listener.task.fragment.getBookIdString());
                    MineRely.sensorsTrack("click_Item", itemData);
                } catch (JSONException e1) {

                }
                break;
        }
    }
}
