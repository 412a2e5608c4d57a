/*
 * Shows the signed-in user's child-account list and handles three actions on it. onCreate binds
 * the views and gives the list a vertical layout. It then asks AccountManager for the child list
 * of the current username and access token, both read from SdkState, and passes the reply to an
 * AccountListCallback built on this activity. onClick dispatches on the tapped view's id. The back
 * button finishes the screen and then shows either the real-name dialog or the float view. The
 * switch button opens a confirm dialog whose buttons get CancelDialogListener and
 * ConfirmLogoutListener. The add layout opens a naming dialog for a new child account.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.AccountEditClickListener;
import app.sdk.ui.AccountListCallback;
import app.sdk.ui.CancelDialogListener;
import app.sdk.ui.CloseAccountListener;
import app.sdk.ui.ConfirmLogoutListener;
import app.sdk.ui.FloatViewCallback;
import app.sdk.ui.SdkBaseActivity;
import app.device.AccountInfo;
import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;
import app.account.list.ChildAccountAdapter;
import app.account.AccountManager;
import sdk.state.SdkState;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.List;

/** 小号列表界面 */
public class SLAccountActivity extends SdkBaseActivity implements View.OnClickListener {

    public static final int NONE = 0;

    /**
     * Public view fields, assigned only in onCreate after setContentView; they are null before
     * that.
     */
    public ImageView backButton;
    public TextView accountName;
    public Button changeButton;
    public RecyclerView accountList;
    public RelativeLayout addLayout;

    public List<AccountInfo> accounts;
    public ChildAccountAdapter adapter;
    /**
     * Each tap on the add layout replaces this with a new dialog, so it only refers to the most
     * recent one.
     */
    public Dialog addDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_account_list);
        backButton = findViewById(R.id.child_account_back);
        accountName = findViewById(R.id.child_account_name);
        changeButton = findViewById(R.id.child_account_change);
        accountList = findViewById(R.id.child_account_list);
        addLayout = findViewById(R.id.child_account_add_layout);
        // A vertical LinearLayoutManager stacks the child accounts top to bottom; RecyclerView
        // shows nothing until it has a layout manager.
        LinearLayoutManager manager = new LinearLayoutManager(SLAccountActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        accountList.setLayoutManager(manager);
        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        // A null or empty cpId becomes "" through nullToEmpty, and the back button is then hidden.
        if (SdkUtil.nullToEmpty(SdkState.instance.cpId).length() ==0){
            backButton.setVisibility(View.GONE);
        }
        // With a null username, nullToEmpty leaves only the label prefix.
        String name = "我的账号:" + SdkUtil.nullToEmpty(SdkState.instance.user.getUsername());
        accountName.setText(name);
        // Null username or token values are sent as empty strings rather than null.
        AccountManager.instance.getChildList(SdkUtil.nullToEmpty(SdkState.instance.user.getUsername()),
                SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()),new AccountListCallback(SLAccountActivity.this));
    }

    @Override
    public void onClick(View v) {
        // Drops taps that SdkUtil treats as too close to the previous one, so a double tap cannot
        // open two dialogs.
        if (SdkUtil.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.child_account_back) {
            // finish() does not stop this method, so the dialog or float view below is still shown
            // after the screen is asked to close.
            finish();
            // The real-name dialog takes priority when the user is not real-named and
            // constRealName is set. Otherwise the float view appears only while isInPlayTime() is
            // true, so outside play time nothing is shown.
            if (!SdkState.instance.user.getIs_real() && SdkState.instance.constRealName) {
                SdkUtil.showRealNameDialog(new FloatViewCallback(SLAccountActivity.this));
            } else {
               if (SdkUtil.isInPlayTime()){
                   SLGameSDK.instance.showFloatView();
               }
            }
        } else if (v.getId() == R.id.child_account_change) {
            //切换账号
            final MgDialog dialog = new MgDialog(SLAccountActivity.this, R.style.MGDialog);
            View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mg_auth_view, null, false);
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Not cancelable, so the back key and outside taps leave it open and it closes through
            // its own buttons.
            dialog.setCancelable(false);
            dialog.setContentView(dialogView);
            dialog.show();
            TextView tipsText = dialogView.findViewById(R.id.dialog_tips);
            // The view is cast to EditText, so the dialog_content element in mg_auth_view must be
            // an EditText or this line throws ClassCastException.
            TextView contentText = (EditText) dialogView.findViewById(R.id.dialog_content);
            Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);
            Button doneButton = dialogView.findViewById(R.id.dialog_done);
            tipsText.setText("温馨提示");
            contentText.setText("是否切换账号");
            cancelButton.setText("取消");
            doneButton.setText("确定");
            // Both button listeners receive the activity and this dialog instance.
            cancelButton.setOnClickListener(new CancelDialogListener(SLAccountActivity.this,dialog));
            doneButton.setOnClickListener(new ConfirmLogoutListener(SLAccountActivity.this,dialog));
        }else if (v.getId() == R.id.child_account_add_layout){
            //创建小号
            addDialog = new MgDialog(SLAccountActivity.this, R.style.MGDialog);
            View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_modify_child_name, null, false);
            addDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Not cancelable, so the naming dialog closes through its cancel or done button.
            addDialog.setCancelable(false);
            addDialog.setContentView(dialogView);
            addDialog.show();
            TextView tipsText = dialogView.findViewById(R.id.child_modify_tips);
            TextView nameInput = dialogView.findViewById(R.id.child_modify_name_text);
            Button cancelButton = dialogView.findViewById(R.id.child_modify_cancel);
            Button doneButton = dialogView.findViewById(R.id.child_modify_done);
            tipsText.setText("新建小号");
            // Unlike the switch dialog's cancel listener, this one receives only the activity and
            // not the dialog.
            cancelButton.setOnClickListener(new CloseAccountListener(SLAccountActivity.this));
            doneButton.setOnClickListener(new AccountEditClickListener(SLAccountActivity.this,true,nameInput,null));
        }
    }


}
