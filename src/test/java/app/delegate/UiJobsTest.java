/*
 * Robolectric tests that drive MultiTypeDelegate through its separate constructors, each of which
 * gives it a different job. The jobs are forwarding platform-view channel calls, wrapping an
 * action-mode callback, relaying fragment lifecycle events up a manager chain, turning off auto
 * handwriting on a view, and wrapping an animator. Each test builds the delegate with recording
 * collaborators and then asserts on what they recorded, chiefly the shared heard list and the
 * insets counter. Tests that post work or start animations idle the main looper for a second
 * first, because Robolectric runs posted callbacks and animator frames only when the looper is
 * advanced.
 */
package app.delegate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actionmode.*;
import android.animation.*;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;
import androidx.fragment.app.*;
import animation.ViewAnimations;
import channels.*;
import compat.*;
import input.InputHandle;
import io.flutter.plugin.platform.*;
import io.flutter.view.l_2;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UiJobsTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * One log shared by the wrapped callback, the compat callback and the fragment override, so
     * its order shows which call ran first.
     */
    final List<Object> heard = new ArrayList<>();
    final ModeHandle mode = new ModeHandle();
    /**
     * Counts requestApplyInsets calls on the content root built in compat; the wrapped
     * onPrepareMode records its value at the moment it runs.
     */
    int insets;
    /**
     * The fixed return values (true, false, true) let the tests see that the delegate passes each
     * wrapped result through unchanged.
     */
    final ModeCallback wrapped = new ModeCallback() {
        public boolean onCreateMode(ModeHandle m, Menu menu) { heard.add("create"); return true; }
        public boolean onItemClicked(ModeHandle m, MenuItem item) { heard.add("click"); return false; }
        public boolean onPrepareMode(ModeHandle m, Menu menu) { heard.add("prepare " + insets); return true; }
        public void onDestroyMode(ModeHandle m) { heard.add("destroy"); }
    };

    @Test
    public void forwardsPlatformViewCalls() {
        j_2 c = new j_2();
        i_2 e = new i_2();
        MultiTypeDelegate d = new MultiTypeDelegate(0, c, e);
        ViewCreateRequest create = new ViewCreateRequest();
        create.viewId = 9;
        // 1 matches ChannelHandler.createTextureView, which pre-increments a counter that starts
        // at 0, so the first texture id is 1.
        assertEquals(1, d.createTextureView(create));
        d.createLayerView(create);
        // After each forwarded call the test expects e.viewId to hold that call's id, which shows
        // the call reached e as well as the channel handler.
        assertEquals(9, e.viewId);
        assertTrue(d.h(9));
        d.offsetView(1, 2, 3);
        assertEquals(1, e.viewId);
        d.setViewDirection(2, 1);
        assertEquals(2, e.viewId);
        ViewResizeRequest resize = new ViewResizeRequest();
        resize.viewId = 3;
        d.resizeView(resize, null);
        assertEquals(3, e.viewId);
        d.clearViewFocus(4);
        assertEquals(4, e.viewId);
        ViewTouchEvent touch = new ViewTouchEvent();
        touch.viewId = 5;
        d.touchView(touch);
        assertEquals(5, e.viewId);
        // k(6) is expected to reach both e and c, but the told list below has no line for it.
        d.k(6);
        assertEquals(Arrays.asList(6, 6), Arrays.asList(e.viewId, c.viewId));
        d.disposeView(9);
        assertFalse(d.h(9));
        assertEquals(9, e.viewId);
        // The ints 2 and 3 passed to offsetView widen to double, so string concatenation prints
        // them as 2.0 and 3.0.
        assertEquals(Arrays.asList("createTextureView 9", "createLayerView 9", "offsetView 1 2.0 3.0",
                "setViewDirection 2 1", "resizeView 3", "clearViewFocus 4", "touchView 5", "disposeView 9"), c.u.told);
        l_2 bridge = new l_2();
        d.c(bridge);
        // After c(bridge) both accessibility delegates hold the bridge, and after r() both hold
        // null again.
        assertEquals(Arrays.asList(bridge, bridge), Arrays.asList(c.h_2.a, e.f.a));
        d.r();
        assertEquals(Arrays.asList(null, null), Arrays.asList(c.h_2.a, e.f.a));
        d.setHierarchySync(true);
        // ChannelHandler.setHierarchySync writes straight into the controller's q_3 field.
        assertTrue(c.q_3);
    }

    /**
     * Builds a CompatDelegate on a set-up Activity's window; the content root's override counts
     * into insets instead of doing layout, and the callback appends whatever it receives to heard.
     * modeView becomes the content only when it is non-null.
     */
    CompatDelegate compat(View modeView) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompatDelegate c = new CompatDelegate();
        c.window = activity.getWindow();
        c.contentRoot = new View(app) {
            @Override public void requestApplyInsets() { insets++; }
        };
        if (modeView != null) activity.setContentView(modeView);
        c.modeView = modeView;
        c.actionMode = mode;
        c.callback = (CompatCallback) heard::add;
        return c;
    }

    @Test
    public void wrapsTheActionModeCallback() {
        View modeView = new View(app);
        CompatDelegate c = compat(modeView);
        c.popup = new PopupWindow(app);
        c.showPopup = () -> heard.add("popup");
        // The popup runnable is posted before the delegate exists; heard is expected to hold no
        // "popup" even after idling, so ending the mode must keep it from running.
        c.window.getDecorView().post(c.showPopup);
        MultiTypeDelegate d = new MultiTypeDelegate(0, wrapped, c);
        assertTrue(d.onCreateMode(mode, null));
        assertFalse(d.onItemClicked(mode, null));
        assertTrue(d.onPrepareMode(mode, null));
        d.onDestroyMode(mode);
        // Right after onDestroyMode, the fade animator stored on c must be the one ViewAnimations
        // tracks for the mode view.
        assertSame(ViewAnimations.animators.get(modeView), c.fadeAnimator);
        assertNull(c.actionMode);
        // One second of idling lets the fade finish: alpha reaches 0, the view becomes GONE and
        // c.fadeAnimator is cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // "prepare 1" shows that one insets request happened before the wrapped prepare ran; the
        // trailing mode comes from the compat callback after the wrapped destroy.
        assertEquals(Arrays.asList("create", "click", "prepare 1", "destroy", mode), heard);
        // 2 is one request during prepare plus one during destroy; the next test sees the destroy
        // request alone.
        assertEquals(2, insets);
        assertEquals(0f, modeView.getAlpha(), 0f);
        assertEquals(View.GONE, modeView.getVisibility());
        assertNull(c.fadeAnimator);
    }

    @Test
    public void destroyWithoutModeViewStillEndsTheMode() {
        CompatDelegate c = compat(null);
        new MultiTypeDelegate(0, wrapped, c).onDestroyMode(mode);
        assertEquals(Arrays.asList("destroy", mode), heard);
        assertNull(c.actionMode);
        // With no mode view, the destroy path still makes its single insets request and still
        // clears actionMode.
        assertEquals(1, insets);
    }

    /**
     * Builds a child manager whose fragment x belongs to a second manager, so child.x.e() returns
     * that parent manager; the parent's own x stays null.
     */
    static s0_2 nested() {
        s0_2 child = new s0_2();
        child.x = new x_2();
        child.x.manager = new s0_2();
        return child;
    }

    @Test
    public void dispatchesEveryFragmentEvent() {
        // Each event is dispatched through the child's delegate and must run without error; only a
        // null fragment is expected to throw NullPointerException.
        MultiTypeDelegate d = nested().n;
        x_2 f = new x_2();
        d.dispatchOnFragmentPreAttached(f, false);
        d.dispatchOnFragmentAttached(f, false);
        d.dispatchOnFragmentPreCreated(f, false);
        d.dispatchOnFragmentCreated(f, false);
        d.dispatchOnFragmentActivityCreated(f, false);
        d.dispatchOnFragmentViewCreated(f, false);
        d.dispatchOnFragmentStarted(f, false);
        d.dispatchOnFragmentResumed(f, false);
        d.dispatchOnFragmentPaused(f, false);
        d.dispatchOnFragmentSaveInstanceState(f, new Bundle(), false);
        d.dispatchOnFragmentStopped(f, false);
        d.dispatchOnFragmentViewDestroyed(f, false);
        d.dispatchOnFragmentDestroyed(f, false);
        assertThrows(NullPointerException.class, () -> d.dispatchOnFragmentCreated(null, false));
    }

    @Test
    public void nestedFragmentReachesItsParentsDelegate() {
        s0_2 child = nested();
        s0_2 parent = child.x.e();
        // The override records each resumed event that reaches the parent, then lets the normal
        // dispatch continue.
        parent.n = new MultiTypeDelegate(parent) {
            @Override public void dispatchOnFragmentResumed(x_2 f, boolean recursive) {
                heard.add(f);
                heard.add(recursive);
                super.dispatchOnFragmentResumed(f, recursive);
            }
        };
        x_2 f = new x_2();
        child.n.dispatchOnFragmentResumed(f, false);
        // The child was called with recursive false, yet the parent saw true, so events forwarded
        // to a parent's delegate are marked recursive.
        assertEquals(Arrays.asList(f, true), heard);
    }

    @Test
    public void turnsHandwritingOffAndListens() {
        View view = new EditText(app);
        InputHandle handle = new InputHandle();
        // The constructor is expected to turn auto handwriting off on the view and to register the
        // delegate as the handle's listener.
        MultiTypeDelegate d = new MultiTypeDelegate(view, app.getSystemService(InputMethodManager.class), handle);
        assertFalse(view.isAutoHandwritingEnabled());
        assertSame(d, handle.listener);
    }

    @Test
    public void kind2PlaysTheAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 5).setDuration(10);
        ((AnimatorSet) new MultiTypeDelegate(animator).extra).start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, animator.getAnimatedValue());
    }
}
