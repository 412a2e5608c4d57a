/*
 * Resets a password by phone number in two steps. Tapping send checks the number and calls
 * SdkHelper.showLoginSms with tencentView and webView. The page in webView then calls
 * JsBridge.getData with a JSON payload holding ticket and randstr, and that triggers
 * AccountManager.sendSmsCode in "reset" mode for the typed number. Submit checks the number, the
 * agreement flag and the new password, then posts them with the code and channel id.
 * ResetPwdCallback, wrapped in a ResultForwardCallback, receives the result. The agreed flag,
 * toggled by the agree layout, is state shared between the toggle and submit.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.SdkBaseActivity;
import app.sdk.ui.ForgetPwdWebViewClient;
import app.sdk.ui.ForgetPwdAgreementSpan;
import app.sdk.ui.ForgetPwdPrivacySpan;
import app.sdk.ui.ForgetPwdSmsCallback;
import app.sdk.ui.ResetPwdCallback;
import app.sdk.SdkHelper;
import app.account.AccountManager;
import app.account.HttpRequest;
import app.account.ResultForwardCallback;
import app.ui.dialog.SdkUtil;
import app.ui.dialog.SmsCountdownTimer;
import sdk.state.SdkState;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class SLForgetPwdActivity extends SdkBaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public EditText mobileInput;
    public EditText codeInput;
    public Button sendCodeButton;
    public EditText newPwdInput;
    public Button submitButton;
    public ImageView agreeImage;
    public RelativeLayout agreeLayout;
    public TextView policyText;
    public RelativeLayout tencentView;
    public WebView webView;
    public WebSettings webSettings;
    /**
     * Starts false and is set false again in onCreate; the agree layout flips it and submit
     * refuses while it is false.
     */
    public boolean agreed = false;
    /**
     * ticket and randStr are overwritten on each successful getData and passed straight to
     * sendSmsCode.
     */
    public String ticket;
    public String randStr;
    public SmsCountdownTimer smsCountdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        webView = findViewById(R.id.forget_web_view);
        tencentView = findViewById(R.id.forget_tencent_view);
        backButton = findViewById(R.id.forget_pwd_return);
        mobileInput = findViewById(R.id.forget_pwd_mobile_text);
        codeInput = findViewById(R.id.forget_pwd_code_text);
        sendCodeButton = findViewById(R.id.forget_pwd_send);
        newPwdInput = findViewById(R.id.forget_pwd_pwd_new);
        submitButton = findViewById(R.id.forget_pwd_submit);
        agreeImage = findViewById(R.id.forget_pwd_agree_image);
        agreeLayout = findViewById(R.id.forget_pwd_agree_layout);
        policyText = findViewById(R.id.forget_pwd_policy);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(policyText.getText().toString());
        ForgetPwdAgreementSpan agreementSpan = new ForgetPwdAgreementSpan(SLForgetPwdActivity.this);
        ForgetPwdPrivacySpan privacySpan = new ForgetPwdPrivacySpan(SLForgetPwdActivity.this);
        //设置部分文本点击事件
        builder.setSpan(agreementSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans cover characters 10 to 13 and 17 to 20, since the end index is exclusive. If
        // the layout text is shorter than 21 characters, setSpan throws IndexOutOfBoundsException.
        builder.setSpan(privacySpan, 17, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.setText(builder);
        // A transparent highlight keeps a tapped link from flashing a background color.
        policyText.setHighlightColor(ContextCompat.getColor(SLGameSDK.context,R.color.mg_colorTransparent));
        //开始响应点击事件
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(builder);

        sendCodeButton.setOnClickListener(SLForgetPwdActivity.this);
        submitButton.setOnClickListener(SLForgetPwdActivity.this);
        agreeLayout.setOnClickListener(SLForgetPwdActivity.this);
        backButton.setOnClickListener(SLForgetPwdActivity.this);
        // Tapping the overlay itself closes it; see the forget_tencent_view branch in onClick.
        tencentView.setOnClickListener(SLForgetPwdActivity.this);

        //WebSettings常用设置
        webSettings = webView.getSettings();
        //使用宽视口加载页面
        webSettings.setUseWideViewPort(true);
        //设置WebView是否使用预览模式加载界面
        webSettings.setLoadWithOverviewMode(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置WebViewClient
        webView.setWebViewClient(new ForgetPwdWebViewClient(SLForgetPwdActivity.this));
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Pages loaded after this can call the @JavascriptInterface methods of JsBridge through
        // the jsBridge object; no other methods are exposed.
        webView.addJavascriptInterface(new JsBridge(), "jsBridge");

        agreed = false;
    }

    /**
     * 验证码回调
     */
    public class JsBridge {


        /**
         * WebView calls interface methods on its own background thread, not the UI thread, so the
         * view change below is posted to the main looper.
         */
        @JavascriptInterface
        public void getData(final String msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tencentView.setVisibility(View.GONE);
                }
            });
            // A null or empty msg only shows a toast. For a payload {"ticket":"t","randstr":"r"},
            // it calls sendSmsCode("reset", mobile, "t", "r", callback), with mobile read from the
            // input at this moment. A payload missing either key makes getString throw
            // JSONException, which is logged and shown as a toast.
            if (SdkUtil.nullToEmpty(msg).length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    ticket = jsonObject.getString("ticket");
                    randStr = jsonObject.getString("randstr");
                    AccountManager.instance.sendSmsCode("reset", mobileInput.getText().toString(),
                            ticket, randStr, new ForgetPwdSmsCallback(SLForgetPwdActivity.this));
                } catch (Exception e) {
                    SdkUtil.logDebug("腾讯验证码数据返回异常：" + e.toString());
                    SdkHelper.showToast("验证码数据异常");
                }
            } else {
                SdkHelper.showToast("验证码数据异常");
            }
        }

        /**
         * Hides the overlay without sending any SMS request.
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

    @Override
    public void onClick(View v) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        // The first failing check shows its toast and stops. Only the length is checked, so
        // "1380013800" with 10 digits is rejected, while any 11 characters pass on to the
        // verification step.
        if (v.getId() == R.id.forget_pwd_send) {
            //获取验证码
            SdkHelper.hideKeyboard(mobileInput);
            String mobile = mobileInput.getText().toString();
            if ("".equals(mobile) || mobile == null) {
                SdkHelper.showToast("手机号不能为空");
            } else if (mobile.length() != 11) {
                SdkHelper.showToast("请输入11位手机号");
            } else {
                SdkHelper.showLoginSms(tencentView, webView);
            }
        } else if (v.getId() == R.id.forget_pwd_agree_layout) {
            // Flips agreed and swaps the checkbox image to match, so the image always shows the
            // current flag.
            if (agreed) {
                agreed = false;
                agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.common_off,null));
            } else {
                agreed = true;
                agreeImage.setImageDrawable(getResources().getDrawable(R.drawable.common_on,null));
            }
        } else if (v.getId() == R.id.forget_pwd_submit) {
            //提交
            SdkHelper.hideKeyboard(mobileInput);
            String mobile = mobileInput.getText().toString();
            String code = codeInput.getText().toString();
            String pwd = newPwdInput.getText().toString();
            // Checks run in order: empty number, 11-character length, agreement, empty password.
            // Only the first failure's toast appears.
            if ("".equals(mobile) || mobile == null) {
                SdkHelper.showToast("手机号不能为空");
            } else if (mobile.length() != 11) {
                SdkHelper.showToast("请输入11位手机号");
            } else if (!agreed) {
                SdkHelper.showToast("请勾选用户协议");
            } else if ("".equals(pwd)) {
                SdkHelper.showToast("密码不能为空");
            } else {
                AccountManager accountManager = AccountManager.instance;
                ResetPwdCallback resetPwdCallback = new ResetPwdCallback(SLForgetPwdActivity.this);
                HttpRequest httpRequest = HttpRequest.instance;
                // The request's outcome goes to forwardCallback, built from the account manager
                // and the ResetPwdCallback bound to this activity.
                ResultForwardCallback forwardCallback = new ResultForwardCallback(accountManager, resetPwdCallback);
                HashMap<String, Object> params = new HashMap<>();
                // channelid is sent as stored in SdkState, while the three typed values are
                // null-mapped to empty strings.
                params.put("channelid", SdkState.instance.channelId);
                params.put("phonenumber", SdkUtil.nullToEmpty(mobile));
                params.put("code", SdkUtil.nullToEmpty(code));
                params.put("password", SdkUtil.nullToEmpty(pwd));
                httpRequest.postRequest(params, "https://appsdk.example/apiv3/user/telChgPwd", forwardCallback);
            }
        } else if (v.getId() == R.id.forget_pwd_return) {
            finish();
        } else if (v.getId() == R.id.forget_tencent_view) {
            webView.loadUrl(null);
            // Hides the verification overlay after the web view is told to load again.
            tencentView.setVisibility(View.GONE);
        }
    }
}
