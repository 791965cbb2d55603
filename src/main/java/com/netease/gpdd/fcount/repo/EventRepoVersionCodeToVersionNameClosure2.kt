/*
 * Reads the app's version code and name from PackageManager, falling back to 0 and "unknown" when
 * no package info is returned.
 */
package com.netease.gpdd.fcount.repo

import android.content.pm.PackageManager
import com.netease.gpdd.fcount.util.ContextUtil

internal object EventRepoVersionCodeToVersionNameClosure2 : () -> Pair<Int, String> {
    override fun invoke(): Pair<Int, String> {
        val app = ContextUtil.app
        // 获取应用的版本
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_GIDS)
        return if (packageInfo == null) {
            0 to "unknown"
        } else {
            // When the package is found but versionName is null, the real versionCode is still
            // kept and only the name becomes "unknown".
            packageInfo.versionCode to (packageInfo.versionName ?: "unknown")
        }
    }

}
