// Stand-in for DCloud's uni-app runtime: runs tasks on one thread's looper.
package io.dcloud.uts.task

import android.os.Handler
import android.os.Looper

class UTSTaskDispatcher(looper: Looper) {
    private val handler = Handler(looper)

    fun async(task: (param: Any?) -> Unit, param: Any?) {
        handler.post { task(param) }
    }
}
