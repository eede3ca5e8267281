/*
 * Displays a QR code image, loaded by Glide from the "qrimg" extra, with the "textname" extra as
 * its caption. Tapping lineardb closes the screen.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import prideria.cllpl.com.myapplication.R;

public class QRcode extends Activity implements View.OnClickListener {

    private ImageView imagerweima;
    private TextView textdz;
    private String textname;//地址名
    private String qrimg;//二维码地址
    private LinearLayout lineardb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erweimatk);

        Intent intent = getIntent();
        // Both extras are read once and kept in fields for initlayout(). A missing extra is stored
        // as null.
        qrimg = intent.getStringExtra("qrimg");
        textname = intent.getStringExtra("textname");

        initlayout();
    }

    private void initlayout() {

        imagerweima = findViewById(R.id.imagerweima);
        textdz = findViewById(R.id.textdz);
        // Glide loads asynchronously and shows R.mipmap.logo until the image arrives.
        Glide.with(this).load(qrimg).placeholder(R.mipmap.logo).into(imagerweima);

        textdz.setText(textname);

        lineardb = findViewById(R.id.lineardb);
        lineardb.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only lineardb is registered with this listener, so it is the only view that can reach
        // this switch.
        switch (v.getId()) {
            case R.id.lineardb:
                finish();
                break;
        }
    }
}
