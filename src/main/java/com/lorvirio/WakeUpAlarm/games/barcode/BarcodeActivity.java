/*
 * Runs an alarm-dismissal screen that stops the alarm once the camera decodes a barcode. onCreate
 * builds the layout, adds the scanner view in code, wires the flash toggle and, on Android M and
 * later, asks for the camera permission if it is missing. onRequestPermissionsResult either
 * restarts the screen once access is granted or shows a dialog that ends it. onResume and onPause
 * start and stop the camera as a pair, and handleResult receives decoded codes because the
 * activity registers itself as the scanner's handler.
 */
package com.lorvirio.WakeUpAlarm.games.barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.widget.TextClock;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeActivity extends DefaultAlarmActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Torch state, starting off in onCreate. It is flipped only by the flash button.
     */
    private boolean flashFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        flashFlag = false;

        // Set the title of the window according to the alarm's label
        TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(label);
        Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        ((ViewGroup) findViewById(R.id.barcodeScanner)).addView(mScannerView); // Add the scanner view to the layout



        // Buttons
        final ImageButton flash = (ImageButton) findViewById(R.id.barcodeFlash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashFlag = !flashFlag;
                // The icon shows the action the next tap performs, so it shows flash-off while the
                // torch is on.
                if (flashFlag) {
                    flash.setImageResource(R.drawable.ic_flash_off);
                } else {
                    flash.setImageResource(R.drawable.ic_flash_on);
                }
                mScannerView.setFlash(flashFlag);
            }
        });
        // The starting icon matches flashFlag being false.
        flash.setImageResource(R.drawable.ic_flash_on);


        // Permission
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
            System.out.println("requesting");
            // Request code 0 is the value that onRequestPermissionsResult switches on.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        System.out.println("onRequestPermissionsResult");
        switch (requestCode) {
            case 0:     // Permission request for camera
                // An empty grantResults array matches neither branch, so the screen stays open
                // without a dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // restart activity
                    Intent intent = getIntent();
                    // Finishing and relaunching with the same intent recreates the screen now that
                    // the permission is granted.
                    finish();
                    startActivity(intent);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                            .setTitle(getString(R.string.permission_denied_camera_title))
                            .setMessage(getString(R.string.permission_denied_camera))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refusing the camera still calls dismiss() before closing, as
                                    // a successful scan does.
                                    dismiss();
                                    finish();
                                }
                            }).show();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so that decoded results reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();         // Start camera on resume
        setScreenName("Barcode");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here releases the camera whenever the screen leaves the foreground. onResume
        // starts it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // Here you can add validation for barcode if you want.
        dismiss();
        finish();
    }
}
