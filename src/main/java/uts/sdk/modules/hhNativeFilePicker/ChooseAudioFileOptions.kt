package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.UTSObject

/**
 * Options for choosing one audio file.
 */
/**
 * encodings:
 * success:function
 * fail:function
 */
open class ChooseAudioFileOptions (
	/** Called with the selected file metadata when the user chooses a file. */
	var success: (result: NativeAudioFile) -> Unit,
	/** 错误回调可选 */
	var fail: ((message: String) -> Unit)? = null,
) : UTSObject() {
}
