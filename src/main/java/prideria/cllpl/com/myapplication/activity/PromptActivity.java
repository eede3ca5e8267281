/*
 * Shows one prompt screen, whose body text is the trimmed "message" intent extra, under a fixed
 * title. Back, the back key or a tap on the layout closes it, and nothing is returned to the
 * caller.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prideria.cllpl.com.myapplication.R;

public class PromptActivity extends Activity implements View.OnClickListener {
    private ImageView fanhui;
    private TextView title_dh;
    private String message;
    private TextView textview;
    private RelativeLayout relative_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_layout);

        // The extra must be present, since trim() is called on it directly. The trimmed value is
        // what instantiation() later puts into textview.
        message = getIntent().getStringExtra("message");
        message = message.trim();

        instantiation();

    }

    private void instantiation() {

        fanhui = findViewById(R.id.fanhui);
        title_dh = findViewById(R.id.title_dh);
        textview = findViewById(R.id.textview);
        relative_layout = findViewById(R.id.relative_layout);

        title_dh.setText("温馨提示");//标题

        textview.setText(message);


        fanhui.setOnClickListener(this);
        relative_layout.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the key is not reported as consumed.
        // Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Both views finish the activity, so a tap anywhere on relative_layout dismisses the
        // prompt just as the back control does.
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.relative_layout:
                finish();
                break;

        }
    }
}
