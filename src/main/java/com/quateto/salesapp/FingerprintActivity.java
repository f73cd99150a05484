/*
 * Checks for a fingerprint sensor and at least one enrolled fingerprint, and shows a message in
 * errorText if either is missing. Otherwise it starts FingerprintLoginCallback with this activity,
 * a PIN-screen intent and a key-store-backed cipher. The loginId and custType extras from the
 * incoming intent are copied into that PIN intent, so the fallback screen gets the same account.
 * getCryptoObject runs only in the branch where authentication starts.
 */
package com.quateto.salesapp;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quateto.salesapp.services.FingerprintLoginCallback;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Fingerprint login: starts FingerprintLoginCallback, which verifies the session with the server
 * once a finger matches. The PIN screen is the intent it falls back to.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintActivity extends AppCompatActivity {

    /**
     * Alias in the Android key store. Every call to getCryptoObject generates a key under this
     * alias.
     */
    private static final String KEY_NAME = "fingerprintLoginKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Fingerprint Authentication");

        TextView errorText = findViewById(R.id.errorText);

        Intent intent = getIntent();
        // Built before the sensor checks, although only the authentication branch uses it. A
        // missing loginId or custType extra is copied over as null.
        Intent pinIntent = new Intent(FingerprintActivity.this, VerifyPinActivity.class);
        pinIntent.putExtra("loginId", intent.getStringExtra("loginId"));
        pinIntent.putExtra("custType", intent.getStringExtra("custType"));

        // Null where the device has no fingerprint service.
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // The sensor test runs before the enrollment test, so a device with no sensor always gets
        // the sensor message. In both failure branches nothing is started, and the screen only
        // shows the text.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            errorText.setText("Your device does not have a fingerprint sensor");
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            errorText.setText("Register at least one fingerprint in Settings");
        } else {
            // The callback gets this activity and pinIntent. The crypto object comes from
            // getCryptoObject just before the call.
            new FingerprintLoginCallback(this, pinIntent).startAuthentication(fingerprintManager, getCryptoObject());
        }
    }

    /**
     * A cipher from a key in the Android key store that only a fingerprint unlocks. Null where no
     * key store or cipher can be had; authentication then runs without a crypto object.
     */
    private FingerprintManager.CryptoObject getCryptoObject() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key allows only encrypt and decrypt, with CBC and PKCS7 padding, and needs user
            // authentication. The transformation built below must name the same block mode and
            // padding, or cipher.init throws and the method returns null.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Encrypt mode with the newly generated key. Because the key needs user
            // authentication, this cipher only becomes usable through the fingerprint
            // authentication that receives the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
            return new FingerprintManager.CryptoObject(cipher);
        } catch (Exception e) {
            return null;
        }
    }
}
