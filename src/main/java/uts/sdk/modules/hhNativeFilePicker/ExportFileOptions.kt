package uts.sdk.modules.hhNativeFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options for exporting an existing local file.
 */
/**
 * encodings:
 * filePath:string
 * fileName:string
 * targetUri:string
 * destination:string
 * success:function
 * fail:function
 */
open class ExportFileOptions (
	/** Existing local file path. */
	@JsonNotNull
	var filePath: String,
	/** Preferred target display name, including extension. */
	@JsonNotNull
	var fileName: String,
	var targetUri: String? = null,
	var destination: String? = null,
	var success: (result: NativeFileExportResult) -> Unit,
	var fail: ((message: String) -> Unit)? = null,
) : UTSObject() {
}
