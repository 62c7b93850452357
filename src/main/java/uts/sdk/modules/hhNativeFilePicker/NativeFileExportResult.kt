package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * encodings:
 * path:string
 * name:string
 * uri:string
 * displayPath:string
 * size:number
 * method:string
 */
open class NativeFileExportResult (
	/** Saved file path. */
	@JsonNotNull
	var path: String,
	/** Saved display name. */
	@JsonNotNull
	var name: String,
	/** Native URI, when available. */
	var uri: String? = null,
	/** Human readable saved location, if known. */
	var displayPath: String? = null,
	/** Saved file size, if known. */
	var size: Number? = null,
	/** Export method. */
	var method: String? = null,
) : UTSObject() {
}
