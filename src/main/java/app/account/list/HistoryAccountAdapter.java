/*
 * Lists saved login history for the login screen. Each entry is a JSONObject whose
 * ACCOUNT_LIST_USERNAME key supplies the row label. Every bound row gets two listeners that share
 * this adapter and the row position. Tapping the name fills the login form, and tapping the remove
 * icon asks the activity to delete that account.
 */
package app.account.list;

import app.ui.dialog.SdkUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAccountAdapter extends RecyclerView.Adapter {
    public SLLoginActivity activity;
    public List<JSONObject> accounts;

    /**
     * Unlike the child-account adapter, a null list is kept as is. Callers must therefore pass a
     * non-null list, because getItemCount calls size() on it.
     */
    public HistoryAccountAdapter(SLLoginActivity activity, List<JSONObject> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.activity_history_account_item, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder historyHolder = (HistoryViewHolder)holder;
        JSONObject item = accounts.get(position);

        // Both listeners are rebuilt on each bind, so they carry the position the holder now
        // shows.
        historyHolder.nameView.setOnClickListener(new HistoryLoginClickListener(HistoryAccountAdapter.this, position));
        historyHolder.removeView.setOnClickListener(new HistoryRemoveClickListener(HistoryAccountAdapter.this, position));

        try {
            // 历史账号
            final String username = SdkUtil.nullToEmpty(item.getString("ACCOUNT_LIST_USERNAME"));
            historyHolder.nameView.setText(username);
        } catch (JSONException e) {
            SdkUtil.logDebug("历史账号列表item解析错误");
        }
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView removeView;
        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.history_item_name);
            removeView = itemView.findViewById(R.id.history_item_remove);
        }
    }
}
