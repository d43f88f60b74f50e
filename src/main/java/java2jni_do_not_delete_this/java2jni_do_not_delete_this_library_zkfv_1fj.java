package java2jni_do_not_delete_this;

/**
 * Loads the native library behind DTFacadeExt.initApdid.
 */
public class java2jni_do_not_delete_this_library_zkfv_1fj {
    public static void loadLibrary() {
        System.loadLibrary("zkfv_1fj");
    }
}
