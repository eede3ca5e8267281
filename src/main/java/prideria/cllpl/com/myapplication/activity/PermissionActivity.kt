/*
 * Lists four runtime permissions as inflated rows, each with a title, a purpose line and a button
 * whose label shows whether the permission is granted now. Every row's button opens the system app
 * details settings page for this package, where the user changes permissions by hand. When that
 * page returns, onActivityResult rebuilds all rows so the labels match the new grant state. start
 * opens this screen from any Context.
 */
package prideria.cllpl.com.myapplication.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import prideria.cllpl.com.myapplication.R

class PermissionActivity : AppCompatActivity() {
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var llContainer: LinearLayout

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,PermissionActivity::class.java))
        }
    }

    /**
     * The order of this list sets the order of rows on screen.
     */
    private val permissionInfoList = listOf(
        PermissionInfo(
            permission = Manifest.permission.CAMERA,
            title = "允许极刻到骑手访问相机权限",
            desc = "用于上传头像或评价图片等"
        ),
        PermissionInfo(
            permission = Manifest.permission.ACCESS_FINE_LOCATION,
            title = "允许极刻到骑手访问确切位置信息",
            desc = "用于订单派送导航"
        ),
        PermissionInfo(
            permission = Manifest.permission.READ_PHONE_STATE,
            title = "允许极刻到骑手访问电话权限",
            desc = "用于获取设备信息保障交易安全"
        ),
        PermissionInfo(
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE,
            title = "允许极刻到骑手访问存储权限",
            desc = "用于APP更新，上传头像或评价图片"
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        tvTitle=findViewById(R.id.title_dh)
        tvTitle.setText("权限设置")
        ivBack=findViewById(R.id.fanhui)
        ivBack.setOnClickListener{
            finish()
        }
        llContainer=findViewById(R.id.ll_container)
        initView()
    }

    fun initView(){
        // Clearing first lets initView run again after settings returns without duplicating rows.
        llContainer.removeAllViews()
        for (permissionInfo in permissionInfoList){
            // With a null parent the item root's layout params are ignored, so addView applies the
            // LinearLayout's default params.
            val itemView = layoutInflater.inflate(R.layout.item_permission,null,false)
            itemView.findViewById<TextView>(R.id.tv_permission_title).text = permissionInfo.title
            itemView.findViewById<TextView>(R.id.tv_permission_desc).text = permissionInfo.desc
            val btnPermissionGrant = itemView.findViewById<Button>(R.id.btn_permission_grant)
            // Every button opens the same settings page, whatever the row's permission is and
            // whether it is already granted.
            btnPermissionGrant.setOnClickListener { showSysPermissionSettingPage() }
            // The grant state is read fresh on each call, so a permission revoked in settings
            // shows the unset label again on the next rebuild.
            btnPermissionGrant.text = if(checkSelfPermission(permissionInfo.permission) == PackageManager.PERMISSION_GRANTED) "已授权>" else "去设置>"
            llContainer.addView(itemView)
        }
    }

    private fun showSysPermissionSettingPage(){
        // The package: URI points the settings screen at this app's own entry.
        val packageURI = Uri.parse("package:$packageName")
        startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI),0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebuilds on every return, whatever requestCode or resultCode arrives, so each row
        // re-reads its permission.
        initView()
    }
}
