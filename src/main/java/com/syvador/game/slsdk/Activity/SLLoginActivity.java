/*
 * A login screen with three modes: one-tap quick registration, username and password, and phone
 * number with SMS code. onCreate binds the views, sets up a clickable policy line and a
 * JavaScript-enabled WebView for the captcha, and may show a one-time phone-state permission
 * prompt. It also loads saved accounts and picks the starting mode. Every click goes through
 * onClick: tab clicks change loginMode and redraw through updateModeViews, and the login button
 * posts to the endpoint for the current mode once the agreement box is ticked. For SMS, the
 * captcha page calls back into JsBridge.getData, which requests the code with the returned ticket
 * and randstr.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.SdkBaseActivity;
import app.sdk.ui.ReadPhoneStatePermissionTask;
import app.sdk.ui.LoginWebViewClient;
import app.sdk.ui.QuickAccountFillCallback;
import app.sdk.ui.LoginAgreementSpan;
import app.sdk.ui.LoginPrivacySpan;
import app.sdk.ui.StoragePermissionLoginCallback;
import app.sdk.ui.RegisterSmsLoginCallback;
import app.sdk.ui.LoginSmsCallback;
import app.account.list.HistoryAccountAdapter;
import app.account.AccountManager;
import app.account.SplitAccountCallback;
import app.account.DataPassCallback;
import app.account.ConditionalCallback;
import app.account.HttpRequest;
import app.account.LoginResultCallback;
import sdk.state.SdkState;
import app.ui.dialog.CancelClickListener;
import app.ui.dialog.DismissThenRunListener;
import app.ui.dialog.MgDialog;
import app.ui.dialog.SmsCountdownTimer;
import app.ui.dialog.SdkUtil;
import app.sdk.SdkHelper;
import app.device.DeviceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity that handles every click itself; loginMode, agreed and moreExpanded are the state
 * that onClick, updateModeViews and collapseMoreAccounts read and change, all on the UI thread
 * apart from the JsBridge callbacks.
 */
public class SLLoginActivity extends SdkBaseActivity implements View.OnClickListener {
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Overlay around the captcha WebView. Tapping it loads a null URL and hides it, and JsBridge
     * hides it from the main thread once the page reports a result or asks to close.
     */
    public RelativeLayout tencentView;


    public  RelativeLayout quickLayout;
    public ImageView quickChoice;
    public ImageView quickIcon;
    public TextView quickText;

    public  RelativeLayout pwdLayout;
    public ImageView pwdChoice;
    public ImageView pwdIcon;
    public TextView pwdText;

    public  RelativeLayout mobileLayout;
    public ImageView mobileChoice;
    public ImageView mobileIcon;
    public TextView mobileText;

    public ImageView contactImage;
    public Button loginButton;
    public RelativeLayout agreeLayout;
    public ImageView agreeImage;
    public TextView policyText;

    /**
     * Gate for the login button and the WeChat button; onCreate sets it back to false, so the box
     * starts unticked each time the screen is created.
     */
    public boolean agreed = false;

    public RelativeLayout quickView, pwdView, mobileView;

    //快速登录
    public TextView quickAccountText;
    public TextView quickPwdText;

    //密码登录
    public EditText pwdAccountText, pwdPwdText;
    public TextView pwdForget;
    public ImageView pwdVisiableIcon;
    public RelativeLayout pwdVisiableLayout;
    public RelativeLayout pwdMoreLayout;
    public ImageView pwdMoreImage;

    //手机登录
    public EditText mobileAccountText, mobilePwdText;
    public Button mobileSendButton;

    public RelativeLayout moreAccountLayout;
    public RecyclerView accountList;
    /**
     * Saved accounts from SdkState, shared with accountAdapter. A non-empty list makes the
     * password tab the default, its first entry prefills the password fields, and deleteAccount
     * replaces it.
     */
    public List<JSONObject> accountData;
    public HistoryAccountAdapter accountAdapter;

    public SmsCountdownTimer smsCountdownTimer;

    //更多用户名
    public boolean moreExpanded = false;
    public static final int DEFAULT_CODE = 0x000;

    /**
     * Mode values compared against loginMode; only the three tab clicks in onClick assign them to
     * loginMode.
     */
    public int MODE_QUICK = 1000;
    public int MODE_PWD = 2000;
    public int MODE_MOBILE = 3000;

    /**
     * Current mode. updateModeViews highlights one tab and shows one panel for it, and the login
     * button branches on it.
     */
    public int loginMode;


    public Button wxButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //验证码
        webView = findViewById(R.id.login_web_view);
        tencentView = findViewById(R.id.login_tencent_view);



        quickLayout = findViewById(R.id.login_quick_layout);
        quickChoice = findViewById(R.id.login_quick_choice);
        quickIcon = findViewById(R.id.login_quick_icon);
        quickText = findViewById(R.id.login_quick_text);

        pwdLayout = findViewById(R.id.login_pwd_layout);
        pwdChoice = findViewById(R.id.login_pwd_choice);
        pwdIcon = findViewById(R.id.login_pwd_icon);
        pwdText = findViewById(R.id.login_pwd_text);

        mobileLayout = findViewById(R.id.login_mobile_layout);
        mobileChoice = findViewById(R.id.login_mobile_choice);
        mobileIcon = findViewById(R.id.login_mobile_icon);
        mobileText = findViewById(R.id.login_mobile_text);

        //底部
        contactImage = findViewById(R.id.login_contact_image);
        loginButton = findViewById(R.id.login_btn);
        agreeImage = findViewById(R.id.login_agree_image);
        agreeLayout = findViewById(R.id.login_agree_layout);
        policyText = findViewById(R.id.login_policy_text);

        //快速登录
        quickView = findViewById(R.id.login_quick_view);
        quickAccountText = findViewById(R.id.login_quick_account_text);
        quickPwdText = findViewById(R.id.login_quick_pwd_text);

        //密码登录
        pwdView = findViewById(R.id.login_pwd_view);
        pwdAccountText = findViewById(R.id.login_pwd_account_text);
        pwdPwdText = findViewById(R.id.login_pwd_pwd_text);
        pwdForget = findViewById(R.id.login_pwd_forget);
        pwdVisiableLayout = findViewById(R.id.login_pwd_visiable_layout);
        pwdVisiableIcon = findViewById(R.id.login_pwd_visiable);
        pwdMoreLayout = findViewById(R.id.login_pwd_more);
        pwdMoreImage = findViewById(R.id.login_pwd_more_image);

        //手机登录
        mobileView = findViewById(R.id.login_mobile_view);
        mobileAccountText = findViewById(R.id.login_mobile_account_text);
        mobilePwdText = findViewById(R.id.login_mobile_pwd_text);
        mobileSendButton = findViewById(R.id.login_mobile_send);

        wxButton = findViewById(R.id.sl_wx_btn);

        moreAccountLayout = findViewById(R.id.login_more_account_layout);
        accountList = findViewById(R.id.login_account_list);
        // The saved-account list scrolls vertically, one row per entry of accountData.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        accountList.setLayoutManager(layoutManager);

        // The more-accounts list and the password and SMS panels start hidden; updateModeViews
        // then shows only the panel for the chosen mode.
        moreAccountLayout.setVisibility(View.GONE);
        pwdView.setVisibility(View.GONE);
        mobileView.setVisibility(View.GONE);


        agreed = false;
        agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.common_off,null));

        // Draws the quick tab as selected first so the views are consistent. The real starting
        // mode is picked after the saved accounts are read, and updateModeViews runs again there.
        loginMode = MODE_QUICK;
        updateModeViews();


        // The policy text is copied from the layout so two parts of it can become tappable spans.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(policyText.getText().toString());

        LoginAgreementSpan agreementSpan = new LoginAgreementSpan(this);
        LoginPrivacySpan privacySpan = new LoginPrivacySpan(this);

        // Offsets are character positions in the layout's policy string: characters 10 to 13 get
        // the agreement span and 17 to 20 the privacy span. If that string changes length, these
        // must move, and a string shorter than 21 characters makes setSpan throw.
        style.setSpan(agreementSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacySpan, 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyText.setText(style);
        // A transparent highlight hides the tap flash. LinkMovementMethod is what routes taps on
        // the text to the spans set above.
        policyText.setHighlightColor(ContextCompat.getColor(SLGameSDK.context, R.color.mg_colorTransparent));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(style);


        quickLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        contactImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        pwdVisiableLayout.setOnClickListener(this);
        pwdForget.setOnClickListener(this);
        mobileSendButton.setOnClickListener(this);
        pwdMoreLayout.setOnClickListener(this);
        tencentView.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        // The WeChat button shows only when a WeChat app id is configured; nullToEmpty turns a
        // missing id into length 0, which hides it.
        String wxAppId = SdkUtil.nullToEmpty(SdkState.instance.thirdWechatAppId);

        if(wxAppId.length()>0){
            wxButton.setVisibility(View.VISIBLE);
        }else
        {
            wxButton.setVisibility(View.GONE);
        }

        // The captcha page loads without cache, scaled to the view width, with JavaScript on so it
        // can run.
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webSettings.setJavaScriptEnabled(true);
        // The page's script reaches getData, errorData and dismissCodeView through the global
        // object named jsBridge.
        webView.addJavascriptInterface(new JsBridge(), "jsBridge");


        // The phone-state prompt only runs when openPermission is set, and only while the
        // FIRST_APPLY_PHONE_STATE marker is still empty.
        if (SdkState.instance.openPermission) {
            SharedPreferences preferences = SLGameSDK.context.getSharedPreferences("FIRST_APPLY_PHONE_STATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String applyState = preferences.getString("FIRST_APPLY_PHONE_STATE", "");
            if ("".equals(applyState)) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // The custom dialog explains the request before the system prompt. Done
                    // dismisses it and then runs ReadPhoneStatePermissionTask, Cancel uses
                    // CancelClickListener, and the dialog cannot be dismissed with back.
                    ReadPhoneStatePermissionTask task = new ReadPhoneStatePermissionTask(this);
                    MgDialog dialog = new MgDialog(this, R.style.MGDialog);
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.mg_permission_view, null ,false);
                    dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    dialog.setCancelable(false);
                    dialog.setContentView(layout);
                    dialog.show();
                    Button cancelButton = layout.findViewById(R.id.dialog_cancel);
                    Button doneButton = layout.findViewById(R.id.dialog_done);
                    EditText content = layout.findViewById(R.id.dialog_content);
                    // A null key listener keeps the explanation text in the EditText read-only.
                    content.setKeyListener(null);
                    cancelButton.setOnClickListener(new CancelClickListener(dialog));
                    doneButton.setOnClickListener(new DismissThenRunListener(dialog, task));
                }
                // The marker is written whether or not the permission was already granted, so the
                // dialog appears at most once while this preference exists.
                editor.putString("FIRST_APPLY_PHONE_STATE", "apply");
                editor.commit();
            }
        }

        // The history list is filled before the mode choice, which depends on whether accountData
        // has entries.
        accountData = SdkState.instance.getAccountList();
        accountAdapter = new HistoryAccountAdapter(this, accountData);
        accountList.setAdapter(accountAdapter);
        // With fast registration, a quickReg request is sent at once with only the channel id, and
        // its reply goes through SplitAccountCallback to QuickAccountFillCallback. The start tab
        // is password if saved accounts exist, otherwise quick. Without fast registration the
        // quick tab is hidden and password mode is forced.
        if(SdkState.instance.fastRegister){
            AccountManager accountManager = AccountManager.instance;
            QuickAccountFillCallback fillCallback = new QuickAccountFillCallback(this);
            HttpRequest httpRequest = HttpRequest.instance;
            SplitAccountCallback quickRegCallback = new SplitAccountCallback(accountManager, fillCallback);
            HashMap<String, Object> params = new HashMap<>();
            params.put("channelid", SdkState.instance.channelId);
            httpRequest.postRequest(params, "https://api.gamehost.example/apiv3/user/quickReg", quickRegCallback);
            quickLayout.setVisibility(View.VISIBLE);
            if(accountData != null && !accountData.isEmpty()){
                loginMode = MODE_PWD;
            }else{
                loginMode = MODE_QUICK;
            }

        }else{
            quickLayout.setVisibility(View.GONE);
            loginMode = MODE_PWD;
        }
        updateModeViews();


        // Prefills the password panel from the first saved account. A missing
        // ACCOUNT_LIST_USERNAME or ACCOUNT_LIST_PASSWORD key makes getString throw, and that is
        // only logged.
        if(accountData != null && !accountData.isEmpty()){
            try {
                JSONObject info = accountData.get(0);
                pwdAccountText.setText(SdkUtil.nullToEmpty(info.getString("ACCOUNT_LIST_USERNAME")));
                pwdPwdText.setText(SdkUtil.nullToEmpty(info.getString("ACCOUNT_LIST_PASSWORD")));
            } catch (Exception e) {
                SdkUtil.logDebug("显示历史账号信息错误："+e.toString());
            }
        }
    }

    /**
     * Turns all three tabs off, then highlights the one matching loginMode, sets the button label
     * and shows its panel. Quick and mobile label the button as register-and-login, while password
     * mode labels it login.
     */
    public final void updateModeViews(){
        quickChoice.setBackground(null);
        pwdChoice.setBackground(null);
        mobileChoice.setBackground(null);

        quickIcon.setImageDrawable(getResources().getDrawable(R.drawable.register_off,null));
        pwdIcon.setImageDrawable(getResources().getDrawable(R.drawable.sign_off,null));
        mobileIcon.setImageDrawable(getResources().getDrawable(R.drawable.phone_off,null));

        quickText.setTextColor(getResources().getColor(R.color.mg_main_color));
        pwdText.setTextColor(getResources().getColor(R.color.mg_main_color));
        mobileText.setTextColor(getResources().getColor(R.color.mg_main_color));

        quickView.setVisibility(View.GONE);
        pwdView.setVisibility(View.GONE);
        mobileView.setVisibility(View.GONE);

        // Each branch sets the tab background, the icon's on state, white text, the button label
        // and the visible panel.
        if(loginMode == MODE_QUICK){

            quickChoice.setBackground(getResources().getDrawable(R.drawable.common_choose,null));
            quickIcon.setImageDrawable(getResources().getDrawable(R.drawable.register_on,null));
            quickText.setTextColor(Color.parseColor("#ffffff"));

            loginButton.setText("注册登录");

            quickView.setVisibility(View.VISIBLE);


        }else if(loginMode == MODE_PWD){
            pwdChoice.setBackground(getResources().getDrawable(R.drawable.common_choose,null));
            pwdIcon.setImageDrawable(getResources().getDrawable(R.drawable.sign_on,null));
            pwdText.setTextColor(Color.parseColor("#ffffff"));

            loginButton.setText("登录");

            pwdView.setVisibility(View.VISIBLE);
            // Password mode returns here, so collapseMoreAccounts is skipped and the more-accounts
            // list keeps whatever open or closed state it had.
            return;


        }else if(loginMode == MODE_MOBILE){
            mobileChoice.setBackground(getResources().getDrawable(R.drawable.common_choose,null));
            mobileIcon.setImageDrawable(getResources().getDrawable(R.drawable.phone_on,null));
            mobileText.setTextColor(Color.parseColor("#ffffff"));

            loginButton.setText("注册登录");

            mobileView.setVisibility(View.VISIBLE);


        }else{
            // With any other loginMode value, all three panels stay hidden and no tab is
            // highlighted.
            return;
        }

        // Reached only from quick and mobile mode, leaving their panels with the saved-account
        // list closed.
        collapseMoreAccounts();
    }

    //恢复密码视图默认
    public final void collapseMoreAccounts(){
        // Puts the toggle back in sync: the flag is false, the arrow points down and the list is
        // gone, matching the closed branch in onClick.
        moreExpanded = false;
        pwdMoreImage.setImageDrawable(getResources().getDrawable(R.drawable.common_down,null));
        moreAccountLayout.setVisibility(View.GONE);
    }

    /**
     * Captcha result from the most recent JsBridge.getData call, kept in fields and read back when
     * the SMS code is requested.
     */
    public String randStr;
    public String ticket;
    /**
     * Dispatches on the view id. Only the three tab branches fall through to the mode change at
     * the end; every other branch does its work and returns.
     */
    @Override
    public void onClick(View v) {
        // A click that SdkUtil.isRapidClick reports as rapid is dropped before any branch runs.
        if(SdkUtil.isRapidClick()) return;

        // Assigned only in the tab branches, which is why the code after the if-chain is reached
        // only from them.
        int nextMode;
        if(v.getId() == R.id.login_quick_layout){
            nextMode =  MODE_QUICK ;
        }else if(v.getId() == R.id.login_pwd_layout){
            nextMode =  MODE_PWD ;
        }else if(v.getId() == R.id.login_mobile_layout){
            nextMode =  MODE_MOBILE ;
        }else if(v.getId() == R.id.login_contact_image){
            SdkUtil.openPersonalCenter(4);
            return;
        }else if(v.getId() == R.id.login_pwd_forget){
            Intent intent = new Intent(SLGameSDK.context,SLForgetPwdActivity.class);
            SLGameSDK.context.startActivity(intent);
            return;
        }else if(v.getId() == R.id.login_btn){

            // Every login mode is refused until the agreement box is ticked.
            if(!agreed){
                SdkHelper.showToast("请您阅读勾选用户协议");
                return;
            }

            // Quick mode sends the username and password shown in the quick panel to the register
            // endpoint. The reply goes through DataPassCallback to StoragePermissionLoginCallback,
            // which keeps both strings.
            if(loginMode == MODE_QUICK){
                String username= quickAccountText.getText().toString();
                String password = quickPwdText.getText().toString();

                AccountManager accountManager = AccountManager.instance;
                StoragePermissionLoginCallback registerCallback = new StoragePermissionLoginCallback(this, username, password);
                HttpRequest httpRequest = HttpRequest.instance;
                DataPassCallback responseCallback = new DataPassCallback(accountManager, registerCallback);
                HashMap<String, Object> params = new HashMap<>();
                params.put("channelid", SdkState.instance.channelId);
                params.put("username", SdkUtil.nullToEmpty(username));
                params.put("password", SdkUtil.nullToEmpty(password));
                httpRequest.postRequest(params, "https://api.gamehost.example/apiv3/user/Reg", responseCallback);
            }else if(loginMode == MODE_PWD){
                // Password mode checks for an empty account first, then an empty password, and
                // shows a toast for the first one missing before calling loginWithPassword with
                // isFast false.
                String username = pwdAccountText.getText().toString();
                String password = pwdPwdText.getText().toString();
                SdkHelper.hideKeyboard(pwdAccountText);
                if(username.length() == 0){
                    SdkHelper.showToast("请输入账号");
                }else if(password.length() == 0){
                    SdkHelper.showToast("请输入密码");
                }else{
                    loginWithPassword(false,username,password);
                }
            }else if(loginMode == MODE_MOBILE){
                String mobile = mobileAccountText.getText().toString();
                String sms = mobilePwdText.getText().toString();
                SdkHelper.hideKeyboard(pwdAccountText);
                // The phone number must be exactly 11 characters, so 10 digits gets the length
                // toast, and the SMS code must be non-empty. They are then posted to smsAutoToken
                // with RegisterSmsLoginCallback behind LoginResultCallback.
                if("".equals(mobile) || mobile == null){
                    SdkHelper.showToast("手机号不能为空");
                }else if(mobile.length() !=11){
                    SdkHelper.showToast("请输入11位手机号");
                }else if("".equals(sms) || sms == null){
                    SdkHelper.showToast("验证码不能为空");
                }else{
                    AccountManager accountManager = AccountManager.instance;
                    RegisterSmsLoginCallback smsLoginCallback = new RegisterSmsLoginCallback(this);
                    HttpRequest httpRequest = HttpRequest.instance;
                    LoginResultCallback responseCallback = new LoginResultCallback(accountManager, smsLoginCallback);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("channelid", SdkState.instance.channelId);
                    params.put("phonenumber", SdkUtil.nullToEmpty(mobile));
                    params.put("code", SdkUtil.nullToEmpty(sms));
                    httpRequest.postRequest(params, "https://api.gamehost.example/apiv3/login/smsAutoToken", responseCallback);
                }
            }
            return;
        }else if (v.getId() == R.id.login_mobile_send){

            SdkHelper.hideKeyboard(mobileAccountText);

            String mobile = mobileAccountText.getText().toString();

            // Sending a code applies the same empty and 11-character checks as SMS login, then
            // opens the captcha through showLoginSms. The code itself is only requested later,
            // from JsBridge.getData.
            if("".equals(mobile) || mobile == null){
                SdkHelper.showToast("手机号不能为空");
            }else if(mobile.length() !=11){
                SdkHelper.showToast("请输入11位手机号");
            }else{

                SdkHelper.showLoginSms(tencentView,webView);

            }

            return;
        }else if (v.getId() == R.id.login_agree_layout){
            // Flips agreed and swaps the tick icon so the image always matches the flag.
            if(agreed){
                agreed = false;
                agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.common_off,null));
            }else{
                agreed = true;
                agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.common_on,null));
            }
            return;
        }else if (v.getId() == R.id.login_pwd_visiable_layout){
            // The view's selected state records whether the password is visible. Input type 129 is
            // TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD, which masks the text, and 145 is
            // the same class with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which shows it.
            if(v.isSelected()){
                v.setSelected(false);
                pwdVisiableIcon.setImageDrawable(getResources().getDrawable(R.drawable.view_off,null));
                pwdPwdText.setInputType(129);
            }else{
                v.setSelected(true);
                pwdVisiableIcon.setImageDrawable(getResources().getDrawable(R.drawable.view_on,null));
                pwdPwdText.setInputType(145);
            }
            return;
        }else if(v.getId() == R.id.login_pwd_more){
            // Opens or closes the saved-account list and flips the arrow. The closed branch
            // matches collapseMoreAccounts.
            if(!moreExpanded){
                moreExpanded = true;
                pwdMoreImage.setImageDrawable(getResources().getDrawable(R.drawable.common_up,null));
                moreAccountLayout.setVisibility(View.VISIBLE);
            }else{
                moreExpanded = false;
                pwdMoreImage.setImageDrawable(getResources().getDrawable(R.drawable.common_down,null));
                moreAccountLayout.setVisibility(View.GONE);
            }
            return;
        }else if(v.getId() == R.id.login_tencent_view){
            // Tapping the overlay loads a null URL into the captcha page and hides the overlay.
            webView.loadUrl(null);
            tencentView.setVisibility(View.GONE);
            return;
        }else if( v.getId() == R.id.sl_wx_btn ){
            // Without agreement a toast is shown; in either case this method does nothing more for
            // the WeChat button.
            if (!agreed){
                SdkHelper.showToast("请您阅读勾选用户协议");
            }
            return;
        }else{
            return;
        }

        // Reached only from the three tab branches; the new mode is stored before redrawing,
        // because updateModeViews reads loginMode.
        loginMode = nextMode;
        updateModeViews();
    }

    /**
     * Checks both values, stores the username, then posts them to the password-token endpoint.
     * isFast is passed to ConditionalCallback: false for a typed password login, true for the
     * login that follows quick registration in onRequestPermissionsResult.
     */
    public final void loginWithPassword(final boolean isFast, String username, String password) {



        // Empty checks are repeated here because onRequestPermissionsResult calls this method
        // directly with the quick panel's text.
        if(("".equals(username) || username ==null)){
            SdkHelper.showToast("账号不能为空");
            return;
        }else if(("".equals(password) || password ==null)){
            SdkHelper.showToast("密码不能为空");
            return;
        }else{

            // The username is saved with an empty second argument before the request is sent, so
            // this happens even when the login later fails.
            SdkState.instance.saveAccount(username,"");

            AccountManager accountManager = AccountManager.instance;
            SLResponseCallback loginCallback = new SLResponseCallback()
            {
                @Override
                public void success(JSONObject result)
                {
                    SdkUtil.logDebug("loginWithUsername 登录成功："+result.toString());
                    // On success the screen is closed first, then the child-account selection is
                    // started.
                    SLLoginActivity.this.finish();

                    AccountManager.instance.selectChildAccount();
                }

                @Override
                public void failure(JSONObject result)
                {
                    SdkUtil.logDebug("loginWithUsername 登录失败："+result.toString());
                    try {
                        // A failure shows the server's message; if the reply has no message field,
                        // the JSONException is swallowed and no toast appears.
                        SdkHelper.showToast(SdkUtil.nullToEmpty(result.getString("message")));
                    } catch (JSONException e) {
                    }
                }
            };
            HttpRequest httpRequest = HttpRequest.instance;
            // ConditionalCallback receives the account manager, isFast and the callback above, and
            // stands between the raw HTTP reply and success or failure.
            ConditionalCallback responseCallback = new ConditionalCallback(accountManager, isFast, loginCallback);
            HashMap<String, Object> params = new HashMap<>();
            params.put("channelid", SdkState.instance.channelId);
            params.put("username", SdkUtil.nullToEmpty(username));
            params.put("password", SdkUtil.nullToEmpty(password));
            httpRequest.postRequest(params, "https://api.gamehost.example/apiv3/app/login/pwdtoken", responseCallback);
        }
    }




    /**
     * Dispatches on the request code alone: 1000 takes a screenshot and then logs in with the
     * quick panel's credentials as a fast login, and 2000 reads the IMEI. grantResults is not
     * consulted, so the same step follows a grant or a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            SdkHelper.captureScreenshot(this);
            loginWithPassword(true, quickAccountText.getText().toString(), quickPwdText.getText().toString());
        } else if (requestCode == 2000) {
            DeviceUtils.getImei();
        }
    }


    /**
     * Removes the first saved entry whose ACCOUNT_LIST_USERNAME equals the given name from the
     * JSON array in ACCOUNT_LIST_DATA, then reloads the list and rebinds a new adapter.
     */
    public void deleteAccount(String username)
    {
        try {
            if (SdkUtil.nullToEmpty(username).length() > 0) {
                Activity context = SLGameSDK.context;
                int index = 0;
                SharedPreferences preferences = context.getSharedPreferences("ACCOUNT_LIST_DATA", Context.MODE_PRIVATE);
                // Missing data defaults to an empty array, so the loop is skipped and "[]" is
                // written back.
                String data = preferences.getString("ACCOUNT_LIST_DATA", "[]");
                JSONArray array = new JSONArray(data);
                if (array.length() > 0) {
                    for (; index < array.length(); index++) {
                        JSONObject account = (JSONObject) array.get(index);
                        if (SdkUtil.nullToEmpty(username).equals(account.getString("ACCOUNT_LIST_USERNAME"))) {
                            // Only the first match is removed; the break also stops the loop from
                            // reading past the shifted array.
                            array.remove(index);
                            break;
                        }
                    }
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ACCOUNT_LIST_DATA", array.toString());
                editor.commit();
            }
        } catch (Exception e) {
            SdkUtil.logDebug("删除账号密码失败：" + e.toString());
        }

        // Runs even when the name is empty or an exception was logged, so the list is always
        // reloaded from SdkState.
        accountData = SdkState.instance.getAccountList();
        accountAdapter = new HistoryAccountAdapter(this, accountData);
        accountList.setAdapter(accountAdapter);
    }

    /**
     * Methods the captcha page calls from JavaScript. They run off the main thread, so every view
     * change is posted to the main looper.
     */
    public class JsBridge {
        @JavascriptInterface
        public void getData(String params) {

            // Hides the captcha overlay for every call, whether or not the data is usable.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tencentView.setVisibility(View.GONE);
                }
            });

            // Empty or null data only shows the data-error toast. Otherwise ticket and randstr are
            // parsed, and a missing key throws and is caught below.
            if(SdkUtil.nullToEmpty(params).length()>0){
                try {
                    JSONObject json = new JSONObject(params);
                    // Stored on the activity before use, then passed with the current phone number
                    // and the smslogin2 type to sendSmsCode, whose result goes to
                    // LoginSmsCallback.
                    ticket = json.getString("ticket");
                    randStr = json.getString("randstr");
                    String mobile = mobileAccountText.getText().toString();
                    SdkUtil.logDebug("验证码：ticket:" + ticket + ",randstr:"+randStr);
                    AccountManager.instance.sendSmsCode("smslogin2", mobile,SLLoginActivity.this.ticket, SLLoginActivity.this.randStr, new LoginSmsCallback(SLLoginActivity.this));
                } catch (Exception e) {
                    SdkUtil.logDebug("腾讯验证码数据返回异常："+e.toString());
                    SdkHelper.showToast("验证码数据异常");
                }


            }else {
                SdkHelper.showToast("验证码数据异常");
            }
        }
        /**
         * Only logs what the page reported; nothing in the UI changes.
         */
        @JavascriptInterface
        public void errorData(Object param) {
            SdkUtil.logDebug("获取验证码参数异常："+param.toString());
        }
        /**
         * Lets the page close the captcha; the hide runs on the main thread.
         */
        @JavascriptInterface
        public void dismissCodeView() {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tencentView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Only the base class teardown runs here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
