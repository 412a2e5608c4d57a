/*
 * Drives a resend-code label during a countdown. Each tick shows the remaining whole seconds and
 * keeps the label unclickable. On finish it shows a retry text and makes the label clickable
 * again.
 */
package app.ui.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCountdownTimer extends CountDownTimer {
	public TextView label = null;
	
	public SmsCountdownTimer(TextView textView,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		label = textView;
	}

	@Override
	public void onFinish() {
		label.setText("重新获取");
		label.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String content = "重新发送(" + millisUntilFinished / 1000 + "s)";
		label.setClickable(false);
		label.setText(content);
		label.setText(content);
	}

}
