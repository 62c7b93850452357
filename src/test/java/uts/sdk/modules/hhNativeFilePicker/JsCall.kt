package uts.sdk.modules.hhNativeFilePicker

import android.os.Looper
import io.dcloud.uts.UTSCallback
import org.robolectric.Shadows.shadowOf

/**
 * The uni-app runtime's side of a call: JS options whose success and fail record what they are
 * given, and the main looper pumped until one of them answers.
 */
object JsCall {
    private fun recorder(answers: MutableList<Any?>): UTSCallback = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            answers.add(args.single())
            return null
        }
    }

    /** Calls exportFileByJs and returns the answers list, which a synchronous fail fills at once. */
    fun exportFile(filePath: String, fileName: String, destination: String? = null, targetUri: String? = null): MutableList<Any?> {
        val answers = ArrayList<Any?>()
        val options = ExportFileOptionsJSONObject()
        options.filePath = filePath
        options.fileName = fileName
        options.destination = destination
        options.targetUri = targetUri
        options.success = recorder(answers)
        options.fail = recorder(answers)
        exportFileByJs(options)
        return answers
    }

    /** Calls chooseAudioFileByJs and returns the answers list. */
    fun chooseAudioFile(): MutableList<Any?> {
        val answers = ArrayList<Any?>()
        val options = ChooseAudioFileOptionsJSONObject()
        options.success = recorder(answers)
        options.fail = recorder(answers)
        chooseAudioFileByJs(options)
        return answers
    }

    /** The one answer: a NativeFileExportResult from success, or the fail message. */
    fun await(answers: MutableList<Any?>): Any? {
        val deadline = System.currentTimeMillis() + 20_000
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answers.single()
    }
}
