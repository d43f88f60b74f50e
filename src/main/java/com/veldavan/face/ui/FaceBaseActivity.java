/*
 * Lists which of the camera and microphone permissions a subclass still lacks, asks for them in
 * one system request and reports the ones still missing afterwards. A subclass opts in by
 * overriding needCameraPermission or needAudioPermission, both false here, and overrides
 * onRequestPermissionsEnd to act on the answer. checkAndRequestPermissions is the entry point. The
 * class can also switch its resources back to the device locale.
 */
package com.veldavan.face.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the SDK's screens: requests the permissions a screen needs.
 */
public class FaceBaseActivity extends Activity {

    private static final int PERMISSION_REQUEST_CODE = 1024;

    public boolean needCameraPermission() {
        return false;
    }

    public boolean needAudioPermission() {
        return false;
    }

    /**
     * Checks again on each call, so after the dialog the list holds only what was refused; it is
     * empty when nothing is needed or everything is granted.
     */
    public List<String> genUnGrantedToygerPermissions() {
        List<String> permissions = new ArrayList<>();
        if (needCameraPermission() && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (needAudioPermission() && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return permissions;
    }

    /**
     * True when everything is granted already; otherwise asks, and onRequestPermissionsEnd gets
     * the answer.
     */
    public boolean checkAndRequestPermissions() {
        List<String> ungranted = genUnGrantedToygerPermissions();
        if (ungranted.isEmpty()) {
            return true;
        }
        requestPermissions(ungranted.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes belong to subclasses and are left to them.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            onRequestPermissionsEnd(genUnGrantedToygerPermissions());
        }
    }

    public void onRequestPermissionsEnd(List<String> ungrantedPermissions) {
    }

    /**
     * Shows the SDK's texts in the device language rather than one the host app forced.
     */
    public void resetLanguage(boolean useSystemLocale) {
        if (useSystemLocale) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(Locale.getDefault());
            // Changes the activity's Resources in place, so texts loaded after this call use the
            // device locale.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }
}
