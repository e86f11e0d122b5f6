/*
 * Stand-in for a_vcard.android.text.TextUtils of the android-vcard library, which is not served
 * here. It hands on to android.text.TextUtils.
 */
package a_vcard.android.text;

public class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }
}
