/*
 * Drives one verify from start to finish under Robolectric, acting as the host app and as the
 * user. It grants camera permission, makes NFC hardware present and enabled, initialises the
 * facade and starts a verify whose answer lands in a ResultHolder. It then loops until that holder
 * has a response. When no new screen has started, it accepts the guide page once and idles the
 * main looper. When a screen has started, it builds that screen and does what a user would do
 * there: it gives the capture screen a surface size, fills in and submits the passport form, or
 * hands a mock tag to the NFC read screen.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavan.face.TestSupport;
import com.veldavan.face.api.DTFacade;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.api.DTResponse;
import com.veldavan.face.nfc.R;
import com.veldavan.face.nfc.ui.NfcInfoInputActivity;
import com.veldavan.face.nfc.ui.NfcReadActivity;
import com.veldavan.face.ui.FaceLoadingActivity;
import com.veldavan.face.ui.ToygerPortActivity;
import com.veldavan.face.ui.widget.ToygerWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * A host app under Robolectric: verifies the certify id given as -Dcertify.id against the server
 * stand-in, plays the user on each screen the SDK opens, and prints the response.
 * Run: mvn -B test -Dtest=VerifyExample -Dcertify.id=face-ok
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyExample {

    @Test
    public void run() throws Exception {
        // The certify id falls back to "face-ok" when no -Dcertify.id property is given.
        String certifyId = System.getProperty("certify.id", "face-ok");
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // This must come before the getDefaultAdapter call below, whose result is dereferenced
        // straight away.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);

        System.out.println("init: " + DTFacade.init(host, null));
        TestSupport.ResultHolder result = new TestSupport.ResultHolder();
        DTFacadeBuilder.create(host).verify(certifyId, false, null, result);

        // screen starts as the host and is replaced by each activity the loop builds, so the next
        // started activity is always asked of the latest screen.
        Activity screen = host;
        // This flag makes sure the accept message is posted to the guide page at most once.
        boolean guideAccepted = false;
        while (result.response == null) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            ToygerWebView guide = screen instanceof FaceLoadingActivity ? ((FaceLoadingActivity) screen).mAuthWebView : null;
            // The guide is accepted only when nothing new has started and the loading screen's web
            // view has already loaded a page.
            if (next == null && !guideAccepted && guide != null && shadowOf(guide).getLastLoadedUrl() != null) {
                // The guide page's accept button: it posts 905 through the page's bridge.
                System.out.println("guide: " + shadowOf(guide).getLastLoadedUrl());
                ((ToygerWebView.JsBridge) shadowOf(guide).getJavascriptInterface("dtfBridge")).postMessage(905, "");
                guideAccepted = true;
            }
            // With no new screen, this runs the pending main-looper work and sleeps briefly so
            // background work can move on, then checks again.
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                continue;
            }
            // The class to build comes from the started intent's component, and setup takes the
            // activity through its whole start sequence with that intent.
            screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (screen instanceof ToygerPortActivity) {
                // The capture screen's surface is found by position: the first child of the
                // content root, then that view's first child.
                ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                // Reporting a 480 by 640 surface change of format 0 lets the capture screen go on
                // as if its preview surface were ready.
                shadowOf((SurfaceView) root.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
            } else if (screen instanceof NfcInfoInputActivity) {
                ((TextView) screen.findViewById(R.id.txt_passport_num)).setText("E12345678");
                ((TextView) screen.findViewById(R.id.txt_birthday)).setText("1990-05-17");
                ((TextView) screen.findViewById(R.id.txt_valid_date)).setText("2030-01-01");
                // The click comes only after all three fields are filled, so the screen reads the
                // entered values.
                screen.findViewById(R.id.nfc_next_button).performClick();
            } else if (screen instanceof NfcReadActivity) {
                // Start read is pressed before the tag is dispatched, so the screen is already
                // waiting for a tag when it arrives.
                screen.findViewById(R.id.btn_start_read).performClick();
                shadowOf(NfcAdapter.getDefaultAdapter(screen))
                        .dispatchTagDiscovered(Tag.createMockTag(new byte[]{4, 18, 52, 86}, new int[0], new Bundle[0], 0L));
            }
        }
        // The loop has already seen a response, so this only collects it for printing.
        DTResponse response = result.await();
        System.out.println("code=" + response.code + " reason=" + response.reason + " msg=" + response.msg);
    }
}
