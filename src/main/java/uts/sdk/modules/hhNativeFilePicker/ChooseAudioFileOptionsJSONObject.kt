/*
 * Carries audio-choose options as a JSON object: required success, optional fail callback.
 */
package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseAudioFileOptionsJSONObject : UTSJSONObject() {
    lateinit var success: UTSCallback
    var fail: UTSCallback? = null
}
