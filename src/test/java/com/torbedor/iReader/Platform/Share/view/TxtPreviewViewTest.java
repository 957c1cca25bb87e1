/*
 * Builds TxtPreviewView share cards of two types from a Bundle through bind and reads the bound
 * views back. The excerpt card is checked for its text, a date line and a QR code that must decode
 * to the bundled URL. The rating card is checked for a book with no name and for the length limit
 * of formatHtml.
 */
package com.torbedor.iReader.Platform.Share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.RatingBar2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxtPreviewViewTest {

    @Test
    public void excerptCardShowsTextDateAndReadableQrCode() throws Exception {
        TxtPreviewView card = new TxtPreviewView(APP.getAppContext(), "book_txt");
        Bundle b = new Bundle();
        b.putString("bookName", "书名");
        b.putString("bookAuthor", "作者");
        b.putString("chapName", "第1章");
        b.putString("txt", "第一行\n\n第二行");
        // Milliseconds since the epoch. The assertion checks only the year-and-month prefix of the
        // formatted line, so the day given by the local time zone does not matter.
        b.putLong("time", 1700000000000L);
        b.putString("qrcode", "https://example.invalid/app");
        card.bind("book_txt", b);
        assertEquals("书名", ((TextView) card.findViewById(R.id.book_name_tv)).getText().toString());
        assertEquals("第1章", ((TextView) card.findViewById(R.id.chapter_name)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.content_view)).getText().toString().contains("第二行"));
        assertTrue(((TextView) card.findViewById(R.id.id_replenish_date)).getText().toString().startsWith("- 摘录于2023-11-"));
        // The QR code is read back from the ImageView's BitmapDrawable as ARGB pixels.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.id_iv_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // zxing wants a quiet zone: decode on a copy with a light border
        int w = qr.getWidth() + 20, h = qr.getHeight() + 20;
        // A 10-pixel white margin on each side adds 20 to both width and height.
        int[] framed = new int[w * h];
        java.util.Arrays.fill(framed, 0xFFFFFFFF);
        // Row y of the code goes to row y + 10 of the frame, starting 10 pixels in, which leaves
        // the white border around it.
        for (int y = 0; y < qr.getHeight(); y++) System.arraycopy(px, y * qr.getWidth(), framed, (y + 10) * w + 10, qr.getWidth());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, framed)))).getText();
        assertEquals("https://example.invalid/app", text);
    }

    @Test
    public void ratingCardOfARemovedBookAndLongText() {
        TxtPreviewView card = new TxtPreviewView(APP.getAppContext(), "comment_book");
        Bundle b = new Bundle();
        b.putInt("rating", 3);
        b.putString("txt", "x");
        card.bind("comment_book", b);
        // With no bookName in the bundle, the title shows the removed-book text and the author
        // view is hidden.
        assertEquals("很抱歉，书籍已下架", ((TextView) card.findViewById(R.id.book_name_tv)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.book_author_tv).getVisibility());
        assertEquals(3, ((RatingBar2) card.findViewById(R.id.id_rating)).getRating());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 1200; i++) longText.append('字');
        // An input of 1200 characters must come out at exactly 1001.
        assertEquals(1001, TxtPreviewView.formatHtml(false, longText.toString()).length());
    }
}
