/*
 * Lets the user choose Fingerprint or Pin authentication, saves the choice under saved_auth_type
 * in the app's preference file, and opens the matching screen. It then finishes itself, so
 * pressing Back does not return to this chooser.
 */
package com.quateto.salesapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class AuthenticationChooserActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_chooser);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("Choose Authentication");
    }

    /**
     * The preference is written only when the button is checked, but commit() runs in both cases.
     * commit() is synchronous, so the choice is on disk before the next screen starts. The Pin
     * path passes the saved customer code as "loginId", which is null if none was stored. Any
     * other view returns without navigating.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        // The intent from getIntent() is replaced in both handled cases and is never started
        // itself.
        Intent data = getIntent();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (view.getId()){
            case R.id.radioFingerprint :
                if (checked)
                    editor.putString(getString(R.string.saved_auth_type),"Fingerprint");
                editor.commit();
                data = new Intent(AuthenticationChooserActivity.this,FingerprintActivity.class);
                break;

            case R.id.radioPin:
                if (checked)
                    editor.putString(getString(R.string.saved_auth_type),"Pin");
                editor.commit();
                data = new Intent(AuthenticationChooserActivity.this,VerifyPinActivity.class);
                data.putExtra("loginId",sharedPreferences.getString(getString(R.string.saved_customer_code),null));
            break;

            default:
                return;
        }
        startActivity(data);
        finish();

   }
}
