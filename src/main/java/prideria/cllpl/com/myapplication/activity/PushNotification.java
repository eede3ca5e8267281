package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;

public class PushNotification extends Activity {
}
