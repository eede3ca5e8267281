/*
 * Shows a 60×60 button with the logo image as a system overlay window for as long as the service
 * exists, and lets the user drag it around the screen. The window is added in onCreate. onDestroy
 * removes the button and then starts the service again, so stopping the service brings back a new
 * overlay.
 */
package prideria.cllpl.com.myapplication.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import prideria.cllpl.com.myapplication.R;

/**
 * 悬浮窗口
 */

public class Windows extends Service {


    private WindowManager windowManager;
    private Button btnView;

    @Override
    public void onCreate() {
        // The overlay appears as soon as the service is created; no start command is needed.
        createWindowView();
    }
    private void createWindowView(){
        btnView = new Button(getApplicationContext());
        btnView.setBackgroundResource(R.mipmap.logo);
        //windowManager对象管理和维护Veiw
        windowManager=(WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        //设置浮窗的类型
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            params.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            params.type=WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置浮窗的属性
        params.flags= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                 |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //设置透明背景
        params.format= PixelFormat.RGBA_8888;
        // LayoutParams sizes are in pixels, so the button's physical size differs with screen
        // density.
        params.width=60;
        params.height=60;
        //悬浮窗口的摆放位置靠左
        params.gravity=Gravity.LEFT;
        // The horizontal offset is measured from the left edge because gravity is LEFT.
        params.x=200;
        params.y=0;

        //设置Button拖动
        btnView.setOnTouchListener(new View.OnTouchListener() {
           // These fields live in the listener object, so values saved on ACTION_DOWN are still
           // there for later ACTION_MOVE events.
           int lastX , lastY ;
           int paramX,paramY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement is measured from the touch-down point. Example: down at rawX
                        // 300 with params.x 200, then a move to rawX 350 gives dx 50 and params.x
                        // 250.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        //更新悬浮球控件位置
                        windowManager.updateViewLayout(btnView,params);
                        break;
                }
                // Every touch event is consumed, so the button never gets click callbacks.
                return true;
            }
        });
        //将浮窗的添加到window中
        windowManager.addView(btnView,params);
    }
    public Windows(){
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        //删除悬浮窗口
        windowManager.removeView(btnView);
        // Starting itself again from onDestroy recreates the overlay after the service is stopped.
        Intent intent=new Intent(this,Windows.class);
        startService(intent);
    }
}
