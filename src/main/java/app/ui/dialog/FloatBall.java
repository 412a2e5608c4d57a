/*
 * Shows a draggable floating ball in an application window attached to an activity window. The
 * constructor inflates the view, gets the WindowManager, builds the window params, installs the
 * touch listener and queues the first auto-hide. The window is only added later, when an
 * AddViewTask finds a window token for its activity. A drag moves the ball within screen bounds. A
 * release can count as a tap, which opens the personal center, and otherwise starts a timer
 * animation that slides the ball to the nearer side. After five idle seconds, a main-thread
 * handler tucks the ball half off that edge. The main thread and the Timer thread both mutate the
 * single shared layoutParams object.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.Timer;
import java.util.TimerTask;

public class FloatBall {

    public static FloatBall instance;
    public ClickListener clickListener;
    public Context context;

    public View floatView;
    /**
     * Static, so every FloatBall shares one icon view: the one inflated by the most recently
     * constructed instance, which is the view setBallIcon changes.
     */
    public static ImageView ballImage;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * The hide handler assigns this the same object as layoutParams, so an edit through either
     * name moves the same window.
     */
    public WindowManager.LayoutParams pendingParams;
    public int screenWidth;
    public int screenHeight;
    public static boolean isShowing = false;
    public float touchX;
    public float touchY;

    public long downTime;
    public Timer snapTimer;
    public SnapTask snapTask;
    /**
     * Static side flag that each SnapTask writes before sliding and the hide handler reads to
     * choose which edge to tuck behind. It starts on the left.
     */
    public static boolean snapLeft = true;
    /**
     * Holds the x the hide handler left the ball at after tucking it on the right. A later release
     * at exactly that x then takes the short path in ACTION_UP.
     */
    public float restX;
    /**
     * Bound to the constructing thread's looper. SnapTask posts its window updates here so they do
     * not run on the Timer thread.
     */
    public Handler uiHandler = new Handler();

    // 添加悬浮窗的重试任务
    public AddViewTask addViewTask;

    // 防快速点击 500ms
    public long lastToggleTime = 0;
    /**
     * Returns true when called within 500 ms of the last accepted call. Otherwise it stamps the
     * current time and returns false. For example, a call at 1000 ms after one accepted at 700 ms
     * is rejected, and the stamp stays at 700.
     */
    public static boolean isDebounced(FloatBall ball) {
        long now = System.currentTimeMillis();
        if (now - ball.lastToggleTime < 500) return true;
        ball.lastToggleTime = now;
        return false;
    }

    /**
     * Bound to the main looper. Message 1, queued by scheduleHide, tucks the ball half off screen,
     * which FLAG_LAYOUT_NO_LIMITS permits.
     */
    public Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                pendingParams = layoutParams;
                if (snapLeft) {
                    // Left side: a 100 px wide ball goes to x = -50, leaving only its right half
                    // visible.
                    pendingParams.x = -(floatView.getWidth() / 2);
                } else {
                    // Right side: the ball shifts half its width past the snapped position, e.g.
                    // 980 becomes 1030 on a 1080 px screen, and that x is saved in restX.
                    pendingParams.x += (floatView.getWidth() / 2);
                    restX = pendingParams.x;
                }
                try {
                    windowManager.updateViewLayout(floatView, pendingParams);
                } catch (Exception e) {
                    SdkUtil.logDebug("hidePop E :" + e.toString());
                }
            }
        }
    };

    /**
     * The steps run in this order because each later step reads fields set by earlier ones.
     * Nothing is visible yet, because the view is only added by AddViewTask.
     */
    public FloatBall(Context context) {
        this.context = context;
        initView();
        initWindowManager();
        initLayoutParams();
        initTouchListener();
        scheduleHide();
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(R.layout.activity_float_view, null);
        ballImage = floatView.findViewById(R.id.pop);
    }

    public final void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final void initLayoutParams() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // TYPE_APPLICATION_ATTACHED_DIALOG needs a parent window token before addView succeeds.
        // FLAG_NOT_FOCUSABLE keeps key input with the window behind.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the drag and snap arithmetic assumes.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 160;
    }

    public final void initTouchListener() {
        floatView.setOnTouchListener((view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Removes any pending hide so the ball stays out while touched, then records
                    // the time and raw position for the tap test and the drag deltas.
                    downTime = System.currentTimeMillis();
                    hideHandler.removeMessages(1);
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Raw coordinates are used because the window moves under the finger, so
                    // view-relative coordinates would shift with it.
                    float movedX = (event.getRawX() - touchX);
                    float movedY = (event.getRawY() - touchY);
                    layoutParams.x += movedX;
                    layoutParams.y += movedY;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    // Keeps the ball fully on screen horizontally. Vertically, the bottom limit
                    // leaves room for twice the ball height, e.g. 1920 - 2 × 100 = 1720.
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }

                    if (layoutParams.x > screenWidth - floatView.getWidth()) {
                        layoutParams.x = screenWidth - floatView.getWidth();
                    }

                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    }

                    if (layoutParams.y > screenHeight - floatView.getHeight() * 2) {
                        layoutParams.y = screenHeight - floatView.getHeight() * 2;
                    }

                    try {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } catch (Exception e) {
                        SdkUtil.logDebug(e.toString());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A press shorter than 150 ms counts as a tap. It acts only when a
                    // clickListener has been set, dismissing the float view through the SDK and
                    // opening the personal center.
                    long spent = System.currentTimeMillis() - downTime;
                    if (spent < 150) {
                        // 记录本次点击时间
                        isDebounced(FloatBall.this);
                        if (clickListener != null) {
                            SdkUtil.logDebug("点击悬打开浮球 监听回调");
                            SLGameSDK.instance.dismissFloatView();
                            SdkUtil.openPersonalCenter(1);
                        }
                    }

                    // A release at restX moves the ball half a width left and re-arms the hide,
                    // skipping the snap animation.
                    if (layoutParams.x == restX) {
                        layoutParams.x -= floatView.getWidth() / 2;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        scheduleHide();
                        break;
                    }

                    // Cancels any running snap timer so two animations never move the same params
                    // at once.
                    if (snapTimer != null) {
                        snapTimer.cancel();
                    }
                    snapTimer = new Timer();
                    snapTask = new SnapTask();
                    // Starts the slide immediately with 16 ms ticks, about 60 per second.
                    snapTimer.schedule(snapTask, 0, 16);
                    scheduleHide();
                    break;
                }
                default:
                    break;
            }
            return false;
        });
    }

    public interface ClickListener {
    }

    /**
     * Moves the ball toward the nearer side by a fixed step computed once, a tenth of the starting
     * distance. Example on a 1080 px screen with a 100 px ball: x = 700 is past 540, so the target
     * is 980 and the step is (1080 - 700) / 10 = 38. Starting from x = 300 instead gives target 0
     * and step -30.
     */
    public class SnapTask extends TimerTask {

        public int targetX;
        public int stepX;

        public SnapTask() {
            super();
            if (layoutParams.x > screenWidth / 2) {
                snapLeft = false;
                targetX = screenWidth - floatView.getWidth();
                stepX = (screenWidth - layoutParams.x) / 10;
            } else {
                snapLeft = true;
                targetX = 0;
                stepX = -(layoutParams.x / 10);
            }
        }

        @Override
        public void run() {
            // When the remaining distance is at most one step, the ball lands exactly on the
            // target, which the equality test below needs in order to stop the timer.
            if (Math.abs(targetX - layoutParams.x) <= Math.abs(stepX)) {
                layoutParams.x = targetX;
            } else {
                layoutParams.x += stepX;
            }
            try {
                // layoutParams changes on the Timer thread, but the window update itself is posted
                // to uiHandler's looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                });
            } catch (Exception e) {
                SdkUtil.logDebug(e.toString());
            }

            // Cancels through the snapTask and snapTimer fields, which hold the latest animation
            // started by the touch listener.
            if (layoutParams.x == targetX) {
                snapTask.cancel();
                snapTimer.cancel();
            }
        }
    }

    /**
     * Each call queues another message 1 to fire five seconds later. ACTION_DOWN removes all of
     * them at once.
     */
    public void scheduleHide() {
        Message msg = new Message();
        msg.what = 1;
        hideHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * true sets the mg_hongbao_show drawable as the ball background, false the ball drawable.
     */
    public void setBallIcon(boolean byAnim) {
        if (byAnim) {
            ballImage.setBackground(context.getDrawable(R.drawable.mg_hongbao_show));
        } else {
            ballImage.setBackground(context.getDrawable(R.drawable.ball));
        }
    }

    /**
     * Adds the ball window once the given activity's decor view has a window token, retrying every
     * 500 ms for at most ten runs in total.
     */
    public class AddViewTask implements Runnable {
        public Activity activity;
        public int attempts = 0;

        public AddViewTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity == null) return;
            try {
                IBinder token = null;
                try {
                    // The token stays null until the decor view is attached to a window, which is
                    // why the add is retried.
                    token = activity.getWindow().getDecorView().getWindowToken();
                } catch (Exception ignored) {}
                if (token != null) {
                    layoutParams.token = token;
                    if (windowManager != null && floatView != null) {
                        windowManager.addView(floatView, layoutParams);
                    }
                    // Clearing the activity after a successful add makes any later run return at
                    // once.
                    activity = null;
                    return;
                }
            } catch (Exception e) {
            }
            attempts++;
            // Clears the token so a failed attempt leaves no token in the shared params.
            layoutParams.token = null;
            if (attempts < 10) {
                // Reposts the task held in the addViewTask field, not this instance, so that field
                // must refer to this task for the retries to continue.
                uiHandler.postDelayed(addViewTask, 500);
            }
        }
    }
}
