/*
 * Carries export options as a JSON object; filePath, fileName and success are lateinit, so reading
 * them before assignment throws.
 */
package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ExportFileOptionsJSONObject : UTSJSONObject() {
    lateinit var filePath: String
    lateinit var fileName: String
    var targetUri: String? = null
    var destination: String? = null
    lateinit var success: UTSCallback
    var fail: UTSCallback? = null
}
