/*
 * Launches the app as a launcher would and checks the Contact Us screen under Robolectric: its
 * texts, the mail and dial intents, the back arrow, the offline and GPS-off notices, and the
 * floating chat head the screen starts. Every test calls open() first, which fills the shared
 * fields that text, tap, touch and assertNotice read. The service is not run by startService here,
 * so open() builds it from the screen's request. The nested Start class reuses open() to print the
 * texts and save a screenshot.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.dadataxiltd.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DriverAppTest {

    /**
     * Filled by open(); JUnit makes a new instance per test, so no test sees another's screen or
     * service.
     */
    private ActivityController<ContactUsActivity> controller;
    private ContactUsActivity screen;
    private ServiceController<ChatHeadService> chatHead;
    private View head;
    private WindowManager.LayoutParams window;

    /** Launches the app as a launcher does, and the chat head that it asks for. */
    private void open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dadataxiltd.driver");
        // Fails if the launcher entry resolves to any screen other than ContactUsActivity.
        assertEquals(ContactUsActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(ContactUsActivity.class, launch).setup();
        screen = controller.get();
        // The shadow only records the start request, so the service is created by hand from that
        // same intent.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        chatHead = Robolectric.buildService(ChatHeadService.class, started).create();
        head = chatHead.get().profileImageView;
        // The head lives in its own window, so these are the WindowManager params that the
        // position and drag tests read.
        window = (WindowManager.LayoutParams) head.getLayoutParams();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String tap(int id, String action) {
        screen.findViewById(id).performClick();
        // The next recorded start is taken as the click's result; its action is checked and its
        // data URI returned.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, started.getAction());
        return started.getDataString();
    }

    @Test
    public void showsTitleThanksAndContacts() {
        open();
        assertEquals("Contact Us", screen.getActionBar().getTitle());
        assertEquals("Thank you for choosing Driver.", text(R.id.tvThankYouFor));
        assertEquals("support@example.com", text(R.id.etAdminEmail));
        assertEquals("+15550100", text(R.id.etAdminPhoneNo));
    }

    @Test
    public void emailTapOpensMailApp() {
        open();
        assertEquals("mailto:support@example.com", tap(R.id.etAdminEmail, Intent.ACTION_SENDTO));
        // With activity checks on, a start that nothing resolves fails, and the screen must answer
        // with the no-email-app toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.findViewById(R.id.etAdminEmail).performClick();
        assertEquals(screen.getString(R.string.text_no_email_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneTapOpensDialer() {
        open();
        assertEquals("tel:+15550100", tap(R.id.etAdminPhoneNo, Intent.ACTION_DIAL));
    }

    @Test
    public void backArrowClosesScreen() {
        open();
        // The up arrow is the toolbar's only clickable view.
        screen.findViewById(R.id.toolbar).getTouchables().get(0).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The notice shows while the check fails, stays on Retry, and closes once it passes. */
    private void assertNotice(String action, int messageId, Consumer<Boolean> setOn) {
        setOn.accept(false);
        // Sent with the check off, then the main looper is idled so the registered receiver gets
        // it and shows the notice.
        screen.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(messageId), shadowOf(notice).getMessage().toString());
        // Retry while the check still fails must leave the notice showing.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isShowing());
        setOn.accept(true);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void networkNoticeShowsUntilOnline() {
        open();
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        // Kept so the setter can restore a connected network after setting null to mean offline.
        NetworkInfo connected = network.getActiveNetworkInfo();
        assertNotice(ConnectivityManager.CONNECTIVITY_ACTION, R.string.text_no_internet,
                on -> shadowOf(network).setActiveNetworkInfo(on ? connected : null));
    }

    @Test
    public void gpsNoticeShowsUntilEnabled() {
        open();
        LocationManager location = screen.getSystemService(LocationManager.class);
        assertNotice(LocationManager.PROVIDERS_CHANGED_ACTION, R.string.text_gps_off,
                on -> shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on));
    }

    private void touch(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
    }

    @Test
    public void chatHeadStartsHiddenAtTopEnd() {
        open();
        assertTrue(head.isAttachedToWindow());
        assertEquals(Gravity.END | Gravity.TOP, window.gravity);
        assertEquals(200, window.y);
        assertEquals(View.GONE, head.getVisibility());
    }

    /** Once in a JVM: the library keeps the first Application. */
    private static void startProvider() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dadataxiltd.driver.androidx-startup");
    }

    @Test
    public void chatHeadShowsWhileAppIsInBackground() {
        // Started before open(), as on a device, where content providers are created before any
        // activity.
        startProvider();
        open();
        controller.pause().stop();
        // Advances 700 ms of main-looper time so work delayed after stop has run before the head
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, head.getVisibility());
        controller.restart().resume();
        assertEquals(View.GONE, head.getVisibility());
    }

    @Test
    public void chatHeadTapOpensApp() {
        open();
        // The head starts GONE, so it is shown first to prove the tap hides it.
        head.setVisibility(View.VISIBLE);
        // Down and up at one spot with no time between count as a tap, not a drag or long press.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, head.getVisibility());
        Intent launched = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), launched.getComponent().getClassName());
    }

    @Test
    public void chatHeadDragMovesWindow() {
        open();
        touch(MotionEvent.ACTION_DOWN, 100, 500);
        touch(MotionEvent.ACTION_MOVE, 130, 560);
        // The test expects a drag 30 right and 60 down to give x = -30, so x falls as the finger
        // moves right under END gravity, and y = 200 + 60 = 260.
        assertEquals(-30, window.x);
        assertEquals(260, window.y);
    }

    @Test
    public void chatHeadLongPressStopsService() {
        open();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A second of looper time between down and up makes it a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertTrue(shadowOf(chatHead.get()).isStoppedBySelf());
        chatHead.destroy();
        assertFalse(head.isAttachedToWindow());
    }

    /** The app's start on Robolectric, its host here: mvn -B test -Dtest='DriverAppTest$Start' */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            startProvider();
            // Made by hand, so open() fills this instance's fields outside the test lifecycle.
            DriverAppTest app = new DriverAppTest();
            app.open();
            System.out.println(app.screen.getActionBar().getTitle());
            for (int id : new int[] {R.id.tvThankYouFor, R.id.etAdminEmail, R.id.etAdminPhoneNo}) {
                System.out.println(app.text(id));
            }
            System.out.println("Chat head window added: " + app.head.isAttachedToWindow());
            View window = app.screen.getWindow().getDecorView();
            // The decor view was measured and laid out by setup(), which sizes the bitmap; NATIVE
            // graphics mode lets draw paint real pixels.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            // The path is relative to the working directory, which for Maven is the project
            // directory, so the PNG lands in its target folder.
            try (FileOutputStream out = new FileOutputStream("target/contact-us.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
