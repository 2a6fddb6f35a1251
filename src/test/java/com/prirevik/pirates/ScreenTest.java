package com.prirevik.pirates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prirevik.pirates.combat.CombatBase;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screens' tests share: the game server pointed at a local port nobody listens on, the
 * preferences loaded as the launcher would, and the statics the screens change put back after.
 */
abstract class ScreenTest {

    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void prepareScreens() throws IOException {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        ServerSocket unused = new ServerSocket(0);
        NetworkConfig.host = "localhost";
        NetworkConfig.port = unused.getLocalPort();
        unused.close();
        CombatBase.loadPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreStatics() {
        NetworkProvider.getInstance().stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /**
     * A finger down and up on the activity's screen.
     */
    static void tap(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * The name of the drawable the image view shows.
     */
    static String image(Activity activity, int imageViewId) {
        ImageView view = activity.findViewById(imageViewId);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * The class name of the activity the given one started last, or null.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
