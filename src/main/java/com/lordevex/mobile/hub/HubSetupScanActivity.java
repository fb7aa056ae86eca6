/*
 * Camera step of hub setup: asks for the camera permission and, if it is granted, scans a QR or
 * Data Matrix code. The code's text is taken as the hub MAC and sent with hubName to the status
 * screen. A denied permission or the scan-not-working button leads to manual entry instead. Each
 * path out of the screen starts the next screen and finishes this one.
 */
package com.lordevex.mobile.hub;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.util.ActivityUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.lordevex.mobile.R;

import rx.Observer;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class HubSetupScanActivity extends HockeyActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    /**
     * Lets the anonymous observer pass this activity to RxPermissions and ActivityUtils.
     */
    final HockeyActivity activity = this;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hub_setup_scan);

        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.scan_not_working_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The camera is released before handing over to manual entry.
                scannerView.stopCamera();

                final Intent nameIntent = new Intent(HubSetupScanActivity.this.getApplicationContext(), HubSetupManualActivity.class);
                nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
                nameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                HubSetupScanActivity.this.startActivity(nameIntent);
                finish();
            }
        });

        scannerView = (ZXingScannerView) findViewById(R.id.qr_scanner_view);

        // The answer arrives through onNext. Errors and completion are ignored, so on an error the
        // camera is never started and the user must use the buttons.
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(final Throwable e) {}

            @Override
            public void onNext(final Boolean t) {
                if (t) {
                    ActivityUtils.prepare(activity);
                    scannerView.setVisibility(View.VISIBLE);

                    scannerView.setAutoFocus(true);
                    // The camera starts only after the permission is granted; onDestroy stops it.
                    scannerView.startCamera();
                } else {
                    final Intent nameIntent = new Intent(HubSetupScanActivity.this.getApplicationContext(), HubSetupManualActivity.class);
                    nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
                    nameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    HubSetupScanActivity.this.startActivity(nameIntent);
                    finish();
                }
            }
        });

        // Decoded codes are delivered to handleResult, and only the two formats listed below are
        // decoded.
        scannerView.setResultHandler(this);

        final List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        scannerView.setFormats(formats);
    }

    @Override
    public void handleResult(final Result result) {
        // The scanned text is passed on as the mac exactly as read. The status screen rejects an
        // empty value and lowercases the rest.
        final String mac = result.getText();
        scannerView.stopCamera();

        final Intent nameIntent = new Intent(getApplicationContext(), HubSetupStatusActivity.class);
        nameIntent.putExtra("mac", mac);
        nameIntent.putExtra("hubName", getIntent().getStringExtra("hubName"));
        nameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(nameIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        //prevent back button
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera that the permission callback started, whichever way the screen ends.
        scannerView.stopCamera();
    }
}
