/*
 * Holds an offline screen until connectivity returns. tryagin runs on every resume and on each
 * btn_i_know tap. It finishes the activity once ActivityUtil reports a network, and otherwise
 * shows a dialog whose positive button opens system settings. Coming back from settings resumes
 * the activity, which checks the network again.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import prideria.cllpl.com.myapplication.R;
import prideria.cllpl.com.myapplication.util.ActivityUtil;

public class NoNetworkActivity extends Activity implements View.OnClickListener {
	private Button btn_i_know;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_disconnected);
		btn_i_know = findViewById(R.id.btn_i_know);
		btn_i_know.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_i_know:
			tryagin();
			break;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("尝试网络");
		tryagin();
	}

	/**
	 * 尝试网络
	 */
	public void tryagin() {
		if (ActivityUtil.isNetworkAvailable(this)) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("当前网络不可用\n请检查移动网络或WIFI");
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface i, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// Opens the main system settings screen; returning from it triggers onResume
					// and another check.
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface i, int which) {
				}
			});
			// Every failed check builds and shows a new dialog; the negative button only dismisses
			// it, leaving this screen open.
			builder.show();
		}
	}
}
