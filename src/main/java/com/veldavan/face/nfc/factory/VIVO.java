/*
 * Reports whether NFC reader mode is on, returning true at once on devices whose manufacturer is
 * not vivo. On vivo devices it asks the system nfc service for a vendor binder and then asks that
 * binder for an int flag. Both calls use hand-built Parcels that are recycled in finally blocks. A
 * failure before the flag is read keeps the default of true.
 */
package com.veldavan.face.nfc.factory;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.veldavan.face.log.RecordService;

public class VIVO {
    public static boolean isReaderModeEnabled() {
        boolean readerModeEnabled = true;
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return true;
        }
        try {
            IBinder service = (IBinder) Class.forName("android.os.ServiceManager").getDeclaredMethod("getService", String.class).invoke(null, "nfc");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("android.nfc.INfcAdapter");
                data.writeString("vivo");
                // Transaction code 6 carries the interface token and a string, and its reply must
                // be read in the order written: the exception header first, then the binder.
                service.transact(6, data, reply, 0);
                reply.readException();
                // Vendor extension binder exposed by the vivo NFC service
                IBinder vivoBinder = reply.readStrongBinder();
                Parcel vivoData = Parcel.obtain();
                Parcel vivoReply = Parcel.obtain();
                try {
                    vivoData.writeInterfaceToken("com.vivo.nfc.IVivoNfcAdapter");
                    vivoBinder.transact(3, vivoData, vivoReply, 0);
                    vivoReply.readException();
                    // Any nonzero int counts as enabled, and zero as disabled.
                    readerModeEnabled = vivoReply.readInt() != 0;
                    Log.i("AntTest", "No exception end with result: " + readerModeEnabled);
                } finally {
                    vivoReply.recycle();
                    vivoData.recycle();
                }
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable th) {
            RecordService.getInstance().recordException(th);
            Log.i("AntTest", "isReaderModeEnabled params: :" + Log.getStackTraceString(th));
        }
        return readerModeEnabled;
    }
}
