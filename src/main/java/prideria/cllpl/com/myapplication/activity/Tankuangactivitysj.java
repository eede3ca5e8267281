/*
 * Dialog-style picker for a year and month. The caller passes the current month in the "yue"
 * extra, and it preselects the month wheel; the year wheel starts at index 3, which is "2019".
 * Saving returns "<year>年<month>月" in the "cll" extra, for example 2019 and "03" give "2019年3月"
 * because the month is parsed to an int. The other button and the Back key both return "1", also
 * with RESULT_OK.
 */
package prideria.cllpl.com.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import prideria.cllpl.com.myapplication.R;

//选择时间框（选择年月）

public class Tankuangactivitysj extends Activity {


    private NumberPickerView kpickers,jpickers;
    private TextView baochunann,sjbjann;
    private int yuecll;
    private String yue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //除去头部栏
        setContentView(R.layout.shijiantankuang_layout);



        // The extra is parsed outside the try block, so it must be present and numeric.
        yue= getIntent().getStringExtra("yue");
        yue=yue.trim();

        yuecll=Integer.parseInt(yue);

        try {
            instantiation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void instantiation(){

        String[] months = { "01","02","03","04","05","06","07","08","09","10","11","12"};

        String[] years = { "2016", "2017", "2018", "2019", "2020","2021", "2022", "2023", "2024", "2025","2026", "2027"};
        kpickers = findViewById(R.id.kpickers);
        jpickers = findViewById(R.id.jpickers);
        baochunann = findViewById(R.id.baochunann);
        sjbjann = findViewById(R.id.sjbjann);
        kpickers.setDisplayedValues(years);
        kpickers.setMaxValue(years.length - 1);
        kpickers.setMinValue(0);
        kpickers.setValue(3);

        jpickers.setDisplayedValues(months);
        jpickers.setMaxValue(months.length - 1);
        jpickers.setMinValue(0);
        // Month text maps to a zero-based index, so "7" selects index 6, which shows "07"; values
        // must be 1 to 12 to fall inside the wheel.
        jpickers.setValue(yuecll-1);

        baochunann.setOnClickListener((View v) -> {
                // The wheels hold indexes into the arrays, so each value is looked up and parsed
                // back to a number.
                int pickedYear=Integer.parseInt(years[kpickers.getValue()]);
                int pickedMonth = Integer.parseInt(months[jpickers.getValue()]);
                Intent intent=new Intent();
              intent.putExtra("cll",pickedYear+"年"+pickedMonth+"月");
              Toast.makeText(Tankuangactivitysj.this,pickedYear+"年"+pickedMonth+"月",Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, intent);
                finish();

        });
        sjbjann.setOnClickListener((View v) -> {
            Intent intent=new Intent();
            intent.putExtra("cll","1");
            setResult(RESULT_OK, intent);
            finish();
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is treated like the other button: it returns "1" and closes instead of passing the
        // key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent=new Intent();
            intent.putExtra("cll","1");
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
