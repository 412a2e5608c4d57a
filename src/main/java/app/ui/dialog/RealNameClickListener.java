/*
 * Submits the real-name verification form. A click disables the button, checks that both fields
 * are non-blank, then posts the name, ID number, user id, channel id and access token through
 * HttpRequest, with the response routed via UsernameLoginCallback to a local callback. That
 * callback re-enables the button, closes the dialog and calls onVerified on success. On failure it
 * shows a toast and re-enables the button three seconds later.
 */
package app.ui.dialog;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.account.AccountManager;
import app.account.HttpRequest;
import app.account.UsernameLoginCallback;
import app.sdk.SdkHelper;
import app.util.callback.DialogCallback;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import sdk.state.SdkState;

import java.util.HashMap;

import org.json.JSONObject;

public class RealNameClickListener implements View.OnClickListener {
    
    public final EditText nameInput;
    public final EditText idInput;
    public final MgDialog dialog;
    public final DialogCallback onVerified;
    
    public RealNameClickListener(EditText nameInput, EditText idInput, MgDialog dialog, DialogCallback onVerified) {
        this.nameInput = nameInput;
        this.idInput = idInput;
        this.dialog = dialog;
        this.onVerified = onVerified;
    }
    
    @Override
    public void onClick(final View view) {
        if (SdkUtil.isRapidClick()) {
            return;
        }
        // Disabling the button first stops a second submission from starting while one is in
        // flight, so every exit path below has to re-enable it.
        view.setEnabled(false);
        SdkUtil.logDebug("点击实名确定。。。。");
        if (nameInput.getText().toString().trim().length() == 0) {
            SdkHelper.showToast("请输入真实姓名");
            // 重新设置按钮状态为可点击
            view.setEnabled(true);
            return;
        }
        if (idInput.getText().toString().trim().length() == 0) {
            SdkHelper.showToast("请输入身份证号码");
            // 重新设置按钮状态为可点击
            view.setEnabled(true);
            return;
        }
        // The blank checks use trimmed text, but the values sent are the untrimmed field contents,
        // so surrounding spaces reach the request.
        String name = nameInput.getText().toString();
        String idcard = idInput.getText().toString();
        String userid = SdkState.instance.user.getUserid();
        AccountManager accountManager = AccountManager.instance;
        
        SLResponseCallback callback = new SLResponseCallback() {
            @Override
            public void success(JSONObject data) {
                SdkUtil.logDebug("实名认证校验成功：" + data.toString());
                // 重新设置按钮状态为可点击
                view.setEnabled(true);
                dialog.dismiss();
                onVerified.onConfirmed();
                SdkHelper.showToast("实名认证成功！");
            }
            
            @Override
            public void failure(JSONObject data) {
                SdkUtil.logDebug("实名认证校验失败：" + data.toString());
                SdkHelper.showToast("实名失败,请重试!");
                // 3秒后重新设置按钮状态为可点击
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 3000); 
            }
        };
        HttpRequest httpRequest = HttpRequest.instance;
        UsernameLoginCallback handler = new UsernameLoginCallback(accountManager, callback);
        // 请求参数除渠道号外均转为非空，由 postRequest 统一编码
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("cardname", SdkUtil.nullToEmpty(name));
        params.put("idcard", SdkUtil.nullToEmpty(idcard));
        params.put("userid", SdkUtil.nullToEmpty(userid));
        params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
        // The button stays disabled until the handler passes a result to the callback.
        httpRequest.postRequest(params, "https://appsdk.example/apiv3/user/realname", handler);
    }
}
