/*
 * Checks the Bundle round trips of the app's own items and of ExoPlayer types. It also checks the
 * other roles the DispatchAdapter and FeatureAdapter objects play: cursor readers, a failure
 * wrapper, listener and DRM events, extractors, an installer-name extractor and component
 * factories. Robolectric supplies the Android classes, the application and a controllable main
 * looper.
 */
package app.bundle

import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.TimestampAdjuster
import com.google.common.collect.ImmutableList
import com.google.firebase.datatransport.TransportFactory
import com.google.firebase.messaging.FirebaseMessaging
import components.Container
import failure.PlayerFailure
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import priority.Priority
import sync.SyncException
import transport.TransportTarget

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    /**
     * The Robolectric application, used as a context and as the only object the test container
     * hands out.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test fun ownItemsSurviveToBundle() {
        val request = MediaEntry.RequestInfo(MediaEntry.RequestInfo.Builder().apply { uri = Uri.parse("http://a/b"); searchQuery = "q" })
        val entry = MediaEntry("id", MediaEntry.ClippingValues(5, 9), null, MediaEntry.LiveSettings(3), MediaDetails("t"), request)
        // Restored through the entry's CREATOR, which must also rebuild the nested items from
        // their child Bundles.
        val back = MediaEntry.CREATOR.itemFromBundle(entry.toBundle()) as MediaEntry
        assertEquals(listOf("id", 9L, 3L, "t", "q", request.uri), listOf(back.mediaId, back.clipping.endPositionMs,
            back.live.targetOffsetMs, back.details.title, back.request.searchQuery, back.request.uri))
        // No local settings were given, so none were written and none come back.
        assertNull(back.local)
        // Builds a one-ad, server-side group at time t, so the two groups differ only in their
        // time.
        val group = { t: Long -> AdState.Group(t, 1, 1, intArrayOf(1), arrayOf(Uri.parse("http://ad")), longArrayOf(7), 0, true) }
        val ads = AdState.CREATOR.itemFromBundle(AdState(null, arrayOf(group(0), group(10)), 4, 100, 1).toBundle()) as AdState
        assertEquals(listOf(0L, 10L), ads.groups.map { it.timeUs })
        assertEquals(Uri.parse("http://ad"), ads.groups[1].uris[0])
        assertEquals(listOf(4L, 100L), listOf(ads.resumePositionUs, ads.contentDurationUs))
    }

    @Test fun missingKeysFallBack() {
        // An empty Bundle exercises every fallback: live and request settings come back as the
        // shared default instances.
        val entry = MediaEntry.CREATOR.itemFromBundle(Bundle()) as MediaEntry
        assertSame(MediaEntry.LiveSettings.UNSET, entry.live)
        assertSame(MediaEntry.RequestInfo.EMPTY, entry.request)
        assertEquals(C.TIME_UNSET, (AdState.CREATOR.itemFromBundle(Bundle()) as AdState).contentDurationUs)
        assertThrows(NullPointerException::class.java) { MediaEntry.AdsSettings.CREATOR.itemFromBundle(Bundle()) }
    }

    @Test fun exoPlayerCreatorsRestore() {
        val info = DeviceInfo(DeviceInfo.PLAYBACK_TYPE_REMOTE, 1, 9)
        // An ExoPlayer DeviceInfo written by its own toBundle must come back equal through the
        // adapter.
        assertEquals(info, DispatchAdapter(14).fromBundle(info.toBundle()))
        // A single track group of one format with id a, which is not adaptive, is handled and is
        // selected.
        val tracks = Tracks(ImmutableList.of(Tracks.Group(TrackGroup(Format.Builder().setId("a").build()), false,
            intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(true))))
        assertEquals(tracks, FeatureAdapter(0).fromBundle(tracks.toBundle()))
    }

    @Test fun cursorRows() {
        val cursor = MatrixCursor(arrayOf("_id", "name", "priority", "extras"))
        cursor.addRow(arrayOf(1, "cct", 2, Base64.encodeToString(byteArrayOf(7), Base64.DEFAULT)))
        cursor.addRow(arrayOf(2, "log", 0, null))
        // The cursor rows become TransportTarget objects in row order.
        @Suppress("UNCHECKED_CAST") val targets = DispatchAdapter(0).apply(cursor) as List<TransportTarget>
        assertEquals(listOf("cct", "log"), targets.map { it.name })
        // The priority column holds the enum ordinal, so 2 maps to HIGHEST and 0 maps to DEFAULT.
        assertEquals(listOf(Priority.HIGHEST, Priority.DEFAULT), targets.map { it.priority })
        // The Base64 extras decode back to the single byte 7; the null column gives null extras.
        assertArrayEquals(byteArrayOf(7), targets[0].extras)
        assertNull(targets[1].extras)
        val ids = MatrixCursor(arrayOf("n")).apply { addRow(arrayOf(42L)) }
        // The same one-row cursor is read twice: the first call gives 42 and the second gives 0.
        assertEquals(listOf(42L, 0L), listOf(FeatureAdapter(0).apply(ids), FeatureAdapter(0).apply(ids)))
        // A failure passed to this step is expected to come out as a SyncException.
        assertThrows(SyncException::class.java) { DispatchAdapter(12).apply(IllegalStateException()) }
    }

    @Test fun listenersAndDrmEvents() {
        var failure: PlayerFailure? = null
        var frames = 0
        val listener = object : PlayerApi.Listener {
            override fun onPlayerError(error: PlayerFailure) { failure = error }
            override fun onRenderedFirstFrame() { frames++ }
        }
        // Across these two calls the listener receives one error and one rendered frame.
        DispatchAdapter(0).invoke(listener)
        FeatureAdapter(0).invoke(listener)
        assertEquals(listOf(2, 1003, 1), listOf(failure!!.type, failure!!.errorCode, frames))
        // Only the type and error code travel in the Bundle, and the code survives the trip.
        assertEquals(1003, (PlayerFailure.CREATOR.itemFromBundle(failure!!.toBundle()) as PlayerFailure).errorCode)

        val events = mutableListOf<String>()
        val dispatcher = DrmSessionEventListener.EventDispatcher()
        // The idle call below runs anything still queued on the main looper before the event order
        // is checked.
        dispatcher.addEventListener(Handler(Looper.getMainLooper()), object : DrmSessionEventListener {
            override fun onDrmKeysRemoved(windowIndex: Int, id: MediaSource.MediaPeriodId?) { events += "removed" }
            override fun onDrmKeysLoaded(windowIndex: Int, id: MediaSource.MediaPeriodId?) { events += "loaded" }
        })
        DispatchAdapter(0).accept(dispatcher)
        FeatureAdapter(0).accept(dispatcher)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("removed", "loaded"), events)
    }

    @Test fun extractors() {
        val format = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setContainerMimeType(MimeTypes.VIDEO_MP4).build()
        val source = ByteArrayDataSource(ByteArray(940) { if (it % 188 == 0) 0x47 else 0 }) // five empty TS packets
        val input = DefaultExtractorInput(source, 0, source.open(DataSpec(Uri.EMPTY)))
        // The adapter is expected to return an extractor for this .ts URI and input.
        assertNotNull(DispatchAdapter(0).createExtractor(Uri.parse("http://a/s.ts"), format, null,
            TimestampAdjuster(0), mapOf(), input, PlayerId.UNSET))
        assertNotNull(FeatureAdapter(0).createProgressiveMediaExtractor(C.TRACK_TYPE_VIDEO, format, false, listOf(), null, PlayerId.UNSET))
        assertThrows(ClassNotFoundException::class.java) { FeatureAdapter(0).getConstructor() }
    }

    @Test fun installerAndComponents() {
        // When no installer is recorded, the extracted value is the empty string.
        assertEquals("", DispatchAdapter(0).extract(app))
        app.packageManager.setInstallerPackageName(app.packageName, "com.store app/x")
        // The space and the slash in the installer name come back as underscores.
        assertEquals("com.store_app_x", DispatchAdapter(0).extract(app))
        // The container casts the app to whatever type is requested; the cast succeeds only for
        // types the app is.
        val container = object : Container { override fun <T> get(type: Class<T>): T = type.cast(app)!! }
        // Both factories are expected to build their object with the app as its context.
        assertSame(app, (FeatureAdapter(0).create(container) as TransportFactory).context)
        assertSame(app, (FeatureAdapter(1).create(container) as FirebaseMessaging).context)
    }
}
