package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PersonInfoActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonInfoActivity.class));
    }
}
