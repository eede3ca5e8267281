package prideria.cllpl.com.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import prideria.cllpl.com.myapplication.activity.LoginActivity;

/** The backend stand-in, waiting for its replies, GPS fixes, and signing in through the app's own screen. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Started once per JVM, reset to its seed for each test. */
    public static Backend backend() {
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }

    /** Runs the main looper until the condition holds: replies arrive from the network threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device reports GPS fixes at lat,lng, half a second apart, until the condition holds. */
    public static void feedGps(LocationManager lm, double lat, double lng, BooleanSupplier done) {
        waitFor(() -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setAltitude(40);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** Types the mobile and password into LoginActivity and taps 登录; returns the screen it opened. */
    public static Intent signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
