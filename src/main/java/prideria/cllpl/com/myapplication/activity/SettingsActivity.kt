/*
 * Settings screen with rows that open the permission list, personal info and push notification
 * screens, plus a switch for the HouTaiSetvive background service. SpUtil saves the switch state
 * under the key Service: "0" means on and "1" means off. onCreate checks the switch only when "0"
 * is stored. Turning the switch on by hand first asks for confirmation; confirming starts the
 * service and stores "0", and cancelling flips the switch back. Turning it off stores "1" and
 * stops the service at once.
 */
package prideria.cllpl.com.myapplication.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import prideria.cllpl.com.myapplication.R
import prideria.cllpl.com.myapplication.Service.HouTaiSetvive
import prideria.cllpl.com.myapplication.util.SpUtil

class SettingsActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var llPermission: LinearLayout
    private lateinit var llPersonInfo: LinearLayout
    private lateinit var pushsetting: LinearLayout
    private lateinit var imgButton: Switch
    /**
     * The same Intent is used for startService and stopService, so both calls target the same
     * service.
     */
    private lateinit var htService: Intent
    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,SettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        htService =  Intent(this,
            HouTaiSetvive::class.java)
        // initView must run before the check below, because it assigns the lateinit imgButton.
        initView()
        // Any other stored value, including the empty default when nothing was saved, leaves the
        // switch unchecked.
        if(SpUtil.get("Service","").equals("0")){
            imgButton.setChecked(true)
        }

    }

    private fun initView(){
        tvTitle=findViewById(R.id.title_dh)
        tvTitle.setText("设置")
        ivBack=findViewById(R.id.fanhui)
        ivBack.setOnClickListener{
            finish()
        }
        imgButton=findViewById(R.id.imgButton)
        llPermission=findViewById(R.id.llPermission)
        llPersonInfo=findViewById(R.id.llPersonInfo)
        pushsetting=findViewById(R.id.pushsetting)
        llPermission.setOnClickListener(this)
        llPersonInfo.setOnClickListener(this)
        pushsetting.setOnClickListener(this)
        //开关状态改变时的监听
        imgButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed){
                if (isChecked){  //开关打开
                    // Nothing is started or stored until the dialog's confirm button is tapped.
                    showTipsDialog()
                }else{  //开关关闭
                    SpUtil.put("Service","1")
                    stopService(htService)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only the three rows register this listener, so the else branch does nothing.
        when(v.id){
            R.id.llPermission ->{
                PermissionActivity.start(this)
            }
            R.id.llPersonInfo ->{
                PersonInfoActivity.start(this)
            }
            R.id.pushsetting ->{
                startActivity(Intent(this,PushNotification::class.java))
            }
            else ->{}
        }
    }

    //添加提示对话框
    protected fun showTipsDialog() {
        // setCancelable(false) blocks back and outside touches, so the user must pick one of the
        // two buttons and one of their branches always runs.
        AlertDialog.Builder(this)
            .setTitle("提示信息")
            .setMessage("此服务用于获取骑手当前位置,为了您更好的使用,建议开启此服务。默认为关闭。")
            .setCancelable(false)
            .setNegativeButton(
                "取消"
            ) { dialog, which -> imgButton.setChecked(false) }
            .setPositiveButton(
                "确定"
            ) { dialog, which ->
                startService(htService)
                // Saving "0" makes the next onCreate show the switch as on.
                SpUtil.put("Service","0")
            }.show()
    }
}
