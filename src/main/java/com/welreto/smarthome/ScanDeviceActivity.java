package com.welreto.smarthome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Arrays;

public class ScanDeviceActivity extends AppCompatActivity implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    private me.dm7.barcodescanner.zxing.ZXingScannerView barcodeView;

    /**
     * Called with each scan result. It gives feedback, returns the scanned text as "serialNumber"
     * and closes the screen.
     */
    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        // vibrate phone as feedback
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        // play a short tone
        final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME/2);
        // The tone plays for 200 ms on the alarm stream at MAX_VOLUME/2, which is 100/2 = 50.
        toneGen.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        // The generator is released once the tone has played.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGen.release();
            }
        }, 200);

        // show result in log
        Log.v("SmartApp", rawResult.getText()); // Prints scan results
        Log.v("SmartApp", rawResult.getBarcodeFormat().toString()); // Prints the scan format

        barcodeView.resumeCameraPreview(this);

        Intent returnIntent = new Intent();
        // The extra holds the same text that was logged above.
        returnIntent.putExtra("serialNumber",rawResult.getText());
        // RESULT_FIRST_USER (1), not RESULT_OK (-1), so callers must test for it before reading
        // "serialNumber".
        setResult(RESULT_FIRST_USER,returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getSupportActionBar().hide();

        barcodeView = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
        // QR_CODE is the only format passed in.
        barcodeView.setFormats(Arrays.asList(com.google.zxing.BarcodeFormat.QR_CODE));
        barcodeView.setBackgroundColor(Color.BLACK);

        setContentView(barcodeView);
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set again on every resume, before barcodeView.startCamera() is called.
        barcodeView.setResultHandler(this);
        barcodeView.startCamera();
    }

}
