/*
 * Shows the child accounts in a list, one row per AccountInfo, each with a display name and an
 * enter-game button. Rows are bound from the accounts list. Whether a row's button shows depends
 * on the shared SdkState cpId, which holds the account currently in game. Each bind attaches a
 * ChildAccountClickListener that holds this adapter and the row position, so a click reads the
 * same accounts list and activity fields the adapter uses.
 */
package app.account.list;

import app.device.AccountInfo;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChildAccountAdapter extends RecyclerView.Adapter {
    public SLAccountActivity activity;
    public List<AccountInfo> accounts;

    public ChildAccountAdapter(SLAccountActivity activity, List<AccountInfo> accounts) {
        this.activity = activity;
        this.accounts = accounts;
        // A null list is replaced with an empty one, so getItemCount and onBindViewHolder never
        // dereference null. An empty list shows no rows.
        if (this.accounts == null) {
            this.accounts = new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.activity_child_account_item, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChildViewHolder instances.
        ChildViewHolder childHolder = (ChildViewHolder)holder;
        AccountInfo accountInfo = accounts.get(position);
        // The listener is recreated on every bind, so a recycled holder always carries the
        // position it now shows.
        childHolder.enterButton.setOnClickListener(new ChildAccountClickListener(this, position));

        // A non-empty nickname wins; otherwise fallbackName is used, and the next line turns a
        // null result into "". Example: nickname null and fallbackName "abc" gives "abc"; both
        // null gives an empty label.
        String name = SdkUtil.nullToEmpty(accountInfo.nickname).length() > 0
                ? accountInfo.nickname : accountInfo.fallbackName ;
        name = SdkUtil.nullToEmpty(name);
        childHolder.nameView.setText(name);

        // 初始都不显示进入游戏按钮
        childHolder.enterButton.setVisibility(View.GONE);

        // 显示进入游戏按钮条件
        // 1，当前没有游戏中账号 2，不在当前游戏中的用户显示

        // 当前账号不显示进入游戏按钮
        if (SdkUtil.nullToEmpty(accountInfo.account).equals(SdkState.instance.cpId)) {
            childHolder.enterButton.setVisibility(View.GONE);
        } else {
            // 其它账号显示进入游戏按钮
            if (SdkUtil.nullToEmpty(SdkState.instance.cpId).length() > 0) {
                childHolder.enterButton.setText("进入游戏");
                childHolder.enterButton.setVisibility(View.VISIBLE);
            } else {
                childHolder.enterButton.setText("进入游戏");
                childHolder.enterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.accounts.size();
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public Button enterButton;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout contentView = itemView.findViewById(R.id.child_item_content);
            nameView = itemView.findViewById(R.id.child_item_name);
            enterButton = itemView.findViewById(R.id.child_item_enter);
        }
    }
}
