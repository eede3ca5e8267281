/*
 * Pairs a manifest permission name with the title and purpose text shown for it.
 */
package prideria.cllpl.com.myapplication.activity

data class PermissionInfo(
    val permission: String,
    val title: String,
    val desc: String
)
