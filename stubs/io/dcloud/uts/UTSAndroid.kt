// Stand-in for DCloud's uni-app runtime: the host services that the plug-in calls. The host sets
// `activity`; the permission prompt is a plain stand-in that never grants by itself.
package io.dcloud.uts

import android.app.Activity
import android.content.pm.PackageManager
import android.os.HandlerThread
import android.os.Looper
import io.dcloud.uts.task.UTSTaskDispatcher
import java.io.File

object UTSAndroid {
    /** The runtime's current Activity, handed in by the host. */
    var activity: Activity? = null

    private val ioDispatcher by lazy {
        val thread = HandlerThread("uts-io")
        thread.start()
        UTSTaskDispatcher(thread.looper)
    }

    fun getUniActivity(): Activity? = activity

    /** With no name, the calling thread's dispatcher; "io", a background thread. */
    fun getDispatcher(name: String? = null): UTSTaskDispatcher {
        if (name == "io") {
            return ioDispatcher
        }
        return UTSTaskDispatcher(Looper.myLooper() ?: Looper.getMainLooper())
    }

    /** A path relative to the app resolves under the app's files folder. */
    fun convert2AbsFullPath(path: String): String {
        return File(activity?.filesDir, path).absolutePath
    }

    fun checkSystemPermissionGranted(activity: Activity, permissions: List<String>): Boolean {
        return permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Answers from the current grant state, as a prompt the user declines would. */
    fun requestSystemPermission(
        activity: Activity,
        permissions: List<String>,
        success: (allRight: Boolean, granted: List<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, granted: List<String>) -> Unit
    ) {
        val granted = permissions.filter { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (granted.size == permissions.size) {
            success(true, granted)
        } else {
            fail(false, granted)
        }
    }
}
