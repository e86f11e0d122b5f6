/*
 * Runs the login screen. It fills the server address, port and account fields from saved settings
 * or from a passed-in device record, and it can first hand off to gesture or biometric
 * verification. On the login button it validates the address and splits it before signing in.
 * login() writes the host, port and protocol into the shared CommonData statics, which userLogin()
 * then reads while it checks the server's API support, signs in, stores credentials and device
 * history, and loads the user configuration. The result comes back as one integer code that
 * becomes either navigation to the main screen or an error toast. Verification and settings
 * screens report back through onActivityResult, which can call login() again.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.server.CommonProtocolServer;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.unas.common_lib.statusbar.StatusBarCompat;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.data.DeviceBean;
import com.renlalia.wanyoucloud.data.DeviceBean_;
import com.renlalia.wanyoucloud.database.ObjectBox;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.FingerLock.ACache;
import com.renlalia.wanyoucloud.renlalia.FingerLock.BiometricPromptManager;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.backup.BackupPathEntity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureVerifyActivity;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.SoftKeyboardUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.util.ToastUtil;
import com.renlalia.wanyoucloud.renlalia.util.RenlaLiaLogUtil;
import com.renlalia.wanyoucloud.renlalia.view.dialog.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvLoginSet;
    private LinearLayout mLlFindDevice;
    private CheckBox mCheckLogin;
    private MaterialEditText mEdtIp;
    private MaterialEditText mEdtUserName;
    private MaterialEditText mEdtPassword;
    private MaterialEditText mEdtPort;
    private Button mBtnLogin;
    private LinearLayout mLlSelectCom;
    private LinearLayout mLlSelectCn;
    private ImageView mIvCom;
    private ImageView mIvCn;
    private TextView mTvCom;
    private TextView mTvCn;
    private LinearLayout mLlIpShow;
    /**
     * Which domain suffix the chooser applies to a bare host name: 0 appends the .cn suffix and 1
     * the .com suffix. changeAnywhere keeps the highlighted option in step with this value.
     */
    private int anywhereType = 0;
    private CommonDialog mCommonDialog;

    /**
     * Intent extra key for a DeviceBean that the caller passes when TYPE is 1 or 2.
     */
    public static final String DEVICE = "DEVICE";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Gesture verification
     * uses the literal 2 instead of one of these.
     */
    public static final int REQUEST_DISCOVER = 10001;
    public static final int REQUEST_DEVICE_HISTORY = 10002;
    public static final int REQUEST_LOGIN_SET = 10003;
    /**
     * Intent extra key that selects how initData fills the form. 0 or 4 fill from saved settings,
     * and 4 also tries gesture or biometric unlock. 1 fills from a full device record, 2 from a
     * discovered device without credentials, and any other value leaves the form empty.
     */
    public static final String TYPE = "TYPE";
    private int type;
    /**
     * Default ports. onActivityResult swaps one for the other when the HTTPS setting changes, and
     * new device records store both.
     */
    String DEFAULT_PORT_HTTP = "80";
    String DEFAULT_PORT_HTTPS = "443";
    /**
     * The prefix lengths, 8 and 7 characters, are what login() strips with substring.
     */
    private static final String PROTOCOL_HTTPS = "https://";
    private static final String PROTOCOL_HTTP = "http://";
    /**
     * Name stored in device records. No code in this class assigns it, so records are saved with
     * an empty name.
     */
    private String deviceName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Views must be bound before initData writes into them.
        initView();
        initData();
    }

    private void initView() {
        mLlFindDevice = (LinearLayout) findViewById(R.id.find_sever);
        mTvLoginSet = (TextView) findViewById(R.id.tv_login_set);
        mCheckLogin = (CheckBox) findViewById(R.id.remember_login);
        mEdtIp = (MaterialEditText) findViewById(R.id.edt_server_ip);
        mEdtUserName = (MaterialEditText) findViewById(R.id.edt_userName);
        mEdtPassword = (MaterialEditText) findViewById(R.id.edt_pwd);
        mEdtPort = (MaterialEditText) findViewById(R.id.edt_server_port);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mLlSelectCom = (LinearLayout) findViewById(R.id.ll_select_com);
        mLlSelectCn = (LinearLayout) findViewById(R.id.ll_select_cn);
        mIvCom = (ImageView) findViewById(R.id.iv_com);
        mIvCn = (ImageView) findViewById(R.id.iv_cn);
        mTvCom = (TextView) findViewById(R.id.tv_com);
        mTvCn = (TextView) findViewById(R.id.tv_cn);
        mLlIpShow = (LinearLayout) findViewById(R.id.ll_ip_show);
        mLlSelectCom.setOnClickListener(this);
        mLlSelectCn.setOnClickListener(this);
        mLlIpShow.setOnClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mTvLoginSet.setOnClickListener(this);
        mLlFindDevice.setOnClickListener(this);

        mCheckLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    private void initData() {
        type = getIntent().getIntExtra(TYPE, 0);
        Log.e("BaseActivity", "TYPE:" + type);
        // Address, port and user name are filled before the lock checks. This way a gesture or
        // biometric success only has to add the saved password before calling login().
        if (type == 0 || type == 4) {

            String loginIp = Configurations.getLoginIp(this);
            if (!TextUtils.isEmpty(loginIp)) {
                mEdtIp.setText(loginIp);
            }
            String loginPort = Configurations.getLoginPort(this);
            if (!TextUtils.isEmpty(loginPort)) {
                mEdtPort.setText(loginPort);
            }
            String loginUserName = Configurations.getLoginUserName(this);
            if (!TextUtils.isEmpty(loginUserName)) {
                mEdtUserName.setText(loginUserName);
            }

            // The gesture lock is checked before the fingerprint lock, so when both are on only
            // gesture verification runs. Returning here also skips the remember-password fill
            // below.
            if (Configurations.getGestureLock(this) && type == 4) {
                //手势登录
                gestureLogin();
                return;
            }

            if (Configurations.getFingerLock(this) && type == 4) {
                //指纹登录
                fingerLogin();
                return;
            }


            // With no lock hand-off, the saved password is filled only when the remember flag is
            // on, and the checkbox mirrors that flag.
            boolean isRemember = Configurations.getRememberLogin(this);
            RenlaLiaLogUtil.getInstance().writeData("initData_isRemember:" + isRemember);
            mCheckLogin.setChecked(isRemember);

            if (isRemember) {
                String loginPassword = Configurations.getLoginPassword(this);
                if (!TextUtils.isEmpty(loginPassword)) {
                    mEdtPassword.setText(loginPassword);
                }
            }
        } else if (type == 1) {
            // Device history entry: every field, including the password and the auto-login flag,
            // comes from the record. A missing extra leaves the form blank.
            DeviceBean deviceBean = getIntent().getParcelableExtra(DEVICE);
            if (deviceBean != null) {
                mEdtIp.setText(deviceBean.getIp());
                mEdtUserName.setText(deviceBean.getUser());
                mEdtPassword.setText(deviceBean.getPassword());
                mEdtPort.setText(deviceBean.getPort());
                mCheckLogin.setChecked(deviceBean.isAutomaticLogin());
            }
        } else if (type == 2) {
            // Discovered device: credentials are cleared and the port follows the current HTTPS
            // setting. For example, with HTTPS on the record's HTTPS port is used.
            DeviceBean deviceBean = getIntent().getParcelableExtra(DEVICE);
            if (deviceBean != null) {
                mEdtIp.setText(deviceBean.getIp());
                mEdtUserName.setText("");
                mEdtPassword.setText("");
                if (Configurations.getLoginCheckHttps(this)) {
                    mEdtPort.setText(deviceBean.getHttps_port());
                } else {
                    mEdtPort.setText(deviceBean.getHttp_port());
                }
                mCheckLogin.setChecked(deviceBean.isAutomaticLogin());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Read before the switch because the suffix cases build the new host from the text as
        // typed, so "mynas" gets the chosen suffix appended.
        String editIP = mEdtIp.getText().toString().trim();

        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.find_sever:
                // If any device is saved, the history picker opens. If none is saved, server
                // discovery opens instead.
                List<DeviceBean> deviceBeans1 = ObjectBox.get().boxFor(DeviceBean.class).getAll();
                if (deviceBeans1 != null && deviceBeans1.size() > 0) {
                    Intent intent = new Intent(this, DeviceSelectActivity.class);
                    startActivityForResult(intent, REQUEST_DEVICE_HISTORY);
                } else {
                    Intent intent = new Intent(this, ActivityDiscoverServer.class);
                    startActivityForResult(intent, REQUEST_DISCOVER);
                }
                break;
            case R.id.tv_login_set:

                Intent intent = new Intent(this, ActivityLoginSet.class);
                startActivityForResult(intent, REQUEST_LOGIN_SET);
                break;
            // Each suffix option records the choice, hides the chooser and appends its suffix to
            // the typed host.
            case R.id.ll_select_com:
                changeAnywhere(1);
                mLlIpShow.setVisibility(View.GONE);
                mEdtIp.setText(String.format("%s.myunas.com", editIP));
                break;
            case R.id.ll_select_cn:
                changeAnywhere(0);
                mLlIpShow.setVisibility(View.GONE);
                mEdtIp.setText(String.format("%s.myunas.cn", editIP));
                break;
            // Tapping the chooser itself applies whichever suffix anywhereType currently holds.
            case R.id.ll_ip_show:
                mLlIpShow.setVisibility(View.GONE);
                if (anywhereType == 0) {
                    mEdtIp.setText(String.format("%s.myunas.cn", editIP));
                } else if (anywhereType == 1) {
                    mEdtIp.setText(String.format("%s.myunas.com", editIP));
                }
                break;
        }
    }

    /**
     * Checks run in order and stop at the first empty field, so only one toast shows. Unlike the
     * other fields the password is not trimmed, so spaces in it are kept.
     */
    private void login() {
        String editIP = mEdtIp.getText().toString().trim();
        String editUserName = mEdtUserName.getText().toString().trim();
        String editPwd = mEdtPassword.getText().toString();
        String editPort = mEdtPort.getText().toString().trim();

        if (TextUtils.isEmpty(editIP)) {
            ToastUtil.showIsShort(getString(R.string.ip_can_not_empty));
            return;
        }
        if (TextUtils.isEmpty(editUserName)) {
            ToastUtil.showIsShort(getString(R.string.username_can_not_empty));
            return;
        }
        if (TextUtils.isEmpty(editPwd)) {
            ToastUtil.showIsShort(getString(R.string.password_can_not_empty));
            return;
        }
        if (TextUtils.isEmpty(editPort)) {
            ToastUtil.showIsShort(getString(R.string.port_can_not_empty));
            return;
        }

        // A host that is neither an IPv4 address nor a domain and has no dot, such as "mynas", is
        // treated as a bare name. The suffix chooser appears with the last choice highlighted, and
        // login stops until a suffix is applied. Any text containing a dot passes, including
        // "host:port" forms that both matchers reject.
        if (!matcheip(editIP) && !matcheUrl(editIP) && !editIP.contains(".")) {
            mLlIpShow.setVisibility(View.VISIBLE);
            SoftKeyboardUtil.hideSoftKeyboard(this);
            changeAnywhere(anywhereType);
            return;
        }
        mLlIpShow.setVisibility(View.GONE);
        // Once a usable host is entered, the suffix choice resets to the .cn option.
        anywhereType = 0;


        // Stored before the pattern check because that check reads the address back through
        // CommonData.
        CommonData.URL = editIP;


        String addressRegex = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";

        // The address must begin with an http, https or ftp scheme in any letter case; otherwise
        // login stops with an address error.
        if (!Pattern.matches(addressRegex, CommonData.getServerAddress())) {
            ToastUtil.showIsShort(getString(R.string.service_address_is_error));
            return;
        }

        try {
            if (editIP.startsWith(PROTOCOL_HTTPS)) {
                editIP = editIP.substring(8);
            } else if (editIP.startsWith(PROTOCOL_HTTP)) {
                //http://192.168.0.15/admin  指定管理路径
                editIP = editIP.substring(7);
            }

            if (editIP.contains("/")) {

                editIP = editIP.substring(0, editIP.indexOf("/"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (editIP.contains(":")) {
            //192.168.0.15:50
            //http://192.168.0.15:50/admin

            editPort = editIP.substring(editIP.indexOf(":") + 1);
            editIP = editIP.substring(0, editIP.indexOf(":"));

        }

        // Replaces the raw text stored earlier with the bare host, so later requests use host and
        // port separately.
        CommonData.URL = editIP;
        CommonData.PORT = editPort;

        // A device serial is generated once as a random UUID and persisted, so later logins reuse
        // the same value.
        String deviceSn = Configurations.getDeviceSN(BaseApplication.getThis());
        if (TextUtils.isEmpty(deviceSn)) {
            deviceSn = UUID.randomUUID().toString();
            Log.e("BaseActivity", "UUID:" + deviceSn);
            Configurations.setDeviceSN(BaseApplication.getThis(), deviceSn);
        }

        // The protocol comes from the login settings, not from any scheme typed in the address,
        // since that scheme was stripped above.
        if (Configurations.getLoginCheckHttps(this)) {
            CommonData.HTTP = PROTOCOL_HTTPS;
        } else {
            CommonData.HTTP = PROTOCOL_HTTP;
        }

        userLogin(editUserName, editPwd);

    }

    /**
     * Records the suffix choice and highlights the matching option. 0 shows the .cn marker in dark
     * blue and greys out .com; any other value does the reverse.
     */
    private void changeAnywhere(int type) {
        anywhereType = type;
        if (type == 0) {
            mIvCom.setVisibility(View.GONE);
            mIvCn.setVisibility(View.VISIBLE);
            mTvCom.setTextColor(getResources().getColor(R.color.light_grey));
            mTvCn.setTextColor(getResources().getColor(R.color.dark_blue));
        } else {
            mIvCom.setVisibility(View.VISIBLE);
            mIvCn.setVisibility(View.GONE);
            mTvCom.setTextColor(getResources().getColor(R.color.dark_blue));
            mTvCn.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    /**
     * 匹配ip
     */
    protected Boolean matcheip(String ip) {
        String regex_ip = "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
                "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
                "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\." +
                "(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)";

        if (ip.startsWith(PROTOCOL_HTTPS)) {
            ip = ip.replace(PROTOCOL_HTTPS, "");
        } else if (ip.startsWith(PROTOCOL_HTTP)) {
            ip = ip.replace(PROTOCOL_HTTP, "");
        }

        Pattern p = Pattern.compile(regex_ip);
        Matcher m = p.matcher(ip);
        return m.matches();
    }

    /**
     * 匹配域名
     */
    protected Boolean matcheUrl(String url) {
        // The whole string must be 3 to 255 characters with at least two dot-separated labels.
        // Each label starts with a letter or digit and is at most 63 characters. "nas.example.com"
        // matches; "mynas" does not.
        String regex_url = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$";

        if (url.startsWith(PROTOCOL_HTTPS)) {
            url = url.replace(PROTOCOL_HTTPS, "");
        } else if (url.startsWith(PROTOCOL_HTTP)) {
            url = url.replace(PROTOCOL_HTTP, "");
        }

        Pattern p = Pattern.compile(regex_url);
        Matcher m = p.matcher(url);
        return m.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; other results leave the form unchanged.
        if (resultCode == RESULT_OK) {
            if (resultCode == REQUEST_DISCOVER) {

            } else if (requestCode == REQUEST_DEVICE_HISTORY) {

            } else if (requestCode == REQUEST_LOGIN_SET) {
                // After the settings screen, a port still at a default value is switched to match
                // the HTTPS setting. For example, "80" becomes "443" when HTTPS is on. A custom
                // port is left alone.
                String port = mEdtPort.getText().toString();
                boolean https = Configurations.getLoginCheckHttps(this);
                if (DEFAULT_PORT_HTTP.equals(port) && https) {
                    mEdtPort.setText(DEFAULT_PORT_HTTPS);
                } else if (DEFAULT_PORT_HTTPS.equals(port) && !https) {
                    mEdtPort.setText(DEFAULT_PORT_HTTP);
                }
            } else if (requestCode == 2) {
                mCheckLogin.setChecked(true);
                mEdtPassword.setText(Configurations.getLoginPassword(mcontext));
                login();
            }
        }
    }

    /**
     * wanyou用户登陆
     */

    public void userLogin(String name, String password) {
        // Sign-in runs inside an Observable where each path emits one integer code and then
        // completes, and the subscriber below maps that code to navigation or a toast. The loading
        // dialog is created once and reused across attempts.
        RequestUtils.reset();
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }

        // Shown before the request and dismissed in both the result handler and the error handler.
        mCommonDialog.showLoadDialog(getString(R.string.logging_in), false);

        Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // The first request asks the server for its supported API versions. An
                        // empty reply becomes -4 (connect error), and "-1", "-2" and "-3" are
                        // passed through as codes.
                        String check_os = CommonData.getServerUrlPort() + "/wanyoucloud/index.php/?controller=deviceBaseinfo&operate=getSupportApiVerList";

                        String user_Token = HttpUtils.checkApi(check_os);

                        RenlaLiaLogUtil.getInstance().writeData("LOGIN_:" + user_Token);

                        if (TextUtils.isEmpty(user_Token)) {
                            e.onNext(-4);
                            e.onComplete();
                            return;
                        }

                        if ("-1".equals(user_Token)) {
                            e.onNext(-1);
                            e.onComplete();
                            return;
                        } else if ("-2".equals(user_Token)) {
                            e.onNext(-2);
                            e.onComplete();
                            return;
                        } else if ("-3".equals(user_Token)) {
                            e.onNext(-3);
                            e.onComplete();
                            return;
                        } else {
                            // Any other reply means the server is usable. API paths switch to the
                            // versioned prefix before signing in, so the sign-in URL uses that
                            // prefix.
                            CommonData.commonUrlPart1 = "/wanyoucloud/" + CommonData.COMMON_API_VERSION + "/index.php/";

                            String sign_url = CommonData.getServerAddress() + "?controller=user&operate=signin";
                            // An empty token gives -3 and "24" gives the password-error code. Any
                            // other value is taken as the session token.
                            user_Token = HttpUtils.getLoginToken(name, password, sign_url);

                            if (TextUtils.isEmpty(user_Token)) {
                                e.onNext(-3);
                                e.onComplete();
                                return;
                            }
                            if ("24".equals(user_Token)) {
                                e.onNext(24);
                                e.onComplete();
                                return;
                            } else {
                                //到此处代表服务器地址和账号密码都正确
                                Configurations.setUserToken(LoginActivity.this, user_Token);

                                Configurations.setLoginIp(LoginActivity.this, CommonData.URL);
                                Configurations.setLoginPort(LoginActivity.this, CommonData.PORT);

                                //保存账号密码登陆信息标志
                                Configurations.setLoginUserName(LoginActivity.this, name);
                                Configurations.setLoginPassword(LoginActivity.this, password);

                                boolean RememberLogin_isChecked = mCheckLogin.isChecked();
                                Configurations.setRememberLogin(LoginActivity.this, RememberLogin_isChecked);
                                RenlaLiaLogUtil.getInstance().writeData("name:" + name);
                                RenlaLiaLogUtil.getInstance().writeData("isChecked:" + RememberLogin_isChecked);

                                // Registers the signed-in server as the current remote server; the
                                // backup path entity below serialises this same object.
                                MySubjects.getInstance().getServerSubject().setCurrentServer(new CommonProtocolServer.Builder(getApplicationContext())
                                        .setHost(CommonData.getServerUrl())
                                        .setAlias("webdavserver")
                                        .setType(1400)
                                        .setPort(CommonData.PORT)
                                        .setUser(name)
                                        .setPS(password)
                                        .setAnonymous(false)
                                        .build());

                                // A device record is saved when either remember option is on.
                                // Reusing the id of an existing record with the same IP makes put
                                // overwrite it rather than add a duplicate. Only the first match's
                                // id is reused.
                                if (Configurations.getRememberIpAccount(LoginActivity.this) || Configurations.getRememberLogin(LoginActivity.this)) {
                                    List<DeviceBean> deviceBeans = ObjectBox.get().boxFor(DeviceBean.class).query(DeviceBean_.ip.equal(CommonData.URL)).build().find();

                                    DeviceBean deviceBean = new DeviceBean(deviceName,CommonData.URL, CommonData.PORT, name, password, Configurations.getRememberLogin(LoginActivity.this),"","","",DEFAULT_PORT_HTTP,DEFAULT_PORT_HTTPS);
                                    if (deviceBeans != null && deviceBeans.size() > 0) {
                                        deviceBean.setId(deviceBeans.get(0).getId());
                                    }
                                    ObjectBox.get().boxFor(DeviceBean.class).put(deviceBean);
                                }

                                CommonData.userConfigsData = HttpUtils.getUserConfigs();

                                // A null user configuration is reported as a failed login (-3).
                                if (CommonData.userConfigsData == null) {
                                    e.onNext(-3);
                                    e.onComplete();
                                    return;
                                }

                                CommonData.recycleDir = new SmartPath(CommonData.userConfigsData.getRecycleSpacePath(), CommonData.userConfigsData.getRecycleSpacePath(), true);

                                Configurations.setBackupPathEntity(new BackupPathEntity(
                                        MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                                        MySubjects.getInstance().getServerSubject().getCurrentRemoteServer().saveToString(),
                                        "",
                                        "",
                                        "",
                                        "",
                                        CommonData.userConfigsData.getPrivateSpacePath(),
                                        CommonData.userConfigsData.getPrivateSpaceRealPath()), LoginActivity.this);

                                // Only this path emits 1, the success code.
                                e.onNext(1);
                                e.onComplete();
                                return;
                            }

                        }

                    }
                }).compose(RxHelper.observableIO2Main(this))
                .subscribe(data -> {
                    if (mCommonDialog != null) {
                        mCommonDialog.dismissLoadingDialog();
                    }

                    // Success opens the main screen, and finishAffinity closes this activity and
                    // those below it in the task, so back does not return to login. Any code
                    // without a branch only dismisses the dialog.
                    if (data == 1) {
                        startActivity(new Intent(this, ActivityMain.class));
                        overridePendingTransition(R.anim.fade_in_lenovo, R.anim.fade_out_lenovo);
                        finishAffinity();
                    } else if (data == -1) {
                        ToastTool.errorShow(getString(R.string.wanyoucloud_service_need_upgraded), LoginActivity.this);
                    } else if (data == -2) {
                        ToastTool.errorShow(getString(R.string.wanyoucloud_client_need_upgraded), LoginActivity.this);
                    } else if (data == 24) {
                        ToastTool.errorShow(getString(R.string.user_password_error), LoginActivity.this);
                    } else if (data == -3) {
                        ToastTool.errorShow(getString(R.string.login_failed), LoginActivity.this);
                    } else if (data == -4) {
                        ToastTool.errorShow(getString(R.string.connect_error), LoginActivity.this);
                    }

                }, throwable -> {
                    // Any exception thrown inside the emitter body arrives here and is shown as a
                    // generic login failure.
                    if (mCommonDialog != null) {
                        mCommonDialog.dismissLoadingDialog();
                    }
                    ToastTool.errorShow(getString(R.string.login_failed), LoginActivity.this);
                });

    }


    private void gestureLogin() {
        Intent intent1 = new Intent(mcontext, GestureVerifyActivity.class);
        // The result returns to onActivityResult under request code 2.
        startActivityForResult(intent1, 2);
    }


    /**
     * Does nothing when the biometric prompt is not enabled, leaving the form filled from settings
     * for a manual login.
     */
    private void fingerLogin() {
        //指纹登录
        BiometricPromptManager mBiometricManager = BiometricPromptManager.from(this);
        ACache.get(this);
        if (mBiometricManager.isBiometricPromptEnable()) {
            mBiometricManager.authenticate(true, new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onUsePassword() {

                }

                // Both success overloads, one for the fingerprint result type and one for the
                // biometric prompt result type, do the same thing. Each ticks remember, fills the
                // saved password and calls login(); exceptions are printed and swallowed.
                @Override
                public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                    try {
                        mCheckLogin.setChecked(true);
                        mEdtPassword.setText(Configurations.getLoginPassword(mcontext));
                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSucceeded(BiometricPrompt.AuthenticationResult result) {
                    try {
                        mCheckLogin.setChecked(true);
                        mEdtPassword.setText(Configurations.getLoginPassword(mcontext));
                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failure, error and cancel all clear the password and untick remember, so the
                // password must be typed.
                @Override
                public void onFailed() {
                    mEdtPassword.setText("");
                    mCheckLogin.setChecked(false);
                }

                @Override
                public void onError(int errorCode, String error) {
                    mEdtPassword.setText("");
                    mCheckLogin.setChecked(false);
                }

                @Override
                public void onCancel() {
                    mEdtPassword.setText("");
                    mCheckLogin.setChecked(false);
                }
            });

        }
    }

}
