/*
 * Builds bundle-backed objects and answers callbacks, with the branch taken for each call chosen
 * by the kind code fixed at construction. The bundle factories rebuild ad groups, ads settings,
 * request info, timeline spans and track groups, or hand the bundle to ExoPlayer creators. The
 * cursor callback reads a single long, and the listener callbacks signal loaded DRM keys or a
 * first rendered frame. The feature-gate callback sets a flag, schedules a task, or installs the
 * crash handler and queues stored crash reports for upload. Kotlin visibility errors are
 * suppressed for the whole file.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.bundle

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor
import com.google.android.exoplayer2.source.chunk.ChunkExtractor
import com.google.android.exoplayer2.util.Consumer
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.MoreObjects
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar

import components.Container
import components.InstanceFactory
import crash.CrashHandler
import failure.PlayerFailure
import fbinternal.Checks
import fbinternal.FeatureGate
import fbinternal.SdkUtils
import files.Dirs
import mediautil.ListenerRegistry
import reports.Report
import reports.ReportCallback
import reports.ReportFilter
import sdk.ApiRequest
import sdk.BatchTask
import sdk.RequestBatch
import sdk.Sdk
import sdk.SdkSettings
import shield.Shield
import store.EventStore
import tasks.TaskHost
import tasks.TaskRunnable

import java.lang.reflect.Constructor

import org.json.JSONException
import org.json.JSONObject

/**
 * kind never changes after construction; methods that do not switch on it act the same for every
 * instance.
 */
class FeatureAdapter(val kind: Int) : BundleItem.Factory, ListenerRegistry.Event, FeatureGate.Callback,
    EventStore.Operation, Bundleable.Creator<Bundleable>, Consumer<Any>,
    DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, ChunkExtractor.Factory, TextInputLayout.f_2,
    InstanceFactory {

    /**
     * Kind 0 decodes an ad group, 2 ads settings, 3 request info, 5 a timeline span and 6 a track
     * group; any other kind, such as 1 or 4, goes to the PlayerFailure bundle constructor.
     */
    override fun itemFromBundle(bundle: Bundle): BundleItem {
        when (kind) {
            0 -> {
                // Missing primitive keys read as 0 or false, and missing arrays or URI lists
                // become empty arrays. An empty bundle therefore gives a client-side group at time
                // 0 with count 0 and no states.
                return AdState.Group(
                    bundle.getLong(AdState.Group.KEY_TIME_US),
                    bundle.getInt(AdState.Group.KEY_COUNT),
                    bundle.getInt(AdState.Group.KEY_ORIGINAL_COUNT),
                    bundle.getIntArray(AdState.Group.KEY_STATES) ?: intArrayOf(),
                    bundle.getParcelableArrayList<Uri>(AdState.Group.KEY_URIS)?.toTypedArray() ?: arrayOf(),
                    bundle.getLongArray(AdState.Group.KEY_DURATIONS_US) ?: longArrayOf(),
                    bundle.getLong(AdState.Group.KEY_CONTENT_RESUME_OFFSET_US),
                    bundle.getBoolean(AdState.Group.KEY_IS_SERVER_SIDE_INSERTED)
                )
            }
            2 -> {
                // The ad tag URI is required; a bundle without it throws NullPointerException from
                // the assertion.
                return MediaEntry.AdsSettings(MediaEntry.AdsSettings.Builder(
                    bundle.getParcelable<Uri>(MediaEntry.AdsSettings.KEY_AD_TAG_URI)!!))
            }
            3 -> {
                // Each field is copied as read, so a missing key leaves that field null.
                val builder = MediaEntry.RequestInfo.Builder()
                builder.uri = bundle.getParcelable<Uri>(MediaEntry.RequestInfo.KEY_URI)
                builder.searchQuery = bundle.getString(MediaEntry.RequestInfo.KEY_SEARCH_QUERY)
                builder.extras = bundle.getBundle(MediaEntry.RequestInfo.KEY_EXTRAS)
                return MediaEntry.RequestInfo(builder)
            }
            5 -> {
                // A missing duration becomes C.TIME_UNSET, while window index and position default
                // to 0 and the placeholder flag to false; a missing ad state falls back to
                // AdState.NONE.
                val windowIndex = bundle.getInt(MediaTimeline.Span.KEY_WINDOW_INDEX, 0)
                val durationUs = bundle.getLong(MediaTimeline.Span.KEY_DURATION_US, C.TIME_UNSET)
                val positionInWindowUs = bundle.getLong(MediaTimeline.Span.KEY_POSITION_IN_WINDOW_US, 0)
                val isPlaceholder = bundle.getBoolean(MediaTimeline.Span.KEY_IS_PLACEHOLDER, false)
                val adState = bundle.getBundle(MediaTimeline.Span.KEY_AD_STATE)?.let {
                    AdState.CREATOR.itemFromBundle(it) as AdState
                } ?: AdState.NONE
                // The first two arguments of set are passed as null because this decoder reads no
                // values for them.
                val span = MediaTimeline.Span()
                span.set(null, null, windowIndex, durationUs, positionInWindowUs, adState, isPlaceholder)
                return span
            }
            6 -> {
                // The track group bundle is required, and its length sizes the fallback arrays
                // below.
                val trackSet = TrackSet.CREATOR.itemFromBundle(bundle.getBundle(TrackList.Group.KEY_TRACK_GROUP)!!) as TrackSet
                // Missing support levels become an all-zero array and missing selection flags an
                // all-false array, one entry per track. For example, a 3-track set with neither
                // key gives [0,0,0] and [false,false,false].
                return TrackList.Group(trackSet,
                    bundle.getBoolean(TrackList.Group.KEY_ADAPTIVE, false), MoreObjects.firstNonNull(
                        bundle.getIntArray(TrackList.Group.KEY_SUPPORT), IntArray(trackSet.length)),
                    MoreObjects.firstNonNull(bundle.getBooleanArray(TrackList.Group.KEY_SELECTED),
                        BooleanArray(trackSet.length)))
            }
        }
        return PlayerFailure(bundle)
    }

    /**
     * Kind 13 decodes an ExoPlaybackException, 14 request metadata and 15 playback parameters; any
     * other kind decodes Tracks.
     */
    override fun fromBundle(bundle: Bundle): Bundleable {
        when (kind) {
            13 -> return ExoPlaybackException.CREATOR.fromBundle(bundle)
            14 -> return MediaItem.RequestMetadata.CREATOR.fromBundle(bundle)
            15 -> return PlaybackParameters.CREATOR.fromBundle(bundle)
        }
        return Tracks.CREATOR.fromBundle(bundle)
    }

    /**
     * Signals loaded DRM keys for every kind.
     */
    override fun accept(arg: Any) {
        (arg as DrmSessionEventListener.EventDispatcher).drmKeysLoaded()
    }

    /**
     * Reads column 0 of the next row as a long, or returns 0 when no row is left. Only one row is
     * read, so a first row holding 42 returns 42 even if more rows follow.
     */
    override fun apply(arg: Any): Any {
        var value: Long = 0
        if ((arg as Cursor).moveToNext()) {
            value = arg.getLong(0)
        }
        return value
    }

    /**
     * Tells the listener that the first frame was rendered, for every kind.
     */
    override fun invoke(arg: Any) {
        (arg as PlayerApi.Listener).onRenderedFirstFrame()
    }

    /**
     * A false result does nothing in any branch. Otherwise kind 9 sets a flag, kind 10 schedules a
     * task and any other kind sets up crash reporting.
     */
    override fun onCompleted(enabled: Boolean) {
        when (kind) {
            9 -> if (enabled) Sdk.secondGatedFeatureEnabled = true
            10 -> {
                if (!enabled) return
                // Nothing is scheduled while the shield marks TaskHost as crashing; any other
                // throwable goes to the shield.
                if (Shield.isCrashing(TaskHost::class.java)) return
                try {
                    val task = TaskRunnable(0)
                    try {
                        // Exceptions from execute, such as a rejected submission, are swallowed
                        // here and never reach the shield.
                        Sdk.getExecutor().execute(task)
                    } catch (e: Exception) {
                        // scheduling failures are ignored
                    }
                } catch (e: Throwable) {
                    Shield.handle(TaskHost::class.java, e)
                }
            }
            else -> {
                if (!enabled) return
                // The lock makes report sending and the check-then-install of the handler atomic,
                // so two callers cannot both see no instance and install two handlers.
                synchronized(CrashHandler.LOCK) {
                    if (SdkSettings.isEnabled()) {
                        CrashHandler.Reporter.sendPendingReports()
                    }
                    // An existing handler is kept, so repeated calls only log a warning.
                    if (CrashHandler.instance != null) {
                        Log.w("bd.a", "Already enabled!")
                    } else {
                        // The previous default handler, which may be null, is passed to the new
                        // handler. The new handler is then stored as the shared instance and set
                        // as the process-wide default.
                        val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? =
                            Thread.getDefaultUncaughtExceptionHandler()
                        val handler = CrashHandler(defaultUncaughtExceptionHandler)
                        CrashHandler.instance = handler
                        Thread.setDefaultUncaughtExceptionHandler(handler)
                    }
                }
                // Report upload and the shield flag run only when the CrashShield feature is on.
                if (FeatureGate.isEnabled(FeatureGate.Feature.CrashShield)) {
                    kotlin.jvm.internal.k_2.b = true
                    if (SdkSettings.isEnabled() && !SdkUtils.isRestricted()) {
                        // A missing instrument directory or a failed listing (null from listFiles)
                        // gives no files and so no requests.
                        val reportFiles = Dirs.instrumentDir()
                            .let { it?.listFiles(ReportFilter()) ?: arrayOf() }
                        var requests: MutableCollection<ApiRequest> = ArrayList()
                        for (file in reportFiles) {
                            val report = Report(file)
                            // Invalid reports are skipped. Each valid report becomes a POST to
                            // "<app id>/instruments" with its text under crash_shield, so app id
                            // 123 posts to "123/instruments".
                            if (report.isValid()) {
                                val json = JSONObject()
                                // A JSONException while building the body drops only that report.
                                try {
                                    json.put("crash_shield", report.toString())
                                    val request = ApiRequest.post(
                                        null,
                                        "%s/instruments".format(Sdk.getAppId()),
                                        json,
                                        ReportCallback(report)
                                    )
                                    requests.add(request)
                                } catch (jSONException: JSONException) {
                                }
                            }
                        }
                        // All requests go out as one batch on the SDK executor, and only when at
                        // least one report qualified.
                        if (!requests.isEmpty()) {
                            val batch = RequestBatch(requests)
                            Checks.validate(batch)
                            BatchTask(batch).executeOnExecutor(Sdk.getExecutor())
                        }
                    }
                    // The shield is enabled whether or not any request was made.
                    Shield.enabled = true
                }
                FeatureGate.isEnabled(FeatureGate.Feature.ThreadCheck)
            }
        }
    }

    /**
     * Loads the MIDI extractor class by name and returns its no-argument constructor; if the class
     * is absent, Class.forName throws ClassNotFoundException.
     */
    override fun getConstructor(): Constructor<out Extractor>? {
        return Class.forName("com.google.android.exoplayer2.decoder.midi.MidiExtractor")
            .asSubclass(Extractor::class.java).getConstructor()
    }

    /**
     * Delegates every argument unchanged to the bundled chunk extractor factory, for every kind.
     */
    override fun createProgressiveMediaExtractor(
        primaryTrackType: Int, format: Format, enableEventMessageTrack: Boolean,
        closedCaptionFormats: List<Format>, playerEmsgTrackOutput: TrackOutput?,
        playerId: PlayerId
    ): ChunkExtractor? {
        return BundledChunkExtractor.FACTORY.createProgressiveMediaExtractor(primaryTrackType, format, enableEventMessageTrack,
            closedCaptionFormats, playerEmsgTrackOutput, playerId);
    }

    /**
     * Kind 0 builds the component with TransportRegistrar.a and any other kind with
     * FirebaseMessagingRegistrar.a.
     */
    override fun create(container: Container): Any {
        when (kind) {
            0 -> {
                return TransportRegistrar.a(container)
            }
            else -> {
                return FirebaseMessagingRegistrar.a(container)
            }
        }
    }

}
