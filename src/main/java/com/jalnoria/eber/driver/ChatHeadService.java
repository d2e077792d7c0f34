/*
 * Shows a floating, draggable profile bubble over other apps while the app is in the background.
 * The bubble is added to the window manager once, in onCreate, and stays attached until onDestroy.
 * ProcessLifecycleOwner callbacks only toggle its visibility: shown on ON_STOP, hidden on
 * ON_RESUME. One touch listener handles everything: a single tap hides the bubble and relaunches
 * the app, a drag moves the window, and a press released with no move stops the service.
 */
package com.jalnoria.eber.driver;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dadataxiltd.driver.R;
import com.jalnoria.eber.driver.utils.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatHeadService extends Service implements LifecycleObserver {

    private View chatHeadView;
    private WindowManager windowManager;
    private GestureDetector gestureDetector;
    CircleImageView profileImageView, chatHeadForeGroundProfileImageView;
    private String logTag = "ChatHeadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here, before the view exists, is paired with removal in onDestroy so the
        // process-wide lifecycle stops holding this service after it ends.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        chatHeadView = inflater.inflate(R.layout.layout_chat_head, null);
        profileImageView = chatHeadView.findViewById(R.id.chat_head_profile_iv);
        // Starts hidden and becomes visible only after an ON_STOP event, so the bubble never shows
        // while the app is on screen.
        profileImageView.setVisibility(View.GONE);
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so input still reaches
        // whatever app is underneath.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With END gravity, x counts leftward from the right edge and y downward from the top, so
        // the bubble starts at the top-right corner 200 px down.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.y = 200;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(chatHeadView, layoutParams);

        profileImageView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float startRawX;
            private float startRawY;
            private int lastAction;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // TapGestureListener makes the detector return true only for a single tap up, so
                // taps are consumed here before the drag logic sees the event.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    try {
                        profileImageView.setVisibility(View.GONE);
                        // Failures in looking up or starting the launch intent are swallowed, and
                        // the event still counts as handled.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.dadataxiltd.driver");
                        startActivity(launchIntent);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window and finger positions at press time are the base that each
                        // later move adds its delta to.
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        startRawX = motionEvent.getRawX();
                        startRawY = motionEvent.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The UP counts as a press only if the previous handled event was DOWN,
                        // meaning no move came in between.
                        if (lastAction == MotionEvent.ACTION_DOWN) {
                            stopSelf();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Position is the start offset plus the raw finger delta (minus for x, which
                        // counts from the end edge), e.g. y 200, down at rawY 500, move to 560 gives y 260.
                        layoutParams.x = startX - (int) (motionEvent.getRawX() - startRawX);
                        layoutParams.y = startY + (int) (motionEvent.getRawY() - startRawY);

                        windowManager.updateViewLayout(chatHeadView, layoutParams);
                        break;

                    default:
                        // Other actions such as CANCEL are not handled and do not update
                        // lastAction.
                        return false;
                }
                lastAction = motionEvent.getAction();
                return true;
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AppLogger.log(logTag, "App in background");
        profileImageView.setVisibility(View.VISIBLE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppForegrounded() {
        AppLogger.log(logTag, "App in foreground");
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_chat_head, null);
        chatHeadForeGroundProfileImageView = view.findViewById(R.id.chat_head_profile_iv);
        chatHeadForeGroundProfileImageView.setVisibility(View.GONE);
        if (profileImageView != null) {
            profileImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        // The view was added to the window manager in onCreate, so it must be removed here or the
        // overlay window would outlive the service.
        if (chatHeadView != null) {
            windowManager.removeView(chatHeadView);
        }
    }

    /**
     * Only onSingleTapUp is overridden, so other gestures keep the base class's false result and
     * fall through to the drag handling.
     */
    private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

}
