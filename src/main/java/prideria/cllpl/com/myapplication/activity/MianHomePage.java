package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;

public class MianHomePage extends Activity {
}
