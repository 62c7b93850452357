package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * encodings:
 * name:string
 * mime:string
 * isAudio:bool
 * isPhotoAlbum:bool
 * publicRoot:string
 * relativePath:string
 */
open class ExportTarget (
	@JsonNotNull
	var name: String,
	@JsonNotNull
	var mime: String,
	@JsonNotNull
	var isAudio: Boolean = false,
	@JsonNotNull
	var isPhotoAlbum: Boolean = false,
	@JsonNotNull
	var publicRoot: String,
	@JsonNotNull
	var relativePath: String,
) : UTSObject() {
}
