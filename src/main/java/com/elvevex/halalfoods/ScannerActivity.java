/*
 * Scans barcodes with a camera preview and looks up each result among Global.products by UPC, then
 * shows a found or not-found popup. After a result, decoding stays paused until dismissPopup
 * resumes the preview. Closing either popup goes through dismissPopup, whether by its button, the
 * back key or the window's own dismiss. popup_displayed tells onBackPressed whether back should
 * close the popup or leave the screen.
 */
package com.elvevex.halalfoods;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.Result;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    PopupWindow popup;
    /**
     * True from the moment a popup is built until dismissPopup runs.
     */
    boolean popup_displayed;
    Map<String, Integer> badgeMap = new HashMap<>();

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setTitle("Scan Barcode");

        badgeMap.put("halal", R.drawable.badge_halal);
        badgeMap.put("halal_if", R.drawable.badge_halal_if);
        badgeMap.put("cert_halal", R.drawable.badge_cert_halal);
        badgeMap.put("not_halal", R.drawable.badge_not_halal);
        badgeMap.put("unknown", R.drawable.badge_unknown);


        // Without camera permission the request is made and the activity finishes. finish() does
        // not return, so the scanner view below is still set up, and scanning only starts when the
        // screen is opened again with permission granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    0);
            finish();
        }

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so each decode reaches handleResult; onPause
        // stops the camera again.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void onBackPressed() {

        if (popup_displayed)
            dismissPopup(null);
        else
            super.onBackPressed();
    }

    @Override
    public void handleResult(Result rawResult) {
        boolean product_found = false;

        // Takes the first product whose non-empty UPC is contained in the scanned text; empty UPCs
        // are skipped because "" is contained in every string. For example, a scan of
        // "0012345678905" matches upc "12345678905".
        for (Product product : Global.products)
            if (!"".equals(product.upc) && rawResult.getText().contains(product.upc)) {
                product_found = true;
                showPopup(product);
                break;
            }
        if (!product_found) {
            showPopupNotFound(rawResult.getText());
        }
    }

    public void showPopup(Product product) {
        // Get Popup View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_scanner_found, null, false);
        popup_displayed = true;

        TextView product_name = (TextView) popupView.findViewById(R.id.product_name);
        TextView product_category = (TextView) popupView.findViewById(R.id.product_category);
        TextView product_brand = (TextView) popupView.findViewById(R.id.product_brand);
        TextView product_comments = (TextView) popupView.findViewById(R.id.product_comments);
        TextView product_barcode = (TextView) popupView.findViewById(R.id.product_barcode);
        ImageView status = (ImageView) popupView.findViewById(R.id.status);

        product_name.setText(product.name);
        // Fields are shown as stored, with no "-" in place of empty values.
        product_category.setText(product.category);
        product_brand.setText(product.brand);
        product_comments.setText(product.comments);
        product_barcode.setText(product.upc);

        switch (product.status) {
            case Global.STATUS_HALAL:
                status.setImageResource(badgeMap.get("halal"));
                break;
            case Global.STATUS_NOT_HALAL:
                status.setImageResource(badgeMap.get("not_halal"));
                break;
            case Global.STATUS_UNKNOWN:
                status.setImageResource(badgeMap.get("unknown"));
                break;
            case Global.STATUS_HALAL_IF:
                status.setImageResource(badgeMap.get("halal_if"));
                break;
            case Global.STATUS_CERT_HALAL:
                status.setImageResource(badgeMap.get("cert_halal"));
                break;
        }

        // Creating popup
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup
        popup.showAtLocation(mScannerView, Gravity.CENTER, 0, 0);

        // The listener makes any dismissal, not only the button, reset the flag and resume the
        // camera.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup(null);
            }
        });
    }

    public void showPopupNotFound(String barcode) {
        // Get Popup View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_scanner_not_found, null, false);
        popup_displayed = true;

        TextView product_barcode = (TextView) popupView.findViewById(R.id.product_barcode);

        product_barcode.setText(barcode);

        // Creating popup
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup
        popup.showAtLocation(mScannerView, Gravity.CENTER, 0, 0);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup(null);
            }
        });
    }

    /**
     * popup must already be set; resumeCameraPreview lets the scanner deliver its next result.
     */
    public void dismissPopup(View view) {
        popup.dismiss();
        popup_displayed = false;
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Only TITLE and IS_RESTAURANT are sent; the other flags default to false, so the list shows
     * Global.products.
     */
    public void goToProductsList(View view) {
        Intent i = new Intent(this, ProductsActivity.class);

        i.putExtra("TITLE", "All Products");
        i.putExtra("IS_RESTAURANT", false);
        startActivity(i);
    }
}
