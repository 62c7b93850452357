/*
 * Unit tests for the pure helpers behind the export. They cover name cleaning, choosing the target
 * folder and mime type, numbering duplicate names, and copying a stream that can return
 * zero-length reads.
 */
package uts.sdk.modules.hhNativeFilePicker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun cleanNameReplacesUnsafeCharactersAndFallsBack() {
        // Surrounding spaces and trailing dots are dropped, and the slash becomes an underscore: "
        // a/b.mp3.. " becomes "a_b.mp3".
        assertEquals("a_b.mp3", cleanName("  a/b.mp3.. "))
        // The colon, the asterisk and the control character U+0001 are each replaced by one
        // underscore.
        assertEquals("a_b_c_.txt", cleanName("a:b*c\u0001.txt"))
        // When nothing is left after trimming, the fixed fallback name is used.
        assertEquals("download.bin", cleanName(" .. "))
    }

    @Test
    fun exportTargetPicksFolderByKindAndDestination() {
        val album = exportTarget("cover.png", "photo-album")
        assertTrue(album.isPhotoAlbum)
        assertEquals("Pictures/碳基圈", album.relativePath)
        // The same image without a destination lands in Download instead of Pictures.
        assertEquals("Download/碳基圈", exportTarget("cover.png", null).relativePath)
        // Audio ignores the photo-album destination: it goes to Music, is not flagged as album,
        // and gets its mime from an upper-case extension.
        val song = exportTarget("Song.MP3", "photo-album")
        assertFalse(song.isPhotoAlbum)
        assertEquals("Music/碳基圈", song.relativePath)
        assertEquals("audio/mpeg", song.mime)
        // A name with no extension gets the generic binary mime type.
        assertEquals("application/octet-stream", exportTarget("readme", null).mime)
    }

    @Test
    fun duplicateNameNumbersBeforeTheExtension() {
        assertEquals("song (1).mp3", duplicateName("song.mp3", 1))
        // A name that starts with a dot is treated as having no extension, so the number goes at
        // the end.
        assertEquals(".nomedia (2)", duplicateName(".nomedia", 2))
        assertEquals("readme (3)", duplicateName("readme", 3))
    }

    @Test
    fun copyStreamSkipsZeroReadsAndRejectsNothingCopied() {
        // Each read is capped by the next queued value (0, 2, 0, 1), then returns -1, giving 0, 2,
        // 0 and 1 bytes. copyStream must keep looping on zero reads and stop only at -1, for a
        // total of 3.
        val reads = ArrayDeque(listOf(0, 2, 0, 1))
        val data = ByteArrayInputStream(byteArrayOf(4, 5, 6))
        val stuttering = object : InputStream() {
            override fun read(): Int = data.read()
            override fun read(b: ByteArray, off: Int, len: Int): Int =
                if (reads.isEmpty()) -1 else data.read(b, off, minOf(len, reads.removeFirst()))
        }
        val output = ByteArrayOutputStream()
        assertEquals(3.0, copyStream(stuttering, output).toDouble(), 0.0)
        assertEquals(listOf<Byte>(4, 5, 6), output.toByteArray().toList())

        // An input that yields no bytes makes copyStream throw, with the empty-copy message
        // checked here.
        val error = runCatching { copyStream(ByteArrayInputStream(ByteArray(0)), ByteArrayOutputStream()) }.exceptionOrNull()
        assertEquals("复制结果为空", error?.message)
    }
}
