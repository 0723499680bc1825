/*
 * Combines many unrelated roles in one class. The final kind field is fixed by the constructor and
 * picks the branch taken in the shared callbacks onSuccess, onFailure and get, while target and
 * extra hold the collaborators for that role. Most other methods serve a single role and cast
 * target or extra to the type that role stores, so an instance must come from the constructor that
 * matches the methods it will receive, or the casts throw ClassCastException. The roles include
 * future callbacks for a video recorder, its encoders and an audio capture loop; a database query
 * that attaches metadata to stored events; forwarding of platform view and action mode requests;
 * tagging of frames from an image source; and RSA key creation and key unwrapping in the Android
 * keystore. Some roles chain instances: execute builds a kind 17 instance whose apply runs inside
 * a transaction, and the kind 10 success path registers a kind 8 instance on an encoder release
 * future.
 */
package app.delegate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import actionmode.ModeCallback;
import actionmode.ModeHandle;

import adapters.Relay;
import adapters.ViewHooks;

import androidx.fragment.app.s0_2;
import androidx.fragment.app.x_2;

import animation.FadeAnimator;
import animation.ViewAnimations;

import audio.AudioCapture;
import audio.AudioInput;
import audio.ReadResult;
import audio.SilentStream;
import audio.StreamFailure;

import backends.ContextBackend;

import building.FlexBuilder;

import camera.CaptureSpec;
import camera.ImageListener;
import camera.ImageQueue;
import camera.ImageTags;

import capture.CaptureCallbacks;
import capture.CaptureError;
import capture.CaptureHandler;
import capture.CaptureTask;
import capture.RequestBundle;

import channels.ViewCreateRequest;
import channels.ViewRequestHandler;
import channels.ViewResizeRequest;
import channels.ViewTouchEvent;

import clock.Ticker;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import common.Outcome;

import compat.CompatCallback;
import compat.CompatDelegate;
import compat.CompatListener;
import compat.ResultLatch;

import cursors.MetadataReader;

import encoding.BufferRequest;
import encoding.BufferSource;
import encoding.EncoderBuffer;
import encoding.InputBuffer;
import encoding.MediaEncoder;
import encoding.TimeSource;

import executors.SerialExecutor;

import frameinfo.FrameInfo;

import futures.FutureUtil;
import futures.ResultCallback;

import imagemeta.MetaWrapper;

import imaging.CaptureFailure;
import imaging.ImageFrame;
import imaging.ResultSink;
import imaging.TaggedImage;

import inject.InstanceProvider;
import inject.ValueHolder;

import input.InputHandle;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import mapping.SourceHolder;
import mapping.TimeMapper;

import options.StorageOptions;

import pending.PendingResult;

import rates.SampleRates;

import recording.ActiveRecording;
import recording.AudioSpecSource;
import recording.EncoderSetup;
import recording.EncoderState;
import recording.ImageSource;
import recording.RecorderState;
import recording.RecordingEvent;
import recording.RecordingOutput;
import recording.RecordingStats;
import recording.SourceState;
import recording.VideoRecorder;

import sending.SendContext;
import sending.TaskUnit;

import session.SessionKey;
import session.SessionValue;

import settings.SettingsBuilder;

import store.EventStore;
import store.MetadataEntry;
import store.QueryFunction;
import store.StoredEvent;

import supply.ValueSupplier;

import support.AudioRates;
import support.CamLog;
import support.Checks;
import support.MainThread;
import support.SharedExecutors;
import support.StartupCheck;

import sync.GuardedBlock;

import text.Strings;

import tools.StoreHolder;

import transport.TransportSetup;

// Shared delegate; the behaviour of the multi-purpose callbacks depends on kind.
public class MultiTypeDelegate implements InstanceProvider,
        ResultCallback,
        GuardedBlock,
        ModeCallback,
        QueryFunction,
        ValueSupplier,
        io.flutter.plugin.platform.g_2,
        ViewRequestHandler,
        TimeSource,
        ImageQueue {

    /**
     * Set once by each constructor and never changed. onSuccess, onFailure and get switch on it,
     * and a kind with no case of its own falls into their default branches, so a new kind has to
     * be checked against all three switches.
     */
    public final int kind;
    /**
     * Primary collaborator, typed per role: for example an ImageSource for kind 27, the
     * EncoderSession in the kind 8 and 10 callbacks, the key alias String for kind 12, and the
     * Context read by findBackendFactory.
     */
    public Object target;
    /**
     * Secondary collaborator or role state. Unlike target, several methods replace it at run time:
     * findBackendFactory caches its lookup map here, putAnnotation creates a map on first use, and
     * wrapImage clears the pending capture task after each frame.
     */
    public Object extra;

    /**
     * Kind 29 pairs a new ReentrantLock in target with an empty insertion-ordered LinkedHashMap in
     * extra, both created here.
     */
    public MultiTypeDelegate()
    {
        kind = 29;
        target = new ReentrantLock();
        extra = new LinkedHashMap();
    }

    /**
     * Leaves target and extra null. Any method that casts and dereferences them needs them
     * assigned first through the public fields.
     */
    public MultiTypeDelegate(int kind)
    {
        this.kind = kind;
    }

    /**
     * Kind 2 keeps a new AnimatorSet in extra that plays the given animator; target stays null.
     */
    public MultiTypeDelegate(Animator animator)
    {
        kind = 2;
        target = null;

        AnimatorSet animatorSet = new AnimatorSet();
        extra = animatorSet;
        animatorSet.play(animator);
    }

    /**
     * Kind 20 keeps the view in extra and the input method manager in target. On API level 33 and
     * above the view first goes through ViewHooks.prepareInput, and the input handle's listener is
     * then pointed at this instance.
     */
    public MultiTypeDelegate(View view, InputMethodManager inputMethodManager, InputHandle inputHandle)
    {
        kind = 20;
        if (Build.VERSION.SDK_INT >= 33)
        {
            ViewHooks.prepareInput(view);
        }
        extra = view;
        target = inputMethodManager;
        inputHandle.listener = this;
    }

    /**
     * Kind 27 wraps an ImageSource. extra starts null, so wrapImage tags frames with
     * ImageTags.empty until a CaptureTask is placed in extra.
     */
    public MultiTypeDelegate(ImageSource imageSource)
    {
        kind = 27;

        target = imageSource;
    }

    /**
     * General form for callers that supply both collaborators, such as execute, which builds the
     * kind 17 query with the store in target and the send context in extra.
     */
    public MultiTypeDelegate(int kind, Object object, Object other)
    {
        this.kind = kind;
        target = object;
        extra = other;
    }

    /**
     * Single-collaborator form with extra explicitly null. That matters for methods that read a
     * null extra as "nothing yet", such as wrapImage and findBackendFactory.
     */
    public MultiTypeDelegate(Object object, int kind)
    {
        this.kind = kind;
        target = object;
        extra = null;
    }

    /**
     * Kind 3 serves the fragment lifecycle dispatch methods. target is the manager whose x field
     * gives a parent. extra is a CopyOnWriteArrayList, whose iterators walk a snapshot, so the
     * list can change during a dispatch.
     */
    public MultiTypeDelegate(s0_2 manager)
    {
        kind = 3;

        target = manager;
        extra = new CopyOnWriteArrayList();
    }

    /**
     * Kind 12 prepares an RSA key pair for unwrapKey. The context goes into extra first because
     * getKeyAlias and setLocale read it from there, and the alias goes into target before
     * buildKeySpec reads it back. If the keystore already has an entry under the alias, nothing is
     * generated, so repeated construction reuses one key. Keystore failures propagate as the
     * declared checked exceptions.
     */
    public MultiTypeDelegate(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException
    {
        kind = 12;

        extra = context;
        String alias = getKeyAlias();
        target = alias;
        KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
        keystore.load(null);
        if (keystore.getKey(alias, null) == null) {
            Locale locale = Locale.getDefault();
            try
            {
                // Key generation is done with an English locale and the previous one restored afterwards.
                setLocale(Locale.ENGLISH);
                Calendar storageSecureStarttime = Calendar.getInstance();
                Calendar storageSecureEndTime = Calendar.getInstance();
                // The certificate window runs from the moment of creation to the same moment 25
                // calendar years later.
                storageSecureEndTime.add(Calendar.YEAR, 25);

                // The pair is created inside the AndroidKeyStore provider, which stores it under
                // the alias. The returned KeyPair is not kept because unwrapKey fetches the
                // private key by alias.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                keyPairGenerator.initialize(buildKeySpec(storageSecureStarttime, storageSecureEndTime));
                keyPairGenerator.generateKeyPair();
            }
            finally
            {
                // Runs even when generation throws, so the earlier default locale and context
                // configuration are restored on every path.
                setLocale(locale);
            }
        }
    }

    /**
     * Kind 7 keeps the SourceHolder in target and an empty HashMap in extra.
     */
    public MultiTypeDelegate(SourceHolder sourceHolder)
    {
        kind = 7;

        target = sourceHolder;
        extra = new HashMap();
    }

    /**
     * Unlike the (int, Object, Object) form, the first object goes to extra and the second to
     * target. The kind 10 success path relies on this: it passes (recorder, session) so that kind
     * 8 finds the VideoRecorder in extra and the EncoderSession in target. The boolean is not
     * stored.
     */
    public MultiTypeDelegate(Object object, Object other, int kind, boolean flag)
    {
        this.kind = kind;
        extra = object;
        target = other;
    }

    /**
     * Kind 11 owns a new EncoderSession(3) in extra and calls TransportSetup.ensure() only after
     * both fields are set.
     */
    public MultiTypeDelegate(TaskUnit taskUnit)
    {
        kind = 11;
        extra = new EncoderSession(3);
        target = taskUnit;
        TransportSetup.ensure();
    }

    /**
     * Kind 19 supplies default audio settings through get. A null spec source is rejected here;
     * the rational is stored as given and later passed to AudioRates.resolve.
     */
    public MultiTypeDelegate(AudioSpecSource specSource, Rational rational)
    {
        kind = 19;

        if (specSource == null) {
            throw new NullPointerException();
        }
        target = specSource;
        extra = rational;
    }

    /**
     * Kind 6 owns a new EncoderSession(1) and runs StartupCheck.verify() after both fields are
     * set. create() builds this kind around an empty FlexBuilder.
     */
    public MultiTypeDelegate(FlexBuilder flexBuilder)
    {
        kind = 6;
        extra = new EncoderSession(1);
        target = flexBuilder;
        StartupCheck.verify();
    }

    /**
     * Kind 0 requires a key but accepts a null value.
     */
    public MultiTypeDelegate(SessionKey sessionKey, SessionValue sessionValue)
    {
        kind = 0;

        if (sessionKey == null) {
            throw new NullPointerException();
        }
        target = sessionKey;
        extra = sessionValue;
    }

    @Override
    public void setHierarchySync(boolean enabled)
    {
        // Leaves target itself unchanged. It follows target.u.b, casts that object to the same
        // controller type, and sets its q_3 flag to the given value.
        io.flutter.plugin.platform.j_2 controller = (io.flutter.plugin.platform.j_2) this.target;
        controller = (io.flutter.plugin.platform.j_2) controller.u.b;
        controller.q_3 = enabled;
    }

    /**
     * Pure forwarding to the ModeCallback in target. onPrepareMode and onDestroyMode wrap extra
     * work around the same forwarding.
     */
    @Override
    public boolean onCreateMode(ModeHandle mode, Menu menu)
    {
        return ((ModeCallback) this.target).onCreateMode(mode, menu);
    }

    @Override
    public ImageFrame acquireLatestImage()
    {
        // A null frame from the source returns null and leaves any pending capture task in extra
        // for the next frame, because wrapImage returns before it clears extra.
        ImageSource source = (ImageSource) this.target;

        ImageFrame image = source.acquireLatestImage();
        return wrapImage(image);
    }

    /**
     * Runs as the kind 17 body of execute, inside store.inTransaction, with the EventStore in
     * target, the SendContext in extra and the open database as the argument. It makes two
     * queries, first the events for the context and then the metadata for those events, and
     * returns the event list with the metadata merged in.
     */
    @Override
    public Object apply(Object object)
    {
        EventStore store = (EventStore) this.target;
        SendContext sendContext = (SendContext) this.extra;
        SQLiteDatabase database = (SQLiteDatabase) object;
        // Fails with NullPointerException if the delegate was built without a store.
        Objects.requireNonNull(store);
        List events = new ArrayList();
        // When the context has no row, the events query is skipped and the list stays empty; the
        // metadata step then runs over no ids.
        Long contextId = EventStore.findContextId(database, sendContext);
        if (contextId != null) {
            // At most store.config.pageSize rows are read, passed as the query's LIMIT. The list,
            // store and context go to the kind 20 TaskUnit row handler, and after this call the
            // list is read as StoredEvent entries.
            EventStore.withCursor(database.query("events", new String[] { "_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"
            }, "context_id = ?", new String[] { contextId.toString()
            }, null, null, null, String.valueOf(store.config.pageSize)), new TaskUnit(store, events, sendContext, 20));
        }

        // Filled by MetadataReader from the second cursor and keyed by event id.
        Map<Long, Set<MetadataEntry>> metadataByEvent = new HashMap<>();
        // Builds the IN list from the event ids in list order. For example, ids 4, 7 and 9 give
        // event_id IN (4,7,9); with no events the text is event_id IN ().
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            builder.append(((StoredEvent) events.get(i)).id);
            // A comma goes only between ids, so the list never ends with one.
            if (i < events.size() - 1) {
                builder.append(',');
            }
        }

        builder.append(')');
        Cursor cursor = database.query("event_metadata", new String[] { "event_id", "name", "value"
        }, builder.toString(), null, null, null, null);

        MetadataReader reader = new MetadataReader(metadataByEvent);
        EventStore.withCursor(cursor, reader);

        // Attach the loaded metadata to each event that has some.
        ListIterator<StoredEvent> listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            StoredEvent event = listIterator.next();
            long id = event.id;
            // Events with no metadata stay exactly as loaded.
            if (!metadataByEvent.containsKey(id)) {
                continue;
            }

            // Metadata is merged into a builder copy by putting each entry's name and value. The
            // rebuilt event keeps the original id and context.
            FlexBuilder eventBuilder = event.event.toBuilder();
            for (MetadataEntry entry : metadataByEvent.get(id)) {
                eventBuilder.put(entry.name, entry.value);
            }

            StoredEvent withMetadata = new StoredEvent(id, event.context, eventBuilder.build());
            listIterator.set(withMetadata);
        }

        return events;
    }

    /**
     * The argument is the future's value: a MediaEncoder for kinds 8 and 10, an InputBuffer for
     * kind 13, and a Void for the rest.
     */
    @Override
    public void onSuccess(Object object)
    {
        // Kinds with no case of their own fall into default, which treats extra as a
        // CaptureHandler and asks its pipeline for the next request.
        switch (kind)
        {
            case 8:
            {
                // Kind 8 runs when an encoder session's release future completes. extra is the
                // recorder and target the session, as set by the four-argument constructor in the
                // kind 10 path.
                MediaEncoder releasedEncoder = (MediaEncoder) object;
                VideoRecorder recorder = (VideoRecorder) extra;
                CamLog.debug("Recorder", "VideoEncoder can be released: " + releasedEncoder);
                if (releasedEncoder != null) {
                    Future future = recorder.encoderReleaseFuture;

                    // cancel(false) succeeds only if the recorder's own pending release future has
                    // not finished yet. Only then, and only if the released encoder is still the
                    // recorder's current one, is it released here.
                    if (future != null && future.cancel(false)) {
                        MediaEncoder currentEncoder = recorder.videoEncoder;
                        if (currentEncoder != null && currentEncoder == releasedEncoder) {
                            VideoRecorder.releaseVideoEncoder(currentEncoder);
                        }
                    }

                    // Whether or not that release happened, a non-null encoder makes the recorder
                    // record the session as released, drop its surface, and re-evaluate its
                    // session using the persistence flag.
                    recorder.releasedSession = (EncoderSession) target;
                    recorder.setSurface(null);
                    recorder.onSessionChanged(recorder.isPersistentRecording());
                }
                break;
            }

            case 10:
            {
                // Kind 10 runs when encoder setup succeeds. extra is the EncoderSetup and target
                // the session being set up.
                MediaEncoder createdEncoder = (MediaEncoder) object;
                CamLog.debug("Recorder", "VideoEncoder is created. " + createdEncoder);

                if (createdEncoder != null) {
                    // Checks.check is asked to confirm two things: the session is still the
                    // recorder's active one, and no video encoder has been set yet.
                    Checks.check(null, ((EncoderSetup) extra).recorder.activeSession == (EncoderSession) target);
                    Checks.check(null, ((EncoderSetup) extra).recorder.videoEncoder == null);
                    VideoRecorder recorder = ((EncoderSetup) extra).recorder;
                    EncoderSession session = (EncoderSession) target;
                    MediaEncoder sessionEncoder = (MediaEncoder) session.encoder;
                    Objects.requireNonNull(sessionEncoder);
                    recorder.videoEncoder = sessionEncoder;
                    // Publishes a snapshot of the new encoder's info to videoInfo.
                    recorder.videoInfo.post(sessionEncoder.info.snapshot());

                    MediaFormat mediaFormat = recorder.videoEncoder.mediaFormat;
                    if (mediaFormat.containsKey("bitrate")) {
                        mediaFormat.getInteger("bitrate");
                    }
                    Surface surface = null;
                    // The surface is handed on only when the session state is READY; in every
                    // other state the recorder gets null.
                    if ((EncoderState) session.state == EncoderState.READY) {
                        surface = (Surface) session.surface;
                    }

                    recorder.activeSurface = surface;
                    recorder.setSurface(surface);

                    // Registers a kind 8 delegate that runs when this session's encoder can be
                    // released. It runs on the recorder's sequential executor, so it is ordered
                    // with other recorder work.
                    FutureUtil.addCallback(FutureUtil.wrap((PendingResult) session.releaseFuture), new MultiTypeDelegate(recorder, session, 8, false), recorder.sequentialExecutor);
                    VideoRecorder configuredRecorder = ((EncoderSetup) extra).recorder;
                    ActiveRecording recordingToStart = null;
                    ActiveRecording pendingRecording = null;
                    boolean startPaused = false;
                    boolean configured = false;
                    int errorCode = 0;

                    // The state decision is made under the recorder lock. Starting, beginning or
                    // finishing a recording happens after the lock is released, driven by the
                    // flags set here.
                    synchronized (configuredRecorder.lock) {
                        // The cases depend on RecorderState declaration order, so reordering that
                        // enum changes them. Ordinal 0 moves to IDLING, 1 and 2 handle a pending
                        // recording, 4 and 5 handle a persistent in-progress recording, 8 only
                        // logs, and 3, 6 and 7 raise AssertionError.
                        int ordinal = configuredRecorder.state.ordinal();

                        switch (ordinal) {
                            case 0:
                                configuredRecorder.setState(RecorderState.IDLING);
                                break;

                            case 1:
                            case 2:
                                // Ordinal 2 starts the pending recording paused; ordinal 1 starts
                                // it running.
                                startPaused = ordinal == 2;
                                if (configuredRecorder.inProgress == null) {
                                    // With the source inactive, the pending recording is taken,
                                    // the state is reset, and after the lock the recording is
                                    // finished with error code 4. Otherwise the pending recording
                                    // is activated for beginRecording.
                                    if (configuredRecorder.sourceState == SourceState.INACTIVE) {
                                        pendingRecording = configuredRecorder.pendingRecording;
                                        configuredRecorder.pendingRecording = null;
                                        configuredRecorder.resetState();
                                        errorCode = 4;
                                    } else {
                                        recordingToStart = configuredRecorder.activatePending(configuredRecorder.state);
                                    }
                                }
                                break;

                            case 3:
                            case 7:
                                throw new AssertionError("Incorrectly invoke onConfigured() in state " + configuredRecorder.state);

                            case 4:
                            case 5:
                                // Ordinal 5 resumes the in-progress recording paused. Checks.check
                                // expects the current recording to be persistent.
                                startPaused = ordinal == 5;
                                Checks.check("Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording",
                                        configuredRecorder.isPersistentRecording());
                                configured = true;
                                break;

                            case 6:
                                throw new AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.");
                            case 8:
                                CamLog.info("Recorder", "onConfigured() was invoked when the Recorder had encountered error");
                                break;
                            default:
                                break;
                        }
                    }

                    // At most one branch runs. A configured in-progress recording comes first,
                    // then a recording to start, then a pending recording to finish.
                    if (configured) {
                        configuredRecorder.startRecording(configuredRecorder.currentRecording, true);
                        configuredRecorder.videoEncoder.start();
                        // Pending stats are sent once as a RecordingEvent on the current
                        // recording, and the flag is then cleared so they are not sent again.
                        if (configuredRecorder.statsDirty) {
                            ActiveRecording current = configuredRecorder.currentRecording;
                            RecordingOutput output = current.output;
                            RecordingStats stats = configuredRecorder.buildStats();
                            current.dispatch(new RecordingEvent(output, stats), true);
                            configuredRecorder.statsDirty = false;
                        }

                        // The encoder is started first and then paused when the state was ordinal
                        // 5.
                        if (startPaused) {
                            configuredRecorder.videoEncoder.pause();
                        }
                    } else if (recordingToStart != null) {
                        configuredRecorder.beginRecording(recordingToStart, startPaused);
                    } else if (pendingRecording != null) {
                        configuredRecorder.finishRecording(pendingRecording, errorCode);
                    }

                }
                break;
            }
            case 13:
            {
                // Kind 13 runs when a buffer request from the audio buffer source completes. extra
                // is the AudioCapture and target the source that was asked.
                InputBuffer inputBuffer = (InputBuffer) object;
                AudioCapture capture = (AudioCapture) extra;
                // A buffer for a stopped capture, or from a source that has since been replaced,
                // is cancelled, and no further read is requested.
                if (!capture.started || capture.bufferSource != (BufferSource) target) {
                    inputBuffer.cancel();
                } else {

                    // While retrying, the microphone start is attempted again only after
                    // retryIntervalNanos since the last failure. For example, with an interval of
                    // 1,000,000,000 ns and a failure at t = 5,000,000,000 ns, the next attempt
                    // comes on the first buffer at or after t = 6,000,000,000 ns.
                    if (capture.retrying) {
                        Checks.check(null, capture.retryStartNanos > 0L);
                        if (System.nanoTime() - capture.retryStartNanos >= capture.retryIntervalNanos) {
                            Checks.check(null, capture.retrying);
                            try {
                                capture.micStream.start();
                                CamLog.debug("AudioSource", "Retry start AudioStream succeed");
                                // After a successful restart the silent stream is also started and
                                // unpaused. retrying is then cleared, so this same buffer is read
                                // from the microphone.
                                capture.silentStream.start();
                                capture.silentStream.paused.set(false);
                                capture.retrying = false;
                            } catch (StreamFailure failure) {
                                CamLog.warnWithCause("AudioSource", "Retry start AudioStream failed", failure);
                                // A failed attempt restarts the wait from now, so attempts are
                                // spaced at least one interval apart.
                                capture.retryStartNanos = System.nanoTime();
                            }
                        }
                    }

                    // While the microphone can't be started, silence is read instead.
                    SilentStream silentSource = capture.silentStream;
                    AudioInput readSource;
                    if (capture.retrying) {
                        readSource = silentSource;
                    } else {
                        readSource = capture.micStream;
                    }

                    // A buffer that is already submitted or cancelled is not read into.
                    // Outcome.illegalState reports it, and readNext is not called on this path.
                    if (!inputBuffer.terminated.get()) {
                        ByteBuffer byteBuffer = inputBuffer.buffer;
                        // The read fills the buffer from its current position. Its size and
                        // timestamp drive everything below; a size of 0 or less cancels the
                        // buffer.
                        ReadResult readResult = readSource.read(byteBuffer);
                        int size = readResult.size;
                        long time = readResult.timestamp;
                        if (size > 0) {
                            // When muted, the read still happens, so a timestamp is still
                            // obtained, and the bytes just read are then overwritten with zeros.
                            if (capture.muted) {
                                byte[] byteArray = capture.silenceBuffer;
                                // silenceBuffer grows only when it is shorter than the read size.
                                // A new Java byte array is all zeros, which is what gets copied.
                                if (byteArray == null || byteArray.length < size) {
                                    capture.silenceBuffer = new byte[size];
                                }

                                // put advances the position, so the limit and position are reset
                                // to frame exactly the overwritten bytes. For example, position 0
                                // and size 960 leave position 0 and limit 960.
                                int position = byteBuffer.position();
                                byteBuffer.put(capture.silenceBuffer, 0, size);
                                byteBuffer.limit(byteBuffer.position()).position(position);
                            }

                            Executor executor = capture.callbackExecutor;
                            // Amplitude is measured at most once per 200 units of the read
                            // timestamp, and only when a callback executor is set.
                            if (executor != null && time - capture.lastAmplitudeTime >= 200L) {
                                capture.lastAmplitudeTime = time;
                                MultiTypeDelegate callback = capture.callback;

                                // Only format value 2, the 16-bit PCM encoding, is measured. The
                                // peak absolute sample is divided by 32767; for example, a peak of
                                // -16384 gives about 0.5.
                                if (capture.audioFormat == 2) {
                                    // The short view covers the remaining bytes, and reading from
                                    // it does not move byteBuffer's own position.
                                    ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                                    double maxAmplitude = 0.0;
                                    while (shortBuffer.hasRemaining()) {
                                        maxAmplitude = Math.max(maxAmplitude, Math.abs((int) shortBuffer.get()));
                                    }
                                    capture.amplitude = maxAmplitude / 32767.0;
                                    if (callback != null) {
                                        // The callback runs on the callback executor, not on the
                                        // thread that reads the audio.
                                        executor.execute(new TaskRunnable(19, capture, callback));
                                    }
                                }
                            }

                            // The limit is set just past the data read before submission; for
                            // example, position 0 and size 960 give limit 960.
                            byteBuffer.limit(byteBuffer.position() + size);
                            // Read timestamps are divided by 1000 to give the microsecond value
                            // the buffer takes.
                            inputBuffer.setTimestampUs(time / 1000L);
                            inputBuffer.submit();
                        } else {
                            CamLog.warn("AudioSource", "Unable to read data from AudioStream.");
                            inputBuffer.cancel();
                        }
                        // Requests the next buffer after both a submit and a cancel, which keeps
                        // the read loop running.
                        capture.readNext();
                    } else {
                        Outcome.illegalState("The buffer is submitted or canceled.");
                    }
                }

                break;
            }
            case 23:
            {
                // Kind 23 means the encoder buffer's future finished, so the buffer is removed
                // from the encoder's pending set; onFailure removes it the same way.
                Void unused = (Void) object;
                BufferRequest request = (BufferRequest) extra;
                MediaEncoder encoder = request.encoder;
                encoder.pendingBuffers.remove((EncoderBuffer) target);
                break;
            }
            case 26:
            {
                // Kind 26 does nothing on success; only its failure path clears the node's current
                // task.
                Void unused = (Void) object;
                break;
            }
            default:
            {
                // Default means a capture request went through, so the handler's pipeline issues
                // the next one. onFailure's default does the same after reporting the error.
                Void unused = (Void) object;
                ((CaptureHandler) extra).pipeline.issueNext();
                break;
            }
        }
    }

    @Override
    public void c(io.flutter.view.l_2 bridge)
    {
        // Stores the same bridge in target.h_2.a and in extra.f.a, so both controllers hold it.
        io.flutter.plugin.platform.j_2 controller = (io.flutter.plugin.platform.j_2) this.target;
        controller.h_2.a = bridge;
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.f.a = bridge;
    }

    @Override
    public void close()
    {
        // close, getWidth, getHeight, getFormat, getCapacity, getSurface and clearListener all
        // pass straight to the wrapped ImageSource.
        ImageSource source = (ImageSource) this.target;
        source.close();
    }

    @Override
    public boolean onItemClicked(ModeHandle mode, MenuItem menuItem)
    {
        return ((ModeCallback) this.target).onItemClicked(mode, menuItem);
    }

    @Override
    public void setListener(ImageListener next, Executor executor)
    {
        // The source receives a Relay that carries this delegate and the caller's listener, not
        // the listener itself.
        ImageSource source = (ImageSource) this.target;
        Relay relay = new Relay(5, this, next);
        source.setListener(relay, executor);
    }

    @Override
    public void offsetView(int viewId, double top, double left)
    {
        // Each platform view request first calls extra.k with the view id and then lets target.u
        // handle the request. Every view handler below keeps that order.
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.offsetView(viewId, top, left);
    }

    @Override
    public void setViewDirection(int viewId, int direction)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.setViewDirection(viewId, direction);
    }

    @Override
    public Object get()
    {
        switch(kind)
        {
            case 5:
                ValueHolder holder = (ValueHolder) this.target;
                Context ctx = (Context) holder.value;
                ProviderRef provider = (ProviderRef) extra;
                TaskUnit taskUnit = provider.get();

                return new ContextBackend(ctx, taskUnit);
            default:
                break;
        }
        AudioSpecSource specSource = (AudioSpecSource) this.target;
        Objects.requireNonNull(specSource);

        CamLog.debug("AudioConfigUtil", "Using default AUDIO source: 5");
        CamLog.debug("AudioConfigUtil", "Using default AUDIO source format: 2");

        Rational rational = (Rational) this.extra;
        CamLog.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1");

        SampleRates resolved = AudioRates.resolve(44100, 1, rational);

        int enc = resolved.encodeRate;
        int cap = resolved.captureRate;
        CamLog.debug("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: Capture sample rate: " + cap + "Hz. Encode sample rate: " + enc + "Hz.");

        SettingsBuilder settings = new SettingsBuilder();
        settings.source = -1;
        settings.captureRate = -1;
        settings.encodeRate = -1;
        settings.channelCount = -1;
        settings.payload = -1;
        settings.source = 5;
        settings.payload = 2;
        settings.channelCount = 1;
        settings.captureRate = cap;
        settings.encodeRate = enc;

        return settings.build();
    }

    @Override
    public int getHeight()
    {
        ImageSource source = (ImageSource) this.target;

        return source.getHeight();
    }

    @Override
    public Surface getSurface()
    {
        ImageSource source = (ImageSource) this.target;
        return source.getSurface();
    }

    @Override
    public int getWidth()
    {
        ImageSource source = (ImageSource) this.target;

        return source.getWidth();
    }

    @Override
    public boolean h(int viewId)
    {
        // Returns target.h for the view after the same extra.k call.
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);

        return ((io.flutter.plugin.platform.j_2) this.target).h(viewId);
    }

    @Override
    public int getFormat()
    {
        ImageSource source = (ImageSource) this.target;
        return source.getFormat();
    }

    @Override
    public void onDestroyMode(ModeHandle mode)
    {
        ((ModeCallback) this.target).onDestroyMode(mode);
        // After forwarding, extra's CompatDelegate tears down the mode: a scheduled popup show is
        // removed, the mode view fades out, the callback is told the mode finished, and insets are
        // applied again.
        CompatDelegate delegate = (CompatDelegate) this.extra;
        // showPopup is removed only while a popup is present.
        if (delegate.popup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showPopup);
        }

        if (delegate.modeView != null) {
            // A running fade is cancelled before a new one starts, so only one animator drives
            // modeView's alpha at a time; the new one is kept in fadeAnimator.
            FadeAnimator animator = delegate.fadeAnimator;
            if (animator != null) {
                animator.cancel();
            }
            animator = ViewAnimations.animate(delegate.modeView);
            float alpha = 0.0f;
            animator.alpha(alpha);
            delegate.fadeAnimator = animator;
            // A kind 2 CompatListener built with this delegate is attached to the fade.
            CompatListener listener = new CompatListener(this, 2);
            animator.setListener(listener);

        }

        ((CompatCallback) delegate.callback).onSupportActionModeFinished(delegate.actionMode);
        // actionMode is cleared only after the callback has received it.
        delegate.actionMode = null;
        delegate.contentRoot.requestApplyInsets();
        delegate.refreshInsets();

    }

    @Override
    public void k(int viewId)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);

        ((io.flutter.plugin.platform.j_2) this.target).k(viewId);
    }

    @Override
    public Object execute()
    {
        // Builds a kind 17 delegate with the store in target and the send context in extra, the
        // layout apply casts to, and runs apply through store.inTransaction, returning its result.
        StoreHolder holder = (StoreHolder) target;

        SendContext sendContext = (SendContext) extra;
        EventStore store = (EventStore) holder.store;
        MultiTypeDelegate query = new MultiTypeDelegate(17, store, sendContext);
        return store.inTransaction(query);
    }

    @Override
    public void onFailure(Throwable throwable)
    {
        // Kinds with no case of their own fall into default, which handles the failure of a
        // capture request.
        switch(kind)
        {
            default:
                // In default, target is a request delegate whose target is a list of CaptureSpec
                // and whose extra is a RequestBundle; extra here is the CaptureHandler.
                MultiTypeDelegate request = (MultiTypeDelegate) this.target;
                CaptureHandler handler = (CaptureHandler) this.extra;
                // An aborted request is ignored: no error is reported and the pipeline is not
                // advanced.
                if (!((RequestBundle) request.extra).aborted) {
                    CaptureSpec spec = (CaptureSpec) ((ArrayList) request.target).get(0);

                    // The first spec's CAPTURE_CONFIG_ID_KEY tag gives the id reported with the
                    // error; without that tag the id is -1.
                    Object obj = spec.tags.map.get("CAPTURE_CONFIG_ID_KEY");
                    int captureId = -1;
                    if (obj != null) {
                        captureId = ((Integer) obj).intValue();
                    }

                    // A CaptureFailure is passed on as is. Any other throwable is wrapped in a new
                    // CaptureFailure with code 2 and the throwable as its cause.
                    boolean isCaptureFailure = throwable instanceof CaptureFailure;
                    SettingsBuilder settings = handler.settings;
                    if (isCaptureFailure) {
                        CaptureFailure failure = (CaptureFailure) throwable;
                        CaptureError error = new CaptureError(captureId, failure);
                        // A handler with null settings throws NullPointerException here, before
                        // MainThread.check and before the error consumer is reached.
                        Objects.requireNonNull(settings);
                        MainThread.check();
                        ((CaptureCallbacks) settings.payload).errorConsumer.accept(error);
                    } else
                    {
                        CaptureFailure failure = new CaptureFailure("Failed to submit capture request", 2, throwable);
                        CaptureError error = new CaptureError(captureId, failure);
                        Objects.requireNonNull(settings);
                        MainThread.check();
                        ((CaptureCallbacks) settings.payload).errorConsumer.accept(error);
                    }
                    // After reporting, the pipeline issues the next request, as the success
                    // default does.
                    handler.pipeline.issueNext();
                }
                break;

            case 8:
                // Kind 8 failures of the release future are only logged; the encoder is left as it
                // is.
                CamLog.debug("Recorder", "Error in ReadyToReleaseFuture: " + throwable);
                break;

            case 10:
                CamLog.warnWithCause("Recorder", "VideoEncoder Setup error: " + throwable, throwable);
                EncoderSetup setup = (EncoderSetup) extra;
                // With attempts starting at 0 and maxAttempts 3, the first three failures each
                // schedule a retry and raise attempts to 1, 2 and 3; the fourth failure takes the
                // error path.
                int attempts = setup.attempts;
                ActiveRecording failedRecording = null;
                if (attempts < setup.maxAttempts) {
                    // Retry the encoder setup after a delay.
                    ++attempts;
                    setup.attempts = attempts;
                    RetryTask retryTask = new RetryTask(this, 10);
                    SerialExecutor recorderExecutor = setup.recorder.sequentialExecutor;
                    long millis = VideoRecorder.retryDelayMs;

                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    // After retryDelayMs milliseconds on the shared scheduler, a TaskRunnable
                    // built with the recorder's sequential executor and the RetryTask runs. Its
                    // future is kept in setup.retryFuture.
                    setup.retryFuture = SharedExecutors.scheduler().schedule(new TaskRunnable(8, recorderExecutor, retryTask), millis, timeUnit);
                } else
                {
                    VideoRecorder recorder = setup.recorder;
                    synchronized (recorder.lock) {
                        // Ordinals 1 and 2 have no break and fall through into 0. So a pending
                        // recording is detached, then the stream id is set to -1 and the state to
                        // ERROR. Ordinals 3 to 7 raise AssertionError.
                        switch (recorder.state.ordinal()) {
                            case 1:
                            case 2:
                                failedRecording = recorder.pendingRecording;
                                recorder.pendingRecording = null;
                            case 0:
                                recorder.setStreamId(-1);
                                recorder.setState(RecorderState.ERROR);
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                throw new AssertionError("Encountered encoder setup error while in unexpected state "
                                        + recorder.state + ": " + throwable);
                            default:
                                break;
                        }
                    }

                    if (failedRecording != null) {
                        // The detached recording is finished with error code 7 outside the lock.
                        recorder.finishRecording(failedRecording, 7);
                    }
                }
                break;

            case 13:
                AudioCapture audioCapture = (AudioCapture) extra;
                // Failures for a source that is no longer the capture's current one are ignored.
                if (audioCapture.bufferSource != (BufferSource) target)
                    return;

                CamLog.debug("AudioSource", "Unable to get input buffer, the BufferProvider could be transitioning to INACTIVE state.");
                // An IllegalStateException is only logged. Other errors go to the callback on its
                // executor, and only when both the executor and the callback are set.
                if (!(throwable instanceof IllegalStateException)) {
                    Executor callbackExecutor = audioCapture.callbackExecutor;
                    MultiTypeDelegate callback = audioCapture.callback;

                    if (callbackExecutor != null && callback != null) {
                        callbackExecutor.execute(new TaskRunnable(20, callback, throwable));
                    }
                }
                break;

            case 23:
                BufferRequest bufferRequest = (BufferRequest) extra;
                MediaEncoder failedEncoder = bufferRequest.encoder;

                // The buffer leaves the pending set first. A MediaCodec.CodecException is then
                // reported with code 1 and anything else with code 0, each with its message and
                // cause.
                failedEncoder.pendingBuffers.remove((EncoderBuffer) target);
                if (throwable instanceof MediaCodec.CodecException) {
                    MediaCodec.CodecException fault = (MediaCodec.CodecException) throwable;
                    failedEncoder.reportError(fault.getMessage(), 1, fault);
                } else
                {
                    failedEncoder.reportError(throwable.getMessage(), 0, throwable);
                }
                break;

            case 26:
                // Kind 26 must run on the main thread. It acts only if the failed task is still
                // the node's current one, so a failure for an older task does not clear a newer
                // one.
                MainThread.check();
                CaptureTask task = (CaptureTask) target;
                FlexBuilder node = (FlexBuilder) extra;

                if (task == ((CaptureTask) node.current)) {
                    CamLog.warn("CaptureNode", "request aborted, id=" + ((CaptureTask) node.current).requestId);
                    MultiTypeDelegate captureErrorListener = (MultiTypeDelegate) node.errorListener;
                    if (captureErrorListener != null) {
                        // Clears the error listener's extra and drops the node's current task, so
                        // a later failure for the same task finds nothing to clear.
                        captureErrorListener.extra = null;
                    }

                    node.current = null;
                }

                break;
        }
    }

    @Override
    public void clearListener()
    {
        ImageSource source = (ImageSource) this.target;
        source.clearListener();
    }

    @Override
    public long createTextureView(ViewCreateRequest request)
    {
        // Returns the value from target.u.createTextureView after the usual extra.k call.
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(request.viewId);
        return ((io.flutter.plugin.platform.j_2) this.target).u.createTextureView(request);
    }

    @Override
    public long currentTime()
    {
        // Converts the ticker's time reading through the mapper, and the result must be a Long for
        // the cast. elapsedTime does the same with the uptime reading.
        TimeMapper mapper = (TimeMapper) this.target;
        Ticker ticker = (Ticker) this.extra;
        return (Long) mapper.convert(ticker.readTime());
    }

    @Override
    public void disposeView(int viewId)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.disposeView(viewId);
    }

    /**
     * Calls r on target first and then on extra.
     */
    @Override
    public void r()
    {
        ((io.flutter.plugin.platform.j_2) this.target).r();
        ((io.flutter.plugin.platform.i_2) extra).r();
    }

    @Override
    public long elapsedTime()
    {
        TimeMapper mapper = (TimeMapper) this.target;
        Ticker ticker = (Ticker) this.extra;
        return (Long) mapper.convert(ticker.readUptime());
    }

    @Override
    public void createLayerView(ViewCreateRequest request)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(request.viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.createLayerView(request);
    }

    @Override
    public boolean onPrepareMode(ModeHandle mode, Menu menu)
    {
        // Insets are requested again before the wrapped callback prepares the menu, and its return
        // value is passed back.
        CompatDelegate delegate = (CompatDelegate) this.extra;

        delegate.contentRoot.requestApplyInsets();
        return ((ModeCallback) this.target).onPrepareMode(mode, menu);
    }

    @Override
    public int getCapacity()
    {
        ImageSource source = (ImageSource) this.target;
        return source.getCapacity();
    }

    @Override
    public void resizeView(ViewResizeRequest request, Outcome result)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(request.viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.resizeView(request, result);

    }

    @Override
    public void clearViewFocus(int viewId)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.clearViewFocus(viewId);
    }

    @Override
    public void touchView(ViewTouchEvent touchEvent)
    {
        io.flutter.plugin.platform.i_2 secondController = (io.flutter.plugin.platform.i_2) this.extra;
        secondController.k(touchEvent.viewId);
        ((io.flutter.plugin.platform.j_2) this.target).u.touchView(touchEvent);
    }

    @Override
    public ImageFrame acquireNextImage()
    {
        ImageSource source = (ImageSource) this.target;

        ImageFrame image = source.acquireNextImage();
        return wrapImage(image);
    }

    /**
     * Shortcut for a kind 6 delegate around an empty FlexBuilder.
     */
    public static MultiTypeDelegate create()
    {
        FlexBuilder builder = new FlexBuilder();
        return new MultiTypeDelegate(builder);
    }

    /**
     * target is the name string and extra an optional map. The map is copied into an unmodifiable
     * view, so later changes through putAnnotation do not reach the returned options; a null map
     * gives an empty map.
     */
    public StorageOptions createOptions()
    {
        HashMap hashMap = (HashMap) extra;

        return new StorageOptions(
                (String) target,
                hashMap == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(hashMap)));
    }

    public String getKeyAlias()
    {
        // Built from the package name, so each app gets its own alias. The constructor and
        // unwrapKey use it through target.
        Context context = (Context) extra;
        String pack = context.getPackageName();
        return pack + ".FlutterSecureStoragePluginKey";
    }

    /**
     * Each dispatch method first passes the event on to parent.e().n with recursive set to true
     * when the manager in target has a parent x, and then walks the callback list in extra.
     */
    public void dispatchOnFragmentPreAttached(x_2 fragment, boolean recursive) {
        // A null fragment throws NullPointerException before anything is forwarded.
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentPreAttached(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentAttached(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);
        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;

        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentAttached(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentPreCreated(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentPreCreated(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
               throw null;
           }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentCreated(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null) {
            parent.e().n.dispatchOnFragmentCreated(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext())
        {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentActivityCreated(x_2 fragment, boolean recursive)
    {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;
        x_2 parent = manager.x;

        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentActivityCreated(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();

        if (iterator.hasNext())
        {
            Object next = iterator.next();
            if (next == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentViewCreated(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentViewCreated(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentStarted(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;

        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentStarted(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentResumed(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentResumed(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentPaused(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentPaused(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    /**
     * The saved-state bundle is passed to the parent unchanged.
     */
    public void dispatchOnFragmentSaveInstanceState(x_2 fragment, Bundle bundle, boolean recursive) {
        Objects.requireNonNull(fragment);
        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentSaveInstanceState(fragment, bundle, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentStopped(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);
        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentStopped(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentViewDestroyed(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);
        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentViewDestroyed(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    public void dispatchOnFragmentDestroyed(x_2 fragment, boolean recursive) {
        Objects.requireNonNull(fragment);

        s0_2 manager = (s0_2) target;

        x_2 parent = manager.x;
        if (parent != null)
        {
            parent.e().n.dispatchOnFragmentDestroyed(fragment, true);
        }

        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.extra;
        Iterator iterator = copyOnWriteArrayList.iterator();
        if (iterator.hasNext()) {
            Object object = iterator.next();
            if (object == null) {
                throw null;
            }

            Outcome.unreachable();
        }
    }

    /**
     * Needs target to be a Context and extra to be null or a map built earlier. An empty map is
     * cached too, so a failed metadata lookup is not retried on later calls.
     */
    public CctBackendFactory findBackendFactory(String name)
    {
        // The backend name to class name map is read from the service metadata once and cached.
        if (extra == null) {
            Context ctx = (Context) target;
            Map<String, String> tempExtra;
            Bundle bundle;

            PackageManager pm;
            try {
                pm = ctx.getPackageManager();
                // A missing package manager, missing service info or NameNotFoundException each
                // end in a null bundle and therefore an empty map.
                if (pm == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    ComponentName cn = new ComponentName(ctx, TransportBackendDiscovery.class);
                    ServiceInfo si = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
                    if (si != null) {
                        bundle = si.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }

            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                tempExtra = Collections.emptyMap();
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator iterator = bundle.keySet().iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object obj = bundle.get(key);

                    // Only String values under keys starting with "backend:" count. The value is
                    // split on commas, and each trimmed, non-empty name maps to the key without
                    // its 8-character prefix; for example, key backend:a.B with value "x, y,"
                    // gives x and y both mapping to a.B.
                    if (obj instanceof String && key.startsWith("backend:")) {
                        String classpath = (String) obj;
                        // A limit of -1 keeps trailing empty parts, and the isEmpty check then
                        // drops them.
                        String[] parts = classpath.split(",", -1);
                        int count = parts.length;

                        for (int index = 0; index < count; ++index) {
                            String trimmed = parts[index];
                            trimmed = trimmed.trim();
                            if (!trimmed.isEmpty()) {
                                // If two keys list the same name, the key iterated later wins.
                                map.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }

                tempExtra = map;
            }

            extra = tempExtra;
        }

        // An unknown name returns null without loading any class.
        String className = (String)((Map) extra).get(name);
        if (className == null) {
            return null;
        } else {
            try {
                Class<?> loaded = Class.forName(className);
                // asSubclass throws ClassCastException for a class that is not a
                // CctBackendFactory, and that exception is not among those caught below.
                Class<? extends CctBackendFactory> factoryClass = loaded.asSubclass(CctBackendFactory.class);
                // The class needs a no-argument constructor. Each reflective failure is logged
                // with the class name and ends in null.
                Constructor<? extends CctBackendFactory> constructor = factoryClass.getDeclaredConstructor();
                return constructor.newInstance();
            } catch (ClassNotFoundException e) {
                Log.w("BackendRegistry", "Class " + className + " is not found.", e);
            } catch (IllegalAccessException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (InstantiationException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (NoSuchMethodException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className, e);
            } catch (InvocationTargetException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className, e);
            }

            return null;
        }
    }

    /**
     * A null spec makes cipher.init in unwrapKey use the cipher's defaults.
     */
    public AlgorithmParameterSpec getParameterSpec() {
        return null;
    }

    /**
     * The transformation's PKCS1 padding matches the padding set in buildKeySpec.
     */
    public Cipher createRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    /**
     * Reads the alias from target, so the constructor sets target first. The key may encrypt and
     * decrypt, its certificate subject is CN= followed by the alias, its serial number is 1, and
     * its validity window comes from the two calendars.
     */
    public KeyGenParameterSpec buildKeySpec(Calendar storageSecureStarttime, Calendar storageSecureEndTime) {
        String alias = (String) target;

        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal(Strings.concat("CN=", alias)))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setCertificateSerialNumber(BigInteger.valueOf(1))
                .setCertificateNotBefore(storageSecureStarttime.getTime())
                .setCertificateNotAfter(storageSecureEndTime.getTime())
                .build();
    }

    public void resetWithError(String errorMessage)
    {
        // Clears the latch's active flag and value before failing the sink, so the latch is
        // already reset when the failure is delivered.
        ResultLatch latch = (ResultLatch) target;
        latch.active = false;
        latch.value = null;
        ResultSink sink = (ResultSink) extra;
        sink.fail(errorMessage);
    }

    public void setLocale(Locale locale) {
        // Changes the process-wide default locale as well as the locale in the context's resource
        // configuration.
        Locale.setDefault(locale);
        Context context = (Context)extra;

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
    }

    public Key unwrapKey(byte[] key) throws Exception {
        // The keystore is loaded fresh on every call. A missing entry or a key that is not a
        // PrivateKey raises a plain Exception with a message.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        String alias = (String) target;
        Key k = keyStore.getKey(alias, null);
        if (k == null) {
            throw new Exception(Strings.concat("No key found under alias: ", alias));
        } else if (!(k instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        } else {
            PrivateKey privateKey = (PrivateKey)k;
            Cipher cipher = createRsaCipher();
            cipher.init(Cipher.UNWRAP_MODE, privateKey, getParameterSpec());
            // The bytes must be an AES key wrapped with the matching RSA public key; the result is
            // the unwrapped secret key.
            return cipher.unwrap(key, "AES", Cipher.SECRET_KEY);
        }
    }

    public void putAnnotation(Annotation annotation)
    {
        // The map is created on first use. Annotations are keyed by their type, so a second
        // annotation of the same type replaces the first.
        HashMap hashMap = (HashMap) extra;
        if (hashMap == null) {
            extra = new HashMap();
        }

        hashMap = (HashMap) extra;
        Class<? extends Annotation> annotationType = annotation.annotationType();
        hashMap.put(annotationType, annotation);
    }

    // Wraps the image with the pending task's tag, if any; the pending task is consumed.
    public TaggedImage wrapImage(ImageFrame image)
    {
        if (image == null) {
            return null;
        }

        ImageTags tags;
        // A null extra means no pending capture task, which gives empty tags.
        if (extra == null) {
            tags = ImageTags.empty;
        } else
        {
            CaptureTask task = (CaptureTask) extra;
            ArrayMap tagMap = new ArrayMap();
            // Only the first of the task's tag values is used, stored under the task's tag key.
            tagMap.put(task.tagKey, task.tagValues.get(0));

            tags = new ImageTags(tagMap);
        }

        extra = null;

        // The frame's size and timestamp come from the image itself; the tags go into a FrameInfo
        // whose first field is null.
        Size size = new Size(image.getWidth(), image.getHeight());

        return new TaggedImage(image, size, new MetaWrapper(new FrameInfo(null, tags, image.imageInfo().getTimestamp())));
    }
}
