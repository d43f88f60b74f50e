/*
 * Stand-in for the host framework's WeChat callback base activity, which cannot be had here;
 * written from how the project uses it (WXEntryActivity only extends it).
 */
package io.dcloud.share.mm;

public class AbsWXCallbackActivity extends android.app.Activity {
}
