package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;

public class LoginActivity extends Activity {
}
