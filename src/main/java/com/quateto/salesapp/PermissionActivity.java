/*
 * Base activity that asks for a group of runtime permissions and calls onPermissionGranted with
 * the group's request code once all of them are granted. checkAndRequestPermissions stores a
 * message resource id for the request code, then either calls back at once or asks the system.
 * onRequestPermissionsResult then calls back or shows that message in a Snackbar whose ENABLE
 * action opens the app's system settings page. messageResIds is created in onCreate, so requests
 * must come after super.onCreate has run.
 */
package com.quateto.salesapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionActivity extends AppCompatActivity {
    public abstract void onPermissionGranted(int requestCode);
    private SparseIntArray messageResIds;

    /**
     * Calling again with the same requestCode replaces the stored message id.
     */
    public void checkAndRequestPermissions(String[] permissions,int requestMessageResId,int requestCode) {
        messageResIds.put(requestCode,requestMessageResId);
        int counter = 0;
        int resultCode = 0;
        for(String permission : permissions) {
            // checkSelfPermission gives 0 for granted and -1 for denied, so the sum is nonzero as
            // soon as one permission is missing; three permissions with one denied sum to -1.
            resultCode += ContextCompat.checkSelfPermission(this,permission);
            counter = counter==0 && !ActivityCompat.shouldShowRequestPermissionRationale(this,permission) ? 0 : 1;
        }
        if(resultCode != 0) {
            if(counter == 0)
                ActivityCompat.requestPermissions(this,permissions,requestCode);
            else {
                ActivityCompat.requestPermissions(this,permissions,requestCode);
            }
        }else
            onPermissionGranted(requestCode);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageResIds = new SparseIntArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        int resultCode = 0;
        // Same summing rule as above: any denied entry makes the total negative.
        for(int x : grantResults)
            resultCode += x;
        // An empty result array, as when the request is interrupted, is treated as a refusal and
        // shows the Snackbar.
        if(grantResults.length > 0 && resultCode == 0) {
            onPermissionGranted(requestCode);
        } else {
            // The Snackbar stays on screen until dismissed or its action is used; its text is the
            // message stored for this request code.
            Snackbar.make(findViewById(android.R.id.content),messageResIds.get(requestCode),Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system details page for this app's package; NEW_TASK, NO_HISTORY
                    // and EXCLUDE_FROM_RECENTS keep that screen out of this app's back stack and
                    // the recents list.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            }).show();
        }
    }
}
