/*
 * Tests OnlineCoverView in three setups: hosted by ActivityWeb, built directly with a toolbar, and
 * in its native layout with a tab strip. Every test points the server property at a fixed local
 * address and registers a plain AdProxy with ProxyFactory. The title helper stands in for a page
 * load: it calls onReceivedTitle on the shadow WebView's chrome client.
 */
package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineCoverViewTest {

    private final List<Integer> actions = new ArrayList<>();

    @Before
    public void setUp() {
        // Loaded URLs are built on this base, so the expected URL below starts with it.
        System.setProperty("ireader.server", "http://127.0.0.1:8089");
        ProxyFactory.register(AdProxy.class, new AdProxy());
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not inherit the address.
        System.clearProperty("ireader.server");
    }

    private static void title(OnlineCoverView view, String title) {
        WebView web = view.getWebView().getChildWebView();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
    }

    @Test
    public void webScreenShowsTheServersPageInTheCoverView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeb.class)
                .putExtra("url", URL.URL_WELFARE);
        Activity activity = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        OnlineCoverView view = (OnlineCoverView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // URL_WELFARE resolves to /h5/welfare on the configured server, followed by an empty
        // query.
        assertEquals("http://127.0.0.1:8089/h5/welfare?", shadowOf(view.getWebView().getChildWebView()).getLastLoadedUrl());
        assertNull(view.getToolbar());
        title(view, "福利"); // no toolbar to take it: nothing breaks
    }

    @Test
    public void toolbarTakesPageTitlesAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With these flags the view has a toolbar.
        OnlineCoverView view = new OnlineCoverView(activity, true, true, true);
        view.setEventListener((cover, index, message) -> actions.add(index));
        ZYToolbar toolbar = view.getToolbar();

        title(view, "福利中心");
        // Neither an empty title nor one that is itself a URL replaces the toolbar title, which
        // stays "福利中心".
        title(view, "");
        title(view, "https://reader-app.example/h5");
        assertEquals("福利中心", toolbar.getTitle());

        // updateHomeMenuItem shows the home item; page state 1 hides it again.
        view.updateHomeMenuItem();
        MenuItem home = toolbar.getMenu().findItem(R.id.menu_online_coverview_home_id);
        assertTrue(home.isVisible());
        view.setPageState(1);
        assertFalse(home.isVisible());

        // Clicks every ImageButton child of the toolbar and then the home menu action; the
        // listener receives FLAG_VALUE_1 and then FLAG_VALUE_2, in that order.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        toolbar.getMenu().performIdentifierAction(R.id.menu_online_coverview_home_id, 0);
        assertEquals(Arrays.asList(OnlineCoverView.FLAG_VALUE_1, OnlineCoverView.FLAG_VALUE_2), actions);
    }

    @Test
    public void withoutAnAdTheWelfarePageHasOnlyItsWebTabAndItsCoverFollowsTheScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This flag combination gives the native layout with no toolbar.
        OnlineCoverView view = new OnlineCoverView(activity, true, false, true, false, true);
        activity.setContentView(view);

        assertTrue(view.usesNativeLayout());
        assertNull(view.getToolbar());
        // Child 2 is the tab strip; with these flags it holds a single tab.
        TabStripView tabs = (TabStripView) view.getChildAt(2);
        assertEquals(1, tabs.getChildCount());
        assertEquals("福利中心", ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        title(view, "福利"); // the ad layout has no toolbar: nothing breaks
        view.onPageResumed(); // no ad page: nothing to load

        // The cover is the second child of the web view's parent, and its background alpha tracks
        // the scroll.
        android.graphics.drawable.Drawable cover = ((ViewGroup) view.getWebView().getParent()).getChildAt(1).getBackground();
        // The alpha is 255 * scroll / threshold, with a threshold of 25 dp in pixels; for example,
        // a 50 px threshold and y of 25 give 127.
        int threshold = com.torbedor.iReader.tools.Util.dipToPixel2(25);
        int y = threshold / 2;
        view.getWebView().getChildWebView().scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255 * y / threshold, cover.getAlpha());
        view.getWebView().getChildWebView().scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolled back to the top, the cover is fully opaque at 255.
        assertEquals(255, cover.getAlpha());
    }
}
