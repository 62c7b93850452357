/*
 * Drives exportFileByJs through JsCall under Robolectric and checks either the
 * NativeFileExportResult it returns on success or its fail message. Before each test an Activity
 * is built and set as UTSAndroid.activity, and afterwards SDK_INT is restored and the activity
 * cleared. The tests cover media-store export of audio and album images, writing into a given
 * target uri, legacy public-folder export below API 29 with its permission, storage-state and
 * duplicate-name rules, and the early failures for a missing Activity and an empty source.
 */
package uts.sdk.modules.hhNativeFilePicker

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportFileTest {
    private lateinit var activity: Activity
    /**
     * The value is captured when the test class is built, so tearDown can restore it after the
     * legacy test overrides it by reflection.
     */
    private val sdk = Build.VERSION.SDK_INT

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // getUniActivity returns this field, so this is how the export code finds its Activity.
        UTSAndroid.activity = activity
    }

    @After
    fun tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        UTSAndroid.activity = null
    }

    private fun source(name: String, bytes: ByteArray): File {
        val file = File(activity.cacheDir, name)
        file.writeBytes(bytes)
        return file
    }

    /**
     * await pumps the main looper until success or fail records one answer, then returns that
     * single answer.
     */
    private fun export(file: File, name: String, destination: String? = null, targetUri: String? = null): Any? =
        JsCall.await(JsCall.exportFile(file.absolutePath, name, destination, targetUri))

    /**
     * Reading through the content resolver proves the bytes can be reached through the returned
     * uri, not only that a file exists.
     */
    private fun readBack(uri: String): ByteArray =
        activity.contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() }

    @Test
    fun mediaStoreExportsAudioToMusicAndAlbumImageToPictures() {
        // Bytes cycle through 0..250, so a dropped or reordered chunk changes the content that
        // assertArrayEquals compares.
        val bytes = ByteArray(100_000) { (it % 251).toByte() }
        // No destination is given and the extension is upper case, yet the file is still classed
        // as audio and placed under Music.
        val song = export(source("src.mp3", bytes), "My Song.MP3") as NativeFileExportResult
        assertEquals("My Song.MP3", song.name)
        assertEquals("Music/碳基圈/My Song.MP3", song.displayPath)
        assertEquals(bytes.size.toDouble(), song.size!!.toDouble(), 0.0)
        assertEquals("android-native-media-store", song.method)
        assertTrue(song.uri!!.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()))
        assertArrayEquals(bytes, readBack(song.uri!!))

        // With the photo-album destination, an image goes to Pictures and reports a separate
        // method.
        val cover = export(source("cover.png", byteArrayOf(1, 2, 3)), "cover.png", "photo-album") as NativeFileExportResult
        assertEquals("Pictures/碳基圈/cover.png", cover.displayPath)
        assertEquals("android-native-photo-media-store", cover.method)
        assertTrue(cover.uri!!.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
    }

    @Test
    fun targetUriReceivesTheSameBytesOverALongerDocument() {
        val bytes = "lyrics".toByteArray()
        val target = File(activity.cacheDir, "out.lrc")
        // The target starts at 25 bytes and "lyrics" is 6, so the check below fails if the old
        // tail is left behind instead of the document being truncated.
        target.writeBytes("an older, longer document".toByteArray())
        val uri = Uri.fromFile(target).toString()
        // The call returns the given uri unchanged as result.uri.
        val result = export(source("a.lrc", bytes), "a.lrc", targetUri = uri) as NativeFileExportResult
        assertEquals("android-native-document-uri", result.method)
        assertEquals("系统文件/a.lrc", result.displayPath)
        assertEquals(uri, result.uri)
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun legacyStorageNeedsThePermissionAndKeepsTakenNames() {
        // Forcing API 28 selects the legacy public-folder path; tearDown puts the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        // Storage is mounted so that the first failure comes from the missing permission rather
        // than from the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val file = source("a.mp3", byteArrayOf(7, 8, 9))
        // requestSystemPermission only reports the current grant state, so with nothing granted
        // the export fails.
        assertEquals("exportFile:fail storage permission denied", export(file, "a.mp3"))

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val first = export(file, "a.mp3") as NativeFileExportResult
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "碳基圈")
        assertEquals(File(folder, "a.mp3").absolutePath, first.path)
        assertEquals("android-native-legacy-public", first.method)
        assertArrayEquals(byteArrayOf(7, 8, 9), File(first.path).readBytes())
        // Exporting the same name again finds a.mp3 taken and numbers the new file before the
        // extension.
        val second = export(file, "a.mp3") as NativeFileExportResult
        assertEquals("a (1).mp3", second.name)

        // Even with the permission granted, an unmounted volume is rejected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertEquals("exportFile:fail 公共存储当前不可写", export(file, "b.mp3"))
    }

    @Test
    fun failsWithoutActivityAtOnceAndOnEmptySource() {
        UTSAndroid.activity = null
        // Without an Activity the fail is delivered synchronously, so the list already holds the
        // message without await.
        assertEquals(listOf("exportFile:fail no Activity"), JsCall.exportFile("/none.mp3", "a.mp3"))
        UTSAndroid.activity = activity

        assertEquals("exportFile:fail 源文件为空", export(source("empty.mp3", ByteArray(0)), "a.mp3"))
    }

    @Test
    fun chooseAudioFileAlwaysFails() {
        // The fail arrives synchronously, so the returned list is compared directly.
        assertEquals(listOf("Android 文件选择器由 Native.js 提供"), JsCall.chooseAudioFile())
    }
}
