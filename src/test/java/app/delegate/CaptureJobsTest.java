/*
 * Robolectric tests for the capture-side delegates. They cover an image queue wrapper that tags
 * the next acquired image with a capture task's tag, a capture request callback that reports
 * failures and issues the next queued request, a capture node that drops only its current task on
 * failure, and the create factory. The image source is a dynamic proxy: it logs each call name,
 * serves queued images to acquire methods, and answers other calls from a map.
 */
package app.delegate;

import static org.junit.Assert.*;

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
import frameinfo.FrameInfo;
import imagemeta.MetaWrapper;
import imaging.CaptureFailure;
import imaging.ImageFrame;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recording.ImageSource;
import settings.SettingsBuilder;

@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    /**
     * Names of every method invoked on the proxy, in order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Images served to acquire calls in order; NULL stands for a null result because ArrayDeque
     * rejects null elements.
     */
    private final Deque<Object> images = new ArrayDeque<>();
    /**
     * Copied into a HashMap because calls with arguments put their first argument here, which
     * Map.of alone would reject.
     */
    private final Map<String, Object> answers = new HashMap<>(Map.of(
            "getWidth", 640, "getHeight", 480, "getFormat", 35, "getCapacity", 4));

    private ImageSource source() {
        return (ImageSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ImageSource.class},
                (p, m, a) -> {
                    calls.add(m.getName());
                    // Any acquire method, latest or next, takes the next queued image.
                    if (m.getName().startsWith("acquire")) {
                        Object image = images.poll();
                        return image == NULL ? null : image;
                    }
                    // Storing the first argument under the method name lets the test fetch
                    // setListener's listener and fire it later.
                    if (a != null) {
                        answers.put(m.getName(), a[0]);
                    }
                    return answers.get(m.getName());
                });
    }

    /**
     * Sentinel for a null image, compared by identity.
     */
    private static final Object NULL = new Object();

    /**
     * Frames of 320 by 240 with empty tags and the given timestamp, so any tagging shows up in the
     * result.
     */
    private static ImageFrame frame(long timestamp) {
        return new ImageFrame() {
            public int getWidth() { return 320; }
            public int getHeight() { return 240; }
            public MetaWrapper imageInfo() { return new MetaWrapper(new FrameInfo(null, ImageTags.empty, timestamp)); }
        };
    }

    @Test
    public void imageQueueTagsOneImageAndRelaysToListener() {
        MultiTypeDelegate queue = new MultiTypeDelegate(source());
        queue.extra = new CaptureTask(1, "tag", Arrays.asList("first", "second"));
        images.addAll(Arrays.asList(NULL, frame(42), frame(43)));

        // A null image leaves the task in place, so the next real image is still tagged.
        assertNull(queue.acquireLatestImage());
        assertNotNull(queue.extra);
        // The first real image gets the task's tag with its first value and keeps its size and
        // timestamp 42.
        ImageFrame tagged = queue.acquireNextImage();
        assertEquals(Arrays.asList(320, 240, 42L),
                Arrays.asList(tagged.getWidth(), tagged.getHeight(), tagged.imageInfo().getTimestamp()));
        assertEquals(Map.of("tag", "first"), tagged.imageInfo().frameInfo.tags.map);
        // Only one image is tagged: the next one, with timestamp 43, keeps empty tags.
        assertTrue(queue.acquireLatestImage().imageInfo().frameInfo.tags.map.isEmpty());

        // The getters pass through to the source and return the canned 640, 480, 35 and 4.
        assertEquals(Arrays.asList(640, 480, 35, 4),
                Arrays.asList(queue.getWidth(), queue.getHeight(), queue.getFormat(), queue.getCapacity()));
        // close and clearListener are forwarded to the source.
        queue.close();
        queue.clearListener();
        assertTrue(calls.containsAll(Arrays.asList("close", "clearListener")));

        List<ImageQueue> told = new ArrayList<>();
        // The listener passed to setListener is called with the wrapper itself, not with the
        // underlying source.
        queue.setListener(told::add, Runnable::run);
        ((ImageListener) answers.get("setListener")).onImageAvailable(null);
        assertEquals(Collections.singletonList(queue), told);
    }

    private final List<CaptureError> errors = new ArrayList<>();
    private final List<String> issued = new ArrayList<>();
    private final RequestBundle bundle = new RequestBundle();

    /**
     * Builds a kind-24 callback around a capture spec with the given tags, the shared
     * RequestBundle, and a handler with two queued requests that append a and b to issued; capture
     * errors go to errors.
     */
    private MultiTypeDelegate requestCallback(Map tags) {
        CaptureHandler handler = new CaptureHandler(new SettingsBuilder());
        handler.settings.payload = new CaptureCallbacks(errors::add);
        handler.pipeline.requests.addAll(Arrays.asList(() -> issued.add("a"), () -> issued.add("b")));
        ArrayList<CaptureSpec> specs = new ArrayList<>(Collections.singletonList(new CaptureSpec(new ImageTags(tags))));
        return new MultiTypeDelegate(24, new MultiTypeDelegate(24, specs, bundle), handler);
    }

    @Test
    public void captureRequestReportsFailureAndIssuesNext() {
        // A success issues only the first queued request.
        MultiTypeDelegate callback = requestCallback(Map.of("CAPTURE_CONFIG_ID_KEY", 7));
        callback.onSuccess(null);
        assertEquals(Collections.singletonList("a"), issued);

        // A failure reports the capture id from the CAPTURE_CONFIG_ID_KEY tag, 7, with the failure
        // itself, and issues the next request.
        CaptureFailure failure = new CaptureFailure("lost", 1, null);
        callback.onFailure(failure);
        assertEquals(7, errors.get(0).captureId);
        assertSame(failure, errors.get(0).failure);
        assertEquals(Arrays.asList("a", "b"), issued);
    }

    @Test
    public void captureRequestWithoutTagAbortedOrOffMainThread() throws Exception {
        // Without the id tag the reported id is -1, and a plain exception is wrapped in a failure
        // with code 2 whose cause is that exception.
        MultiTypeDelegate callback = requestCallback(Collections.emptyMap());
        RuntimeException cause = new RuntimeException();
        callback.onFailure(cause);
        assertEquals(-1, errors.get(0).captureId);
        assertEquals(2, errors.get(0).failure.code);
        assertSame(cause, errors.get(0).failure.getCause());

        // Off the main thread onFailure throws IllegalStateException; the worker catches it
        // because an exception on that thread would not fail the test.
        AtomicReference<Throwable> refused = new AtomicReference<>();
        Thread other = new Thread(() -> {
            try {
                callback.onFailure(cause);
            } catch (Throwable t) {
                refused.set(t);
            }
        });
        other.start();
        other.join();
        assertTrue(refused.get() instanceof IllegalStateException);

        // issued still holds only the a from the first failure, so neither the off-thread call nor
        // the call on the aborted bundle issued a request.
        bundle.aborted = true;
        callback.onFailure(cause);
        assertEquals(1, errors.size());
        assertEquals(Collections.singletonList("a"), issued);
    }

    @Test
    public void captureNodeDropsOnlyItsCurrentTask() {
        // A failure for the node's current task clears both the node's task and, through
        // errorListener, the queue's task.
        FlexBuilder node = new FlexBuilder();
        CaptureTask task = new CaptureTask(3, "tag", Collections.singletonList(1));
        MultiTypeDelegate queue = new MultiTypeDelegate(source());
        node.current = task;
        queue.extra = task;
        node.errorListener = queue;
        new MultiTypeDelegate(26, task, node).onFailure(new RuntimeException());
        assertNull(node.current);
        assertNull(queue.extra);

        // A failure for an older task leaves a newer current task untouched in both places.
        CaptureTask newer = new CaptureTask(4, "tag", Collections.singletonList(2));
        node.current = newer;
        queue.extra = newer;
        new MultiTypeDelegate(26, task, node).onFailure(new RuntimeException());
        assertSame(newer, node.current);
        assertSame(newer, queue.extra);
    }

    @Test
    public void createBuildsKindSixAroundNewBuilder() {
        // create returns a kind-6 delegate around a new FlexBuilder on every call, never a shared
        // one.
        MultiTypeDelegate created = MultiTypeDelegate.create();
        assertEquals(6, created.kind);
        assertTrue(created.target instanceof FlexBuilder);
        assertNotSame(created.target, MultiTypeDelegate.create().target);
    }
}
