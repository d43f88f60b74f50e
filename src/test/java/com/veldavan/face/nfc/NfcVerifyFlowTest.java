package com.veldavan.face.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavan.face.TestSupport;
import com.veldavan.face.api.DTFacade;
import com.veldavan.face.api.DTFacadeBuilder;
import com.veldavan.face.nfc.ui.NfcInfoInputActivity;
import com.veldavan.face.nfc.ui.NfcReadActivity;
import com.veldavan.face.nfc.ui.widget.wheelpiker.WheelDatePicker;
import com.veldavan.face.ui.FaceLoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NfcVerifyFlowTest {
    private Activity host;
    /**
     * Replaced by each verify call, so it only ever holds the response of the current test's
     * verify.
     */
    private TestSupport.ResultHolder result;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The device gets the NFC feature, NFC hardware and an enabled adapter, so the NFC flow
        // reaches its screens instead of ending at an environment check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        DTFacade.init(host, null);
    }

    /**
     * Starts a verify and returns the screen that the loading screen opens for it.
     */
    private <T extends Activity> T verify(String certifyId, Class<T> screen) throws Exception {
        result = new TestSupport.ResultHolder();
        DTFacadeBuilder.create(host).verify(certifyId, false, null, result);
        FaceLoadingActivity loading = TestSupport.next(host, FaceLoadingActivity.class);
        // A null screen stops after the loading screen, for verifies the tests expect to end
        // there.
        return screen == null ? null : TestSupport.next(loading, screen);
    }

    /**
     * Presses "start", then holds a card with this id to the reader.
     */
    private static void readCard(NfcReadActivity read, byte[] tagId) {
        read.findViewById(R.id.btn_start_read).performClick();
        // The tag is dispatched after start is pressed, since the screen only begins its wait for
        // a card on that press.
        shadowOf(NfcAdapter.getDefaultAdapter(read))
                .dispatchTagDiscovered(Tag.createMockTag(tagId, new int[0], new Bundle[0], 0L));
    }

    @Test
    public void idCardReadAndVerifiedEndsWith1000() throws Exception {
        NfcReadActivity read = verify("nfc-idcard", NfcReadActivity.class);
        readCard(read, new byte[]{4, 18, 52, 86});

        assertEquals(1000, result.await().code);
        assertTrue(read.isFinishing());
    }

    @Test
    public void failedReadsShowTheMessageAndEndWithZ3001PastTheRetryCount() throws Exception {
        NfcReadActivity read = verify("nfc-idcard", NfcReadActivity.class);
        // The tests expect a tag with an empty id to fail the read.
        readCard(read, new byte[0]);
        TestSupport.waitFor(() -> read.getString(R.string.dtf_nfc_do_not_move_and_retry).equals(
                ((TextView) read.findViewById(R.id.txt_read_result)).getText().toString()));
        // The start button is only enabled again after this 3 s delay, and no result may be sent
        // after the first failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(read.findViewById(R.id.btn_start_read).isEnabled());
        assertEquals(null, result.response);

        TextView message = read.findViewById(R.id.txt_read_result);
        // Cleared so that the wait below sees the message of the second read rather than the old
        // one.
        message.setText("");
        readCard(read, new byte[0]);
        TestSupport.waitFor(() -> message.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The second failed read must end the verify with Z3001.
        assertEquals("Z3001", result.await().reason);
    }

    @Test
    public void pressingStartAgainRestartsTheWaitInsteadOfAddingASecondOne() throws Exception {
        NfcReadActivity read = verify("nfc-idcard", NfcReadActivity.class);
        View start = read.findViewById(R.id.btn_start_read);
        TextView message = read.findViewById(R.id.txt_read_result);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(start.isEnabled());
        start.performClick();
        // Worked numbers: presses at 0 s and 10 s, checks at 21 s and 30 s. The time-out shows
        // within 20 s of a press, so a wait left over from the first press would have shown by 20
        // s. An empty message at 21 s proves the second press replaced the first wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("", message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(read.getString(R.string.dtf_nfc_read_time_out_exit), message.getText().toString());
    }

    @Test
    public void passportTransWithoutPassportInfoEndsWithZ3004() throws Exception {
        verify("nfc-passport-missing", null);
        // The verify ends without opening a screen after the loading one.
        assertEquals("Z3004", result.await().reason);
        assertEquals(1001, result.response.code);
    }

    private static void pickDate(NfcInfoInputActivity input, int viewId, int year, int month, int day) {
        input.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelDatePicker picker = dialog.findViewById(R.id.date_picker);
        // Year and month come before day because each update narrows the day range, and setting
        // the day last clamps it against the chosen month. For example, 29 stays valid in February
        // 2000.
        picker.setSelectedYear(year);
        picker.setSelectedMonth(month);
        picker.setSelectedDay(day);
        dialog.findViewById(R.id.fl_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passportFormNeedsAllFieldsAndBirthdayBeforeValidity() throws Exception {
        NfcInfoInputActivity input = verify("nfc-passport-manual", NfcInfoInputActivity.class);
        View next = input.findViewById(R.id.nfc_next_button);
        ((EditText) input.findViewById(R.id.txt_passport_num)).setText("E12345678");
        // 2000 is a leap year, so 29 is inside February's range.
        pickDate(input, R.id.ll_birthday, 2000, 2, 29);
        assertEquals("2000-02-29", ((TextView) input.findViewById(R.id.txt_birthday)).getText().toString());
        assertFalse(next.isEnabled());

        pickDate(input, R.id.ll_validity, 1999, 12, 31);
        // The button only needs all fields filled, while the date order is checked on click: a
        // validity before the birthday shows the message box and starts nothing.
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(View.VISIBLE, input.findViewById(R.id.message_box_overlay).getVisibility());
        assertEquals(null, shadowOf(input).getNextStartedActivity());

        pickDate(input, R.id.ll_validity, 2031, 1, 5);
        next.performClick();
        Intent read = shadowOf(input).getNextStartedActivity();
        assertEquals(NfcReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("E12345678", read.getStringExtra(NFCConst.INTENT_PARAM_KEY_PASSPORTNUM));
        // Dates go to the read screen as yyMMdd, so 2000-02-29 becomes 000229.
        assertEquals("000229", read.getStringExtra(NFCConst.INTENT_PARAM_KEY_BIRTHDAY));
        assertEquals("310105", read.getStringExtra(NFCConst.INTENT_PARAM_KEY_VALIDITY));
    }
}
