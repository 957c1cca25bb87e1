/*
 * Checks that HuaweiTrackHelper asks the app market's attribution provider about this package only
 * when the device channel is the market channel, and reports the answer as an HwMarketTrack event.
 * Market serves one fixed attribution row and records which package it was asked about. Before
 * each test every non-final static of the helper is reset, analytics data is cleared and the
 * channel is set to the market channel; afterwards Device.initDevice rebuilds the channel.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Huawei-market install attribution. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiTrackHelperTest {

    /** The market's attribution provider: one row for the package it is asked about. */
    public static class Market extends ContentProvider {
        /**
         * Static so the test can read it after the provider instance built by Robolectric has
         * answered.
         */
        static String askedFor;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // The first selection argument carries the package name, which the test compares after
            // the query.
            askedFor = args[0];
            MatrixCursor c = new MatrixCursor(new String[]{"id", "click", "install", "download", "track"});
            // The columns are id, click, install, download and track; track holds the JSON whose
            // channel ends up in the event.
            c.addRow(new Object[]{1, "100", "300", "200", "{\"channel\":\"hw_ads\",\"taskid\":\"9\"}"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A fresh process: the helper has asked nothing yet. */
    @Before
    public void fresh() throws Exception {
        for (Field f : HuaweiTrackHelper.class.getDeclaredFields()) {
            // Only mutable statics are reset: booleans to false, all others to null, as a fresh
            // process would have them.
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        // Clears recorded events so lastEvent and isEmpty see only this test's events.
        SensorsDataAPI.sharedInstance().onAppExitClearData();
        Device.channelId = APP.getString(R.string.hw_shangdian_channel);
    }

    @After
    public void buildChannel() {
        Device.initDevice();
    }

    private static JSONObject lastEvent() throws Exception {
        // Fails unless the newest event is HwMarketTrack, then returns its properties.
        JSONObject e = SensorsDataAPI.sharedInstance().events.get(SensorsDataAPI.sharedInstance().events.size() - 1);
        assertEquals("HwMarketTrack", e.getString("event"));
        return e.getJSONObject("properties");
    }

    @Test
    public void huaweiChannelReportsTheMarketsAttributionAsPaid() throws Exception {
        // Registers the provider under the market's authority so the helper's query reaches it.
        Robolectric.buildContentProvider(Market.class).create("com.huawei.appmarket.commondata");
        HuaweiTrackHelper.reportTrack();
        assertEquals(APP.getAppContext().getPackageName(), Market.askedFor);
        JSONObject p = lastEvent();
        // A row from the market marks the install as toufang.
        assertEquals("toufang", p.getString("track_from"));
        assertEquals("hw_ads", p.getString("track_channel"));
        // Click and download times come from the row's click and download columns, 100 and 200;
        // the install column's 300 is not used for either.
        assertEquals("100", p.getString("click_time"));
        assertEquals("200", p.getString("start_download_time"));
    }

    @Test
    public void otherChannelAsksNothingAndNoMarketIsAThirdPartyJump() throws Exception {
        // Any other channel sends no event at all.
        Device.channelId = Device.CHANNEL_ID;
        HuaweiTrackHelper.reportTrack();
        assertTrue(SensorsDataAPI.sharedInstance().events.isEmpty());
        Device.channelId = APP.getString(R.string.hw_shangdian_channel);
        // No provider is registered for the authority in this test, so the query finds no market
        // and the event says threeJump.
        HuaweiTrackHelper.reportTrack();
        assertEquals("threeJump", lastEvent().getString("track_from"));
    }
}
