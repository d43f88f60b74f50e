package baseverify;

/**
 * Result of the zimInit request built by NetworkPackUtil.packageZimInit.
 */
public interface ZimInitCallback {
    void onError(String errCode, String errMsg);

    void onServerError(String zcode, String errMsg);

    void onSuccess(String protocol, String extParams, String wishControlBiz);
}
