package uts.sdk.modules.hhNativeFilePicker

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the uni-app runtime's part for one call and prints one line.
 * mvn -q test -Dtest=HostExample -Dfile=PATH -Dname=NAME [-Ddestination=photo-album] [-DtargetUri=URI]
 * With no -Dfile it calls chooseAudioFileByJs.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = System.getProperty("file")
        val answers = if (file.isNullOrEmpty()) {
            JsCall.chooseAudioFile()
        } else {
            val name = System.getProperty("name")
            JsCall.exportFile(file, if (name.isNullOrEmpty()) java.io.File(file).name else name,
                System.getProperty("destination"), System.getProperty("targetUri"))
        }
        val answer = JsCall.await(answers)
        if (answer is NativeFileExportResult) {
            println("success path=${answer.path} name=${answer.name} uri=${answer.uri} displayPath=${answer.displayPath} size=${answer.size} method=${answer.method}")
        } else {
            println("fail $answer")
        }
    }
}
