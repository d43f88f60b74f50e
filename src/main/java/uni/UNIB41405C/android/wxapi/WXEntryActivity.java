/*
 * Declares an activity whose behavior comes entirely from AbsWXCallbackActivity, adding nothing.
 */
package uni.UNIB41405C.android.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
