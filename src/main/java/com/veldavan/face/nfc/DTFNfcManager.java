/*
 * Wraps the platform NfcAdapter in two ways of catching tags for an activity: reader mode, where
 * tags go to an optional callback, and foreground dispatch, where NfcB tags come back to the
 * activity as a tech-discovered intent. Each enable method returns the adapter it used, or null,
 * and that value is meant to go to the matching disable method. The pending intent, filter and
 * tech list for dispatch are static and are built once, then shared by every later call. No method
 * throws: exceptions are logged through RecordService under one tag.
 */
package com.veldavan.face.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.veldavan.face.log.RecordLevel;
import com.veldavan.face.log.RecordService;

public class DTFNfcManager {

    /**
     * Built on the first foreground-dispatch call and then reused, so it keeps targeting the class
     * of the first activity that asked for it.
     */
    private static PendingIntent mNfcPendingIntent;
    private static IntentFilter mTagDetectedIntentFilter;
    private static String[][] mTechLists;

    /**
     * Same as the two-argument form with a null callback.
     */
    public static NfcAdapter enableReaderMode(Activity activity) {
        return enableReaderMode(activity, null);
    }

    /**
     * Returns null when the device has no NFC or an exception was logged; below API 19 it returns
     * the adapter without enabling anything.
     */
    public static NfcAdapter enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback) {
        NfcAdapter nfcAdapter = null;
        //返回为 null，则表示不存在Nfc功能
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            // The presence-check delay is in milliseconds, so a tag that is in place is checked
            // every 300 ms.
            bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
            // Reader mode APIs exist only from API 19, so older devices skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                nfcAdapter.enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE, bundle);
            }
            return nfcAdapter;
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "DTFNfcManagerError", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * A null adapter, such as a failed enable result, is ignored, so the caller can pass back
     * whatever enableReaderMode returned.
     */
    public static void disableReaderMode(Activity activity, NfcAdapter nfcAdapter) {
        try {
            if (nfcAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    nfcAdapter.disableReaderMode(activity);
                }
            }
        } catch (Exception ex) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "DTFNfcManagerError", Log.getStackTraceString(ex));
        }
    }

    /**
     * Unlike reader mode, this also returns null when NFC is present but switched off; a non-null
     * result means dispatch was enabled.
     */
    public static NfcAdapter enableForegroundDispatch(Activity activity) {
        NfcAdapter nfcAdapter = null;
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if (nfcAdapter == null) {
                //表示不存在Nfc功能
                return null;
            }
            if (!nfcAdapter.isEnabled()) {
                //表示Nfc功能未开启
                return null;
            }
            if (mNfcPendingIntent == null) {
                Intent intent = new Intent(activity, activity.getClass());
                // SINGLE_TOP delivers the tag intent to the running instance through onNewIntent
                // instead of starting a new copy of the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // From Android 12 the intent must state its mutability; it stays mutable so that the
                // tag can be added to it.
                mNfcPendingIntent = PendingIntent.getActivity(activity, 0, intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            }
            if (mTagDetectedIntentFilter == null) {
                mTagDetectedIntentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            }
            if (mTechLists == null) {
                // One inner array holding only NfcB, so any tag that exposes NfcB matches.
                mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
            }
            // Android requires the activity to be in the foreground here; if it is not, the
            // exception is logged below.
            nfcAdapter.enableForegroundDispatch(activity, mNfcPendingIntent, new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "DTFNfcManagerError", Log.getStackTraceString(e));
            // Cleared so that the caller never tries to disable a dispatch that was not enabled.
            nfcAdapter = null;
        }
        return nfcAdapter;
    }

    public static void disableForegroundDispatch(Activity activity, NfcAdapter nfcAdapter) {
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(activity);
            }
        } catch (Exception e) {
            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "DTFNfcManagerError", Log.getStackTraceString(e));
        }
    }
}
