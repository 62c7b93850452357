/*
 * Copies a file given as a content URI, file URI, absolute path or app-relative path into shared
 * storage on Android, and reports the result through success and fail callbacks. exportFile fails
 * at once without an Activity. On Android 6 to 9 with no target URI it first obtains the storage
 * write permission, then hands off to runExport. runExport runs on the io dispatcher and picks one
 * of three writers: a caller-supplied document URI, a pending MediaStore entry on Android 10 and
 * later, or a file in a public directory. Each writer gets an expected length from sourceSize,
 * copies the bytes with openSource and copyStream, and checks the copied length against a known
 * expected one.
 */
package uts.sdk.modules.hhNativeFilePicker

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.toString
import io.dcloud.uts.task.UTSTaskDispatcher

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Returns the lowercased text after the last dot, or an empty string when there is no dot or the
 * name ends with one. For "Song.MP3" the dot is at index 4, so the result is "mp3", while
 * "archive." gives "".
 */
fun extensionOf(name: String): String {
  val dotIndex = name.lastIndexOf(".")
  if (dotIndex < 0 || dotIndex == name.length - 1) {
    return ""
  }
  return name.substring(dotIndex + 1).lowercase()
}

/**
 * Matching ignores case because extensionOf lowercases the extension, so "track.FLAC" counts as
 * audio.
 */
fun isAudioFile(name: String): Boolean {
  val extension = extensionOf(name)
  return extension == "mp3" || extension == "m4a" || extension == "aac" ||
    extension == "wav" || extension == "flac" || extension == "ogg"
}

/**
 * Unknown or missing extensions fall back to application/octet-stream; the result is stored as the
 * MediaStore MIME type and passed to the media scanner.
 */
fun mimeOf(name: String): String {
  return when (extensionOf(name)) {
    "mp3" -> "audio/mpeg"
    "m4a" -> "audio/mp4"
    "aac" -> "audio/aac"
    "wav" -> "audio/wav"
    "flac" -> "audio/flac"
    "ogg" -> "audio/ogg"
    "lrc", "txt" -> "text/plain"
    "pdf" -> "application/pdf"
    "zip" -> "application/zip"
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "webp" -> "image/webp"
    else -> "application/octet-stream"
  }
}

/**
 * Trims the name, replaces path separators, wildcard and quote characters, angle brackets, pipe
 * and control characters with underscores, then strips trailing dots and spaces. For "a/b:c.txt. "
 * the result is "a_b_c.txt". A name left empty, or equal to "." or "..", becomes download.bin.
 */
fun cleanName(raw: String): String {
  val cleaned = raw.trim()
    .replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001f]"), "_")
    .replace(Regex("[. ]+$"), "")
  return if (cleaned.isEmpty() || cleaned == "." || cleaned == "..") "download.bin" else cleaned
}

/**
 * Works from the cleaned name and honours a photo-album request only for jpg, jpeg, png or webp.
 * An mp3 sent to "photo-album" still lands in Music, and other files go to Downloads. relativePath
 * appends a fixed subfolder to that root.
 */
fun exportTarget(fileName: String, destination: String?): ExportTarget {
  val name = cleanName(fileName)
  val audio = isAudioFile(name)
  val extension = extensionOf(name)
  val image = extension == "jpg" || extension == "jpeg" ||
    extension == "png" || extension == "webp"
  // Only images may go to the photo album; everything else falls back to Music or Downloads
  val photoAlbum = destination == "photo-album" && image
  val root = if (photoAlbum) {
    Environment.DIRECTORY_PICTURES
  } else if (audio) {
    Environment.DIRECTORY_MUSIC
  } else {
    Environment.DIRECTORY_DOWNLOADS
  }
  return ExportTarget(
    name = name,
    mime = mimeOf(name),
    isAudio = audio,
    isPhotoAlbum = photoAlbum,
    publicRoot = root,
    relativePath = root + "/碳基圈"
  )
}

fun openSource(filePath: String, resolver: ContentResolver): InputStream {
  if (filePath.startsWith("content://")) {
    return resolver.openInputStream(Uri.parse(filePath)) ?: throw Exception("无法读取源文件 URI")
  }

  val path = if (filePath.startsWith("file://")) {
    filePath.substring("file://".length)
  } else if (filePath.startsWith("/")) {
    filePath
  } else {
    UTSAndroid.convert2AbsFullPath(filePath)
  }

  val file = File(path)
  if (!file.exists() || !file.isFile) {
    throw Exception("源文件不存在")
  }
  if (file.length() <= 0L) {
    throw Exception("源文件为空")
  }
  return FileInputStream(file)
}

/**
 * Callers treat 0 as an empty source and a negative value as an unknown size, which skips their
 * length comparison. A missing local file reports length 0, so it is rejected as empty before
 * openSource runs.
 */
fun sourceSize(filePath: String, resolver: ContentResolver): Number {
  if (filePath.startsWith("content://")) {
    resolver.openFileDescriptor(Uri.parse(filePath), "r")?.use { descriptor ->
      return descriptor.statSize
    }
    return -1
  }

  val path = if (filePath.startsWith("file://")) {
    filePath.substring("file://".length)
  } else if (filePath.startsWith("/")) {
    filePath
  } else {
    UTSAndroid.convert2AbsFullPath(filePath)
  }
  return File(path).length()
}

/**
 * Copies in 64 KiB chunks until read returns -1 and counts bytes in a Double, so large totals
 * don't overflow an Int. The stream is flushed but not closed; the callers' use blocks close it.
 * Copying nothing throws, which catches an empty source whose size was unknown.
 */
fun copyStream(input: InputStream, output: OutputStream): Number {
  val buffer = ByteArray(64 * 1024)
  var total = 0.0
  while (true) {
    val read = input.read(buffer)
    if (read < 0) {
      break
    }
    if (read == 0) {
      continue
    }
    output.write(buffer, 0, read)
    total += read
  }
  output.flush()
  if (total <= 0) {
    throw Exception("复制结果为空")
  }
  return total
}

/**
 * Inserts a pending MediaStore row in the Images, Audio or Downloads collection, streams the
 * source into it, then publishes it by clearing IS_PENDING. Any exception after the insert deletes
 * the row and is rethrown, so a failed copy leaves no half-written entry.
 */
fun exportMediaStore(activity: Activity, options: ExportFileOptions): NativeFileExportResult {
  val resolver = activity.contentResolver
  val target = exportTarget(options.fileName, options.destination)
  // Declared outside the try so the catch block knows whether a row exists to delete.
  var uri: Uri? = null
  try {
    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.name)
    values.put(MediaStore.MediaColumns.MIME_TYPE, target.mime)
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, target.relativePath)
    // Keep the entry hidden until the copy has been verified
    values.put(MediaStore.MediaColumns.IS_PENDING, 1)

    val collection = if (target.isPhotoAlbum) {
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    } else if (target.isAudio) {
      MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    } else {
      MediaStore.Downloads.EXTERNAL_CONTENT_URI
    }
    uri = resolver.insert(collection, values) ?: throw Exception("MediaStore 创建文件失败")

    // Measured after the insert, so an empty source still goes through the row cleanup in catch.
    val expectedSize = sourceSize(options.filePath, resolver)
    if (expectedSize.toDouble() == 0.0) {
      throw Exception("源文件为空")
    }

    val output = resolver.openOutputStream(uri, "w") ?: throw Exception("MediaStore 输出流不可用")
    val actualSize = BufferedOutputStream(output, 64 * 1024).use { bufferedOutput ->
      BufferedInputStream(openSource(options.filePath, resolver), 64 * 1024).use { bufferedInput ->
        copyStream(bufferedInput, bufferedOutput)
      }
    }
    // Only a known size is compared: an expected 5000 bytes against 4096 copied throws, and the
    // row is deleted.
    if (expectedSize.toDouble() > 0 && actualSize.toDouble() != expectedSize.toDouble()) {
      throw Exception("MediaStore 文件长度不一致")
    }

    val publish = ContentValues()
    publish.put(MediaStore.MediaColumns.IS_PENDING, 0)
    // update returns the number of rows changed; zero means the entry stayed pending, and catch
    // removes it.
    val updated = resolver.update(uri, publish, null, null)
    if (updated < 1) {
      throw Exception("MediaStore 发布文件失败")
    }

    return NativeFileExportResult(
      uri.toString(),
      target.name,
      uri.toString(),
      target.relativePath + "/" + target.name,
      actualSize,
      if (target.isPhotoAlbum) "android-native-photo-media-store" else "android-native-media-store"
    )
  } catch (error: Exception) {
    if (uri != null) {
      try {
        resolver.delete(uri, null, null)
      } catch (_: Exception) {
      }
    }
    throw error
  }
}

/**
 * Puts the index before the last extension, so "song.mp3" with 2 gives "song (2).mp3". When there
 * is no dot, or the last dot is at position 0 as in ".nomedia", the suffix goes at the end.
 */
fun duplicateName(name: String, index: Number): String {
  val dot = name.lastIndexOf(".")
  return if (dot <= 0) {
    "$name (${index.toString(10)})"
  } else {
    name.substring(0, dot) + " (" + index.toString(10) + ")" + name.substring(dot)
  }
}

/**
 * createNewFile fails for any existing name, so each attempt both tests and reserves a name.
 * Attempt 0 uses the plain name and attempts 1 to 999 add "(1)" through "(999)". The returned file
 * already exists and is empty.
 */
fun uniqueDestination(directory: File, name: String): File {
  var attempt = 0
  while (attempt < 1000) {
    val candidateName = if (attempt == 0) name else duplicateName(name, attempt)
    val candidate = File(directory, candidateName)
    if (candidate.createNewFile()) {
      return candidate
    }
    attempt += 1
  }
  throw Exception("公共目录内同名文件过多")
}

/**
 * Used below Android 10, where it writes into a subfolder of a public directory. The mount check,
 * folder creation and name reservation run before the try, so only failures after a file is
 * reserved delete it.
 */
fun exportLegacy(activity: Activity, options: ExportFileOptions): NativeFileExportResult {
  if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
    throw Exception("公共存储当前不可写")
  }

  val target = exportTarget(options.fileName, options.destination)
  val publicRoot = Environment.getExternalStoragePublicDirectory(target.publicRoot)
  val directory = File(publicRoot, "碳基圈")
  // A missing folder that mkdirs cannot create throws here; an existing path that is a plain file
  // is rejected by the isDirectory check.
  if (!directory.exists() && !directory.mkdirs()) {
    throw Exception("创建公共目录失败")
  }
  if (!directory.isDirectory) {
    throw Exception("公共目录无效")
  }

  val destination = uniqueDestination(directory, target.name)
  try {
    val expectedSize = sourceSize(options.filePath, activity.contentResolver)
    if (expectedSize.toDouble() == 0.0) {
      throw Exception("源文件为空")
    }

    val fileOutput = FileOutputStream(destination, false)
    val actualSize = BufferedOutputStream(fileOutput, 64 * 1024).use { bufferedOutput ->
      val size = BufferedInputStream(openSource(options.filePath, activity.contentResolver), 64 * 1024).use { bufferedInput ->
        copyStream(bufferedInput, bufferedOutput)
      }
      // Forces the written bytes to disk before the stream closes, so the length checks below read
      // the final size.
      fileOutput.fd.sync()
      size
    }

    // The file must exist and be non-empty, match a known expected size, and match the count
    // copyStream reported.
    if (!destination.exists() || destination.length() <= 0) {
      throw Exception("公共文件写入校验失败")
    }
    if (expectedSize.toDouble() > 0 && destination.length().toDouble() != expectedSize.toDouble()) {
      throw Exception("公共文件写入校验失败")
    }
    if (destination.length().toDouble() != actualSize.toDouble()) {
      throw Exception("公共文件写入校验失败")
    }

    // Registers the new file with the media index under its MIME type; no callback is passed, so
    // the scan result is not awaited.
    MediaScannerConnection.scanFile(activity, arrayOf(destination.absolutePath), arrayOf(target.mime), null)
    val displayName = destination.name
    val absolutePath = destination.absolutePath
    return NativeFileExportResult(
      absolutePath,
      displayName,
      null,
      absolutePath,
      actualSize,
      if (target.isPhotoAlbum) "android-native-photo-legacy" else "android-native-legacy-public"
    )
  } catch (error: Exception) {
    // Removes the reserved or partly written file and swallows any delete error, so the original
    // exception is rethrown.
    try {
      destination.delete()
    } catch (_: Exception) {
    }
    throw error
  }
}

/**
 * Writes into a URI the caller already obtained, opening it with "wt" so old content is truncated.
 * Unlike the other writers, it deletes nothing on failure. The reported name is cleanName of the
 * requested name, not the document's own name.
 */
fun exportDocumentUri(activity: Activity, options: ExportFileOptions): NativeFileExportResult {
  val target = options.targetUri
  if (target == null || target.length == 0) {
    throw Exception("系统文件 URI 为空")
  }
  val resolver = activity.contentResolver
  val uri = Uri.parse(target)
  val expectedSize = sourceSize(options.filePath, resolver)
  if (expectedSize.toDouble() == 0.0) {
    throw Exception("源文件为空")
  }

  val output = resolver.openOutputStream(uri, "wt") ?: throw Exception("系统文件输出流不可用")
  val actualSize = BufferedOutputStream(output, 64 * 1024).use { bufferedOutput ->
    BufferedInputStream(openSource(options.filePath, resolver), 64 * 1024).use { bufferedInput ->
      copyStream(bufferedInput, bufferedOutput)
    }
  }
  if (expectedSize.toDouble() > 0 && actualSize.toDouble() != expectedSize.toDouble()) {
    throw Exception("系统文件长度不一致")
  }

  // Reopens the written document to confirm that the provider reports a non-zero size.
  val completed = resolver.openFileDescriptor(uri, "r") ?: throw Exception("无法校验系统文件")
  completed.use { descriptor ->
    if (descriptor.statSize == 0L) {
      throw Exception("系统文件为空")
    }
  }
  return NativeFileExportResult(
    target,
    cleanName(options.fileName),
    target,
    "系统文件/" + cleanName(options.fileName),
    actualSize,
    "android-native-document-uri"
  )
}

/**
 * Falls back to toString, which includes the exception class, when the message is null or empty.
 */
fun errorMessage(error: Exception): String {
  val message = error.message
  if (message != null && message.length > 0) {
    return message
  }
  return error.toString()
}

/**
 * A non-empty targetUri takes priority over the SDK-based choice. Both outcomes are posted back on
 * callbackDispatcher, not on the io thread, and failures get an "exportFile:fail " prefix.
 */
fun runExport(activity: Activity, options: ExportFileOptions, callbackDispatcher: UTSTaskDispatcher) {
  UTSAndroid.getDispatcher("io").async({ _ ->
    try {
      val targetUri = options.targetUri
      val result = if (targetUri != null && targetUri.length > 0) {
        exportDocumentUri(activity, options)
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        exportMediaStore(activity, options)
      } else {
        exportLegacy(activity, options)
      }
      callbackDispatcher.async({ _ ->
        options.success(result)
      }, null)
    } catch (error: Exception) {
      val failure = "exportFile:fail " + errorMessage(error)
      callbackDispatcher.async({ _ ->
        options.fail?.invoke(failure)
      }, null)
    }
  }, null)
}

/**
 * Only calls fail, when it is set; success is never invoked.
 */
fun chooseAudioFile(options: ChooseAudioFileOptions) {
  options.fail?.invoke("Android 文件选择器由 Native.js 提供")
}

/**
 * Posts through the dispatcher so permission failures arrive the same way as export results.
 */
fun failExport(options: ExportFileOptions, callbackDispatcher: UTSTaskDispatcher, message: String) {
  callbackDispatcher.async({ _ ->
    options.fail?.invoke(message)
  }, null)
}

/**
 * Captures the current dispatcher for callbacks before any work starts. A document URI needs no
 * storage permission, so it goes straight to runExport.
 */
fun exportFile(options: ExportFileOptions) {
  val dispatcher = UTSAndroid.getDispatcher()
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    // Invoked directly rather than posted, so this failure arrives synchronously.
    options.fail?.invoke("exportFile:fail no Activity")
    return
  }
  val targetUri = options.targetUri
  if (targetUri != null && targetUri.length > 0) {
    runExport(activity, options, dispatcher)
    return
  }
  // Legacy public storage needs the runtime write permission on Android 6 to 9
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    val permissions = _uA("android.permission.WRITE_EXTERNAL_STORAGE")
    if (UTSAndroid.checkSystemPermissionGranted(activity, permissions)) {
      runExport(activity, options, dispatcher)
      return
    }
    // Only the first callback may finish the export
    var handled = false
    UTSAndroid.requestSystemPermission(activity, permissions, { granted, _ ->
      if (!handled) {
        handled = true
        if (granted) {
          runExport(activity, options, dispatcher)
        } else {
          failExport(options, dispatcher, "exportFile:fail storage permission denied")
        }
      }
    }, { doNotAskAgain, _ ->
      if (!handled) {
        handled = true
        failExport(
          options,
          dispatcher,
          if (doNotAskAgain) "exportFile:fail storage permission permanently denied" else "exportFile:fail storage permission denied"
        )
      }
    })
    return
  }
  runExport(activity, options, dispatcher)
}

/**
 * Wraps the JS-facing options so results from chooseAudioFile reach the original callbacks.
 */
fun chooseAudioFileByJs(options: ChooseAudioFileOptionsJSONObject) {
  chooseAudioFile(ChooseAudioFileOptions({ file ->
    options.success.invoke(file)
  }, { message ->
    options.fail?.invoke(message)
  }))
}

/**
 * Rebuilds ExportFileOptions from the JS-facing object field by field and forwards success and
 * fail.
 */
fun exportFileByJs(options: ExportFileOptionsJSONObject) {
  exportFile(ExportFileOptions(options.filePath, options.fileName, options.targetUri, options.destination, { result ->
    options.success.invoke(result)
  }, { message ->
    options.fail?.invoke(message)
  }))
}
