/*
 * Settings screen that switches a gesture lock and a fingerprint lock on and off and persists both
 * flags through Configurations. Gesture changes run through GestureVerifyActivity and
 * GestureEditActivity under request codes 0, 1 and 2, and onActivityResult applies their results.
 * Fingerprint changes first pass checkHardware and then a BiometricPromptManager authentication
 * whose cipher either encrypts a value into ACache (enable) or decrypts the stored value
 * (disable). In both flows the toggle is first held at its previous state and only moves once the
 * outcome arrives. Enabling either lock here turns the other one off.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.FingerLock.ACache;
import com.renlalia.wanyoucloud.renlalia.FingerLock.BiometricPromptManager;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureEditActivity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureVerifyActivity;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import javax.crypto.Cipher;

/**
 * 手势与指纹登录设置界面
 *
 */
public class LockActivity extends BaseActivity implements ViewSettingItemToggle.OnToggleListener {
    /**
     * Row that opens the change-gesture flow; it is visible only while gesture lock is on or an
     * enable attempt is pending.
     */
    RelativeLayout toChangeGesture;
    ViewSettingItemToggle item_Gesture;
    ViewSettingItemToggle item_Fingerprint;
    /**
     * Assigned only inside checkHardware on API 23 and above, so openFingerLogin depends on that
     * check having already returned true.
     */
    private BiometricPromptManager mManager;
    /**
     * Holds the Base64 ciphertext under "pwdEncode" and its IV under "iv", written when
     * fingerprint lock is enabled and read back when it is disabled.
     */
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        setContentView(R.layout.activity_lock_lenovo);
        item_Gesture = (ViewSettingItemToggle) findViewById(R.id.item_Gesture);
        item_Gesture.setOnToggleListener(this);
        item_Fingerprint = (ViewSettingItemToggle) findViewById(R.id.item_Fingerprint);
        item_Fingerprint.setOnToggleListener(this);
        toChangeGesture= (RelativeLayout) findViewById(R.id.toChangeGesture);
        // Changing the gesture first verifies the current one (request 1); only a RESULT_OK there
        // chains into the editor under request 0.
        toChangeGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(mcontext, GestureVerifyActivity.class);
                startActivityForResult(i1, 1);
            }
        });
        item_Fingerprint.setValue(Configurations.getFingerLock(this));
        // Keeps the change row hidden when no gesture lock is stored.
        if (!Configurations.getGestureLock(this)) {
            toChangeGesture.setVisibility(View.GONE);
        }
        item_Gesture.setValue(Configurations.getGestureLock(this));
        initActionbar();
    }

    /**
     * Replaces the default action bar with a custom view whose back icon and hidden right-hand
     * text both finish the screen; if getActionBar returns null, the screen keeps no custom bar.
     */
    private void initActionbar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            View removeViewChild = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(removeViewChild);
            ImageView back = ((ImageView) removeViewChild.findViewById(R.id.iv_action));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = ((TextView) removeViewChild.findViewById(R.id.title));
            TextView tv_right = (TextView) removeViewChild.findViewById(R.id.tv_right);
            title.setText(R.string.start_lock);
            tv_right.setText(R.string.finish);
            tv_right.setVisibility(View.GONE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onToggle(View view, boolean value) {

        // Dispatches on the toggled row's id; any other id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.item_Gesture:
                //状态未变化
                if (value == Configurations.getGestureLock(mcontext)) {
                    return;
                }
                //需要开启
                if (value) {
                    // The toggle is pushed back to off until GestureEditActivity returns RESULT_OK
                    // for request 0; the change row is shown now, and onActivityResult hides it
                    // again if the edit is cancelled while the stored flag is still off.
                    item_Gesture.setValue(false);
                    Intent i = new Intent(mcontext, GestureEditActivity.class);
                    startActivityForResult(i, 0);
                    toChangeGesture.setVisibility(View.VISIBLE);
                } else {//需要关闭
                    // Turning gesture lock off needs the current gesture to be verified first, so
                    // the toggle stays on until request 2 returns RESULT_OK.
                    item_Gesture.setValue(true);
                    Intent i = new Intent(mcontext, GestureVerifyActivity.class);
                    startActivityForResult(i, 2);
                }
                break;
            case R.id.item_Fingerprint:
                Log.e("BaseActivity", "VALUE:" + value);
                //当前状态就是开启状态
                if (Configurations.getFingerLock(this) && value)
                    return;
                // Only "already on and asked to turn on" returns early above; turning off, or
                // turning on from off, continues here.
                if (checkHardware()) {
                    // checkHardware also creates mManager, which openFingerLogin needs. When it
                    // fails, it shows its own tip and the toggle is reset to the stored flag.
                    if (value) {//需要开启
                        // The literal passed here is the plaintext that the authenticated cipher
                        // encrypts and stores.
                        openFingerLogin("12345678");
                    } else {//需要关闭
                        // Disabling requires a successful fingerprint authentication and a
                        // decryption of the stored value.
                        fingerLogin();
                    }
                }else {
                    item_Fingerprint.setValue(Configurations.getFingerLock(this));
                }
                break;
        }
    }

    /**
     * 开启指纹登录
     *
     * @param pwd 登录用密码
     */

    private void openFingerLogin(String pwd) {
        // If isBiometricPromptEnable returns false, no prompt is shown and the toggle keeps
        // whatever value the user set.
        if (mManager.isBiometricPromptEnable()) {
            mManager.authenticate(false, new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {
                }

                @Override
                public void onSucceeded(BiometricPrompt.AuthenticationResult result) {
                    try {
                        // The result from the authenticated cipher is saved as URL-safe Base64
                        // under "pwdEncode", and its IV under "iv". If anything throws, the flag
                        // stays off and the toggle returns to off.
                        final Cipher cipher = result.getCryptoObject().getCipher();
                        // pwd.getBytes() uses the platform default charset.
                        final byte[] bResult = cipher.doFinal(pwd.getBytes());
                        Log.i("test", "设置指纹保存的加密密码: " + Base64.encodeToString(bResult, Base64.URL_SAFE));
                        aCache.put("pwdEncode", Base64.encodeToString(bResult, Base64.URL_SAFE));
                        final byte[] iv = cipher.getIV();
                        Log.i("test", "设置指纹保存的加密IV: " + Base64.encodeToString(iv, Base64.URL_SAFE));
                        aCache.put("iv", Base64.encodeToString(iv, Base64.URL_SAFE));
                        // Success turns fingerprint lock on and then clears gesture lock, its
                        // toggle and its change row.
                        Configurations.setFingerLock(true, mcontext);
                        item_Gesture.setValue(false);
                        toChangeGesture.setVisibility(View.GONE);
                        Configurations.setGestureLock(false, mcontext);
                        Toast.makeText(LockActivity.this, getString(R.string.biometric_dialog_state_succeeded), Toast.LENGTH_LONG).show();
                        item_Fingerprint.setValue(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item_Fingerprint.setValue(false);
                        Toast.makeText(LockActivity.this, getString(R.string.cancel), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                    try {
                        final Cipher cipher = result.getCryptoObject().getCipher();
                        final byte[] bResult = cipher.doFinal(pwd.getBytes());
                        aCache.put("pwdEncode", Base64.encodeToString(bResult, Base64.URL_SAFE));
                        final byte[] iv = cipher.getIV();
                        aCache.put("iv", Base64.encodeToString(iv, Base64.URL_SAFE));
                        Configurations.setFingerLock(true, mcontext);
                        Toast.makeText(LockActivity.this, getString(R.string.biometric_dialog_state_succeeded), Toast.LENGTH_LONG).show();
                        item_Fingerprint.setValue(true);
                        item_Gesture.setValue(false);
                        toChangeGesture.setVisibility(View.GONE);
                        Configurations.setGestureLock(false, mcontext);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item_Fingerprint.setValue(false);
                        Toast.makeText(LockActivity.this, getString(R.string.cancel), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancel() {
                    // A cancel, a failed match or an error all put the toggle back to off without
                    // touching the stored flag; onError shows the manager's reason text instead of
                    // the cancel string.
                    item_Fingerprint.setValue(false);
                    Toast.makeText(LockActivity.this, getString(R.string.cancel), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailed() {
                    item_Fingerprint.setValue(false);
                    Toast.makeText(LockActivity.this, getString(R.string.cancel), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(int code, String reason) {
                    item_Fingerprint.setValue(false);
                    Toast.makeText(LockActivity.this, reason, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * 关闭指纹登录
     */
    private void closeF() {
        // Clears the flag and the toggle directly, with no authentication.
        Configurations.setFingerLock(false, mcontext);
        item_Fingerprint.setValue(false);
    }

    /**
     * 检查硬件
     *
     * @return 是否支持指纹登录
     */
    private boolean checkHardware() {

        // Fingerprint login needs API 23 (M). The method returns true only when hardware is
        // detected, at least one fingerprint is enrolled and the keyguard is secure; each failing
        // case shows its own tip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mManager = BiometricPromptManager.from(this);
            if (mManager.isHardwareDetected()) {
                if (mManager.hasEnrolledFingerprints() && mManager.isKeyguardSecure()) {
                    return true;
                } else {
                    //没有指纹录入过
                    ToastTool.tipsShow(getString(R.string.phone_not_fingerprinted), mcontext);
                    return false;
                }
            } else {
                ToastTool.tipsShow(getString(R.string.phone_hardware_not_support), mcontext);
                return false;
            }
        } else {
            ToastTool.tipsShow(getString(R.string.api_lower_than_23), mcontext);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from both the enable flow and the change flow. A RESULT_OK stores the
        // gesture as on and turns fingerprint lock off.
        if (requestCode == 0) {// 开启
            if (resultCode == RESULT_OK) {
                Configurations.setGestureLock(true, mcontext);
                item_Gesture.setValue(true);
                item_Fingerprint.setValue(false);
                Configurations.setFingerLock(false, this);
            } else if (!Configurations.getGestureLock(mcontext)) {
                toChangeGesture.setVisibility(View.GONE);
            } else {
                toChangeGesture.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 1) {// 修改

            // Verification passed, so the editor is opened; its result comes back as request 0.
            if (resultCode == RESULT_OK) {// 验证通过
                Intent i = new Intent(mcontext, GestureEditActivity.class);
                startActivityForResult(i, 0);
            }
        } else if (requestCode == 2) {// 关闭
            // If verification fails, gesture lock stays on, matching the toggle that onToggle held
            // at true.
            if (resultCode == RESULT_OK) {// 验证通过
                Configurations.setGestureLock(false, mcontext);
                toChangeGesture.setVisibility(View.GONE);
                item_Gesture.setValue(false);
            }

        }
    }

    /**
     * 调用指纹识别功能进行身份认证
     */
    private void fingerLogin() {
        // These locals shadow the fields, so this method builds its own manager and cache and does
        // not depend on the field set in checkHardware.
        final BiometricPromptManager mManager = BiometricPromptManager.from(this);
        final ACache aCache = ACache.get(this);
        if (mManager.isBiometricPromptEnable()) {
            mManager.authenticate(true, new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {
                }

                @Override
                public void onSucceeded(BiometricPrompt.AuthenticationResult result) {

                    try {
                        final Cipher cipher = result.getCryptoObject().getCipher();
                        String pwdEncode = aCache.getAsString("pwdEncode");
                        Log.i("test", "获取保存的加密密码: " + pwdEncode);
                        // The disable goes ahead only if doFinal on the stored ciphertext does not
                        // throw; the decrypted bytes are not used beyond this check.
                        final byte[] bResult = cipher.doFinal(Base64.decode(pwdEncode, Base64.URL_SAFE));
                        Log.i("test", "解密得出的原始密码");
                        String iv = Base64.encodeToString(cipher.getIV(), Base64.URL_SAFE);
                        Log.i("test", "IV: " + iv);
                        // On success the flag is cleared first and the toggle is then shown as
                        // off.
                        Configurations.setFingerLock(false, mcontext);
                        Toast.makeText(LockActivity.this, getString(R.string.biometric_dialog_state_succeeded), Toast.LENGTH_LONG).show();
                        item_Fingerprint.setValue(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If any step throws, the toggle is restored to on and the stored flag is
                        // left unchanged.
                        item_Fingerprint.setValue(true);
                    }
                }

                @Override
                public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                    try {
                        final Cipher cipher = result.getCryptoObject().getCipher();
                        String pwdEncode = aCache.getAsString("pwdEncode");
                        Log.i("test", "获取保存的加密密码: " + pwdEncode);
                        final byte[] bResult = cipher.doFinal(Base64.decode(pwdEncode, Base64.URL_SAFE));
                        Log.i("test", "解密得出的加密的登录密码");
                        String iv = Base64.encodeToString(cipher.getIV(), Base64.URL_SAFE);
                        Log.i("test", "IV: " + iv);
                        Configurations.setFingerLock(false, mcontext);
                        Toast.makeText(LockActivity.this, getString(R.string.biometric_dialog_state_succeeded), Toast.LENGTH_LONG).show();
                        item_Fingerprint.setValue(false);
                    } catch (Exception e) {
                        // Unlike the BiometricPrompt branch, an exception here still clears the
                        // flag and leaves the toggle as the user set it.
                        Configurations.setFingerLock(false, mcontext);
                        e.printStackTrace();
                    }
                }


                @Override
                public void onCancel() {
                    // A cancel, a failed match or an error restores the toggle to on, and
                    // fingerprint lock stays enabled in Configurations.
                    item_Fingerprint.setValue(true);
                }

                @Override
                public void onFailed() {
                    item_Fingerprint.setValue(true);
                }

                @Override
                public void onError(int code, String reason) {
                    item_Fingerprint.setValue(true);
                }
            });
        }
    }
}
