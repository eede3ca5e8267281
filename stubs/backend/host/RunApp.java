// The start command's host: runs the app as its host would, under Robolectric, against the backend stand-in.
// StartActivity (the launcher) → consent dialog → LoginActivity (a seeded rider signs in) → MianHomePage.
// It prints each screen it reaches and saves a picture of each under target/screens/.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import backend.Backend;
import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private int shot;

    @Test
    public void run() throws Exception {
        Backend.start();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(2000);
        Dialog consent = ShadowDialog.getLatestDialog();
        reached("StartActivity: consent dialog", consent.getWindow().getDecorView());
        consent.findViewById(R.id.btn_accept).performClick();
        idle(100);

        // Unlike a real device, where startActivity launches the next screen, Robolectric only
        // records the started Intent. So open() builds that activity from the Intent's component
        // class and drives it through setup() itself.
        Activity login = open(shadowOf(start).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(System.getProperty("rider.mobile", "13800000001"));
        ((EditText) login.findViewById(R.id.edit_password)).setText(System.getProperty("rider.password", "123456"));
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 500 && !login.isFinishing(); i++) idle(20);

        Activity home = open(shadowOf(login).getNextStartedActivity());
        ListView list = home.findViewById(R.id.listview); // the first tab's (新任务) list
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) idle(20);
        reached(home.getClass().getSimpleName() + " after its lists loaded", home.getWindow().getDecorView());
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle(100);
        reached(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis / 4);
    }

    private void reached(String screen, View view) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, screen.replaceAll("[^A-Za-z]+", "-")));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("REACHED " + screen + "  (picture: " + file + ")");
    }
}
