package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * encodings:
 * path:string
 * name:string
 * size:number
 */
open class NativeAudioFile (
	@JsonNotNull
	var path: String,
	@JsonNotNull
	var name: String,
	@JsonNotNull
	var size: Number,
) : UTSObject() {
}
