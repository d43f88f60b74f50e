package com.veldavan.face.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavan.face.TestSupport;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.DTFacade;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.api.DTFacadeExt;
import com.veldavan.face.api.DTResponse;
import com.veldavan.face.api.IDTFragment;
import com.veldavan.face.baseverify.R;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.network.NetworkPresenter;
import com.veldavan.face.ui.widget.ToygerWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyFlowTest {
    private Activity host;

    /**
     * A caller's custom capture UI.
     */
    public static class TipFragment implements IDTFragment {
        @Override
        public View onCreateView(Context context) {
            TextView view = new TextView(context);
            view.setText("custom tip");
            return view;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TestSupport.ResultHolder verify(String certifyId, HashMap<String, String> extParams) {
        TestSupport.ResultHolder result = new TestSupport.ResultHolder();
        DTFacadeBuilder.create(host).verify(certifyId, false, extParams, result);
        return result;
    }

    private static View child(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void faceVerifyEndsWith1000AndReportsToTheCustomUi() throws Exception {
        DTFacade.init(host, null);
        List<String> steps = new ArrayList<>();
        DTFacadeExt.setCustomUIListener(steps::add);
        DTFacadeExt.setCustomFragment(TipFragment.class);
        TestSupport.ResultHolder result = verify("face-ok", null);

        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);
        ToygerPortActivity capture = TestSupport.next(loading, ToygerPortActivity.class);
        assertEquals("custom tip", ((TextView) child(capture, 1)).getText().toString());
        shadowOf((SurfaceView) child(capture, 0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);

        DTResponse response = result.await();
        assertEquals(1000, response.code);
        assertEquals("face-ok", response.msg);
        assertEquals(List.of("cameraOpen", "pictureTaken", "verifying"), steps);
        assertTrue(capture.isFinishing());
        assertNull(ToygerConfig.getInstance().getUiCustomListener());
        DTFacadeExt.setCustomFragment(null);
    }

    private DTResponse captureFace(TestSupport.ResultHolder result) throws Exception {
        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);
        ToygerPortActivity capture = TestSupport.next(loading, ToygerPortActivity.class);
        shadowOf((SurfaceView) child(capture, 0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        return result.await();
    }

    @Test
    public void aVerifyWhoseUploadNeverReachesTheServerIsRefusedWith2006() throws Exception {
        DTFacade.init(host, null);
        assertEquals(1000, captureFace(verify("face-ok", null)).code);

        DTFacadeBuilder.setNetworkProxy(new NetworkPresenter() {
            @Override
            public void zimFileUpload(Map<String, Object> params, APICallback<Map<String, Object>> callback) {
                callback.onSuccess(new HashMap<>());
            }
        });
        DTResponse response = captureFace(verify("face-ok", null));
        assertEquals(2006, response.code);
        assertEquals("Z2002", response.reason);
    }

    @Test
    public void verifyChecksContextInitAndCertifyIdFirst() throws Exception {
        TestSupport.ResultHolder result = new TestSupport.ResultHolder();
        new DTFacade(null).verify("face-ok", false, null, result);
        assertEquals("Z1001", result.response.reason);
        assertEquals(1001, result.response.code);

        result = verify("face-ok", null);
        assertEquals("Z1002", result.response.reason);

        DTFacade.init(host, null);
        result = verify("", null);
        assertEquals("Z1003", result.response.reason);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void unknownCertifyIdEndsWithTheServerRefusal() throws Exception {
        DTFacade.init(host, null);
        TestSupport.ResultHolder result = verify("unknown-id", null);
        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);

        assertEquals(1001, result.await().code);
        assertEquals("Z2001", result.response.reason);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void guidePageThenBackAndConfirmEndsWith1003() throws Exception {
        DTFacade.init(host, null);
        TestSupport.ResultHolder result = verify("face-guide", null);
        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);
        TestSupport.waitFor(() -> loading.mAuthWebView != null
                && shadowOf(loading.mAuthWebView).getLastLoadedUrl() != null);
        ToygerWebView guide = loading.mAuthWebView;
        assertTrue(shadowOf(guide).getLastLoadedUrl().startsWith(TestSupport.serverUrl() + "/files/guide.html?"));
        assertTrue(shadowOf(guide).getLastLoadedUrl().endsWith("suitableType=0"));

        loading.onBackPressed();
        View overlay = loading.findViewById(R.id.message_box_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(result.response);
        overlay.findViewById(R.id.dtf_alert_confirm).performClick();

        assertEquals(1003, result.await().code);
        assertEquals("Z1020", result.response.reason);
    }

    @Test
    public void failedModelDownloadEndsWith2002() throws Exception {
        DTFacade.init(host, null);
        TestSupport.ResultHolder result = verify("face-no-model", null);
        TestSupport.next(host, FaceLoadingActivity.class);

        assertEquals(2002, result.await().code);
        assertEquals("Z1056", result.response.reason);
    }

    @Test
    public void landscapeCaptureBackEndsWith1003() throws Exception {
        DTFacade.init(host, null);
        HashMap<String, String> extParams = new HashMap<>();
        extParams.put("ext_params_key_screen_orientation", "ext_params_val_screen_land");
        TestSupport.ResultHolder result = verify("face-ok", extParams);
        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);
        ToygerLandActivity capture = TestSupport.next(loading, ToygerLandActivity.class);

        capture.onBackPressed();
        assertEquals(1003, result.await().code);
        assertSame(null, ToygerConfig.getInstance().getResultCallBack());
    }
}
