package com.renlalia.wanyoucloud.renlalia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Text helpers: clipboard, RSA encryption of the share API credentials, the LAN password rule,
 * keyboard hiding and fitting file names into a given width.
 */
public class TextUtil {

    /**
     * X.509 (SubjectPublicKeyInfo) RSA public key, base64. The share API holds the private half.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoqaamqd7j9iNP31TifCMOz4j/1TgWyoSxwXiUeC22LQrteeF8r6r2Wdi7SuRmfBIh8Y0eAjg8SZfoXGgzr+PQ7gahfMBbfre9MxLnMcgKURVsXeEKEJhIfeNq8c6ELPH+SR/0OEijSwHPFFYY/GWR8KvD/AplorDrBiYpJmHtDQIDAQAB";

    private static final String ELLIPSIS = "\u2026";

    public static void copy(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, content));
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding under PUBLIC_KEY and returns the
     * result as base64 without line breaks.
     */
    public static String encryptByPublicKey(String data) throws GeneralSecurityException {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * A LAN service password has 6 to 20 characters, each a letter, a digit or printable ASCII
     * punctuation (no spaces).
     */
    public static boolean validatePassWord(String password) {
        return password != null && password.matches("[\\x21-\\x7E]{6,20}");
    }

    public static void HideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Returns text unchanged when it fits into lines lines of maxWidth pixels; otherwise keeps its
     * start and its end (so a file's extension stays visible) with an ellipsis between them.
     */
    public static String getAdjustedMultiLineText(TextPaint paint, String text, int maxWidth, int lines) {
        return fit(paint, text, (float) maxWidth * Math.max(lines, 1));
    }

    /**
     * The one-line form of getAdjustedMultiLineText.
     */
    public static String getAdjustedEllipsizeText(Paint paint, String text, int maxWidth) {
        return fit(paint, text, maxWidth);
    }

    private static String fit(Paint paint, String text, float width) {
        if (text == null || paint == null || width <= 0) return text;
        if (paint.measureText(text) <= width) return text;
        int length = text.length();
        // Longest kept count whose start + ellipsis + end still fits; the end keeps the extra
        // character when the count is odd.
        int low = 0;
        int high = length;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (paint.measureText(cut(text, mid)) <= width) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return cut(text, low);
    }

    private static String cut(String text, int keep) {
        int head = keep / 2;
        int tail = keep - head;
        return text.substring(0, head) + ELLIPSIS + text.substring(text.length() - tail);
    }
}
