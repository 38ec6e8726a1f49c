/*
 * Exercises ScannerActivity with and without the camera permission, after a sync so that
 * Global.products holds the products being scanned. No camera is used: scan calls handleResult
 * directly with a Result like the one the scanner library hands on. The tests then read the
 * popup's content view.
 */
package com.elvevex.halalfoods;

import static com.elvevex.halalfoods.TestApp.click;
import static com.elvevex.halalfoods.TestApp.open;
import static com.elvevex.halalfoods.TestApp.syncedMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    static ScannerActivity scanner() throws Exception {
        syncedMain();
        // Without this grant, ScannerActivity asks for the permission and finishes, as the second
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    /** What the camera hands on when it decodes a barcode. */
    static void scan(ScannerActivity scanner, String text) {
        // Only the text and the UPC_A format are set; the raw bytes and the result points are
        // null.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.UPC_A));
    }

    static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedUpcShowsItsProductAndAnyOtherCodeShowsNotFound() throws Exception {
        ScannerActivity scanner = scanner();
        assertTrue(((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0) instanceof ZXingScannerView);

        // The scanned code has 13 digits with a leading zero, while the stored upc has 12. The
        // lookup must therefore match 0036000291452 to 036000291452, and the popup shows the
        // stored 12-digit form.
        scan(scanner, "0036000291452");
        View found = scanner.popup.getContentView();
        assertArrayEquals(new String[]{"Kid's Gummies", "Candy", "Sweet Co", "Pork gelatin", "036000291452"}, new String[]{
                text(found, R.id.product_name), text(found, R.id.product_category), text(found, R.id.product_brand),
                text(found, R.id.product_comments), text(found, R.id.product_barcode)});
        assertEquals(R.drawable.badge_not_halal, shadowOf(((ImageView) found.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
        click(found, "Close");
        assertFalse(scanner.popup.isShowing());
        // popup_displayed is cleared on close, and the next scan below opens a new popup.
        assertFalse(scanner.popup_displayed);

        // A code with no product gives the not-found popup, which shows the code and offers a
        // button to All Products.
        scan(scanner, "5901234123457");
        View notFound = scanner.popup.getContentView();
        assertEquals("5901234123457", text(notFound, R.id.product_barcode));
        click(notFound, "All Products");
        assertEquals("All Products", open(scanner, ProductsActivity.class).getTitle());
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndFinishes() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void backClosesAPopupBeforeLeaving() throws Exception {
        ScannerActivity scanner = scanner();
        // Text with no product opens the not-found popup. The first back press closes it without
        // leaving, and only the second finishes the activity.
        scan(scanner, "nothing known");
        scanner.onBackPressed();
        assertFalse(scanner.popup.isShowing());
        assertFalse(scanner.isFinishing());
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
    }
}
