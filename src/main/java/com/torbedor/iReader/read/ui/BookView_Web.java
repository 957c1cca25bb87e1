/*
 * WebView for book pages. It saves and restores scroll position as fractions of the scroll range.
 * It routes each URL to one of three places: a local placeholder page, an in-view load through the
 * URL rewriter, or an outside app through an ACTION_VIEW intent. A scale set with
 * setPendingInitialScale is used by the next in-view load only. Later loads keep the current zoom.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torbedor.iReader.tools.Util;

import urlrewrite.UrlRewriter;

import urlconfig.UrlConfig;

public class BookView_Web extends WebView {


    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public void reset() {

    }

    /**
     * Returns 0 when nothing has been scrolled or the range is empty. For example, scrollX 300
     * over a range of 1200 gives 0.25.
     */
    public float getHorizontalScrollPercent() {
        float hScrollPercent = 0;
        int hCanScrollLen = computeHorizontalScrollRange();
        int hCurScrollPx = this.getScrollX();
        if (hCanScrollLen > 0 && hCurScrollPx > 0) {
            hScrollPercent = hCurScrollPx / (float) hCanScrollLen;
        }
        return hScrollPercent;
    }

    /**
     * For example, scrollY 500 over a range of 2000 gives 0.25. The zero checks keep an unmeasured
     * page from dividing by zero.
     */
    public float getVerticalScrollPercent() {
        float vScrollPercent = 0;
        int vCurScrollPx = this.getScrollY();
        int vCanScrollLen = computeVerticalScrollRange();
        if (vCurScrollPx > 0 && vCanScrollLen > 0) {
            vScrollPercent = vCurScrollPx / (float) vCanScrollLen;
        }
        return vScrollPercent;

    }

    /**
     * Fractions are applied to the range as it is now, so a page that changed size keeps its
     * relative place. For example, 0.25 over a new range of 4000 scrolls to y 1000.
     */
    public void scrollToPercent(float hScrollPercent, float vScrollPercent) {
        int hCanScrollLen = computeHorizontalScrollRange();
        int vCanScrollLen = computeVerticalScrollRange();
        scrollTo((int) (hCanScrollLen * hScrollPercent),
                (int) (vCanScrollLen * vScrollPercent));
        invalidate();
    }

    /**
     * Starts at 0, so the first in-view load uses scale 0 unless a value was set. After any
     * in-view load it is -1 until it is set again.
     */
    private int pendingInitialScale;

    /**
     * web 加载后设置它的缩放比
     * @param pendingInitialScale 缩放比
     */
    public void setPendingInitialScale(int pendingInitialScale) {
        this.pendingInitialScale = pendingInitialScale;
    }

    @Override
    public void loadUrl(String url) {
        UrlConfig boc = UrlConfig.getInstance();
        // A null URL, an empty URL, or the bare base URL (compared without case) is not fetched. A
        // local page showing the URL text in the centre is rendered instead.
        if (url == null || url.length() < 1
                || boc.getBaseUrl().equalsIgnoreCase(url)) {
            String html = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>"
                    + String.format(
                    "%s",
                    url)
                    + "</b></td></tr></table></body></html>";
            this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            return;
        }
        // Only URLs that contain the base URL and not "b10/app" load in this view. Every other URL
        // is handed to an outside app.
        if (!url.toLowerCase().contains("b10/app")
                && url.toLowerCase().contains(boc.getBaseUrl())) {
            // A pending scale is used once and then cleared to -1. Otherwise the current zoom is
            // carried over as a percentage, so 1.5 becomes 150.
            if (pendingInitialScale >= 0){
                setInitialScale(pendingInitialScale);
                pendingInitialScale = -1;
            } else
                setInitialScale((int) (getScale() * 100));
            super.loadUrl(UrlRewriter.getInstance().rewrite(url));
        }  else {
            // Opening the URL can fail, for example when no app handles it. The error is printed
            // and the view stays as it is.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }

}
