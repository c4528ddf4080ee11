/*
 * Checks, with a subclass that records every call, the order in which BaseFragmentActivity runs
 * its setup hooks and what it provides to them. It also checks that a message sent to its handler
 * from another thread reaches handlerMessage on the main thread. Each hook appends its name to one
 * list. The tests compare positions and counts in that list after setup, after a pause and resume,
 * and after the main looper is drained.
 */
package com.talranix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The order in which BaseFragmentActivity calls its hooks, and its handler.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLifecycleTest {

    /** Records every hook call; its status and bottom views are looked up in initView. */
    public static class Probe extends BaseFragmentActivity {
        /**
         * Hook names in call order: indexOf gives the first call of a hook, and
         * Collections.frequency gives how many times it ran.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Set only in initView, so getStatusBarView and getBottomView return null if the base asks
         * for them any earlier.
         */
        View status, bottom;
        boolean handledOnMainThread;
        Object handledObj;

        @Override
        protected void init(Bundle savedInstanceState) {
            calls.add("init");
            // The base must have set mContext to this activity, and created handler, before it
            // calls init.
            assertSame(this, mContext);
            assertNotNull(handler);
            LinearLayout root = new LinearLayout(this);
            View statusBar = new View(this);
            // Ids 1 and 2 let initView find the two views again with findViewById.
            statusBar.setId(1);
            View bottomBar = new View(this);
            bottomBar.setId(2);
            // The status view starts 1 pixel high; the first test expects the base to have changed
            // that height to statusBarHeight.
            root.addView(statusBar, new LinearLayout.LayoutParams(10, 1));
            root.addView(bottomBar, new LinearLayout.LayoutParams(10, 1));
            setContentView(root);
        }

        @Override
        protected void initView() {
            calls.add("initView");
            status = findViewById(1);
            bottom = findViewById(2);
        }

        @Override
        protected View getStatusBarView() {
            calls.add("status");
            return status;
        }

        @Override
        protected View getBottomView() {
            calls.add("bottom");
            return bottom;
        }

        @Override
        protected void setViewData() {
            calls.add("setViewData");
        }

        @Override
        protected void initEvent() {
            calls.add("initEvent");
        }

        @Override
        protected void getData() {
            calls.add("getData");
        }

        @Override
        protected void handlerMessage(Message msg) {
            // Records the message code (what 77 becomes "handler77"), its payload and whether it
            // ran on the main looper, for the handler test.
            calls.add("handler" + msg.what);
            handledObj = msg.obj;
            handledOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Test
    public void hooksRunInOrderAndGetDataOnce() {
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe probe = controller.get();
        // The extra pause and resume must not call getData a second time; the frequency check
        // catches that.
        controller.pause().resume();

        List<String> calls = probe.calls;
        assertEquals(0, calls.indexOf("init"));
        assertEquals(1, calls.indexOf("initView"));
        int status = calls.indexOf("status");
        int bottom = calls.indexOf("bottom");
        // Both lookups must come after initView at index 1, but neither one is required to come
        // before the other.
        assertTrue("status and bottom views are read after initView", status > 1 && bottom > 1);
        int setViewData = calls.indexOf("setViewData");
        assertTrue("setViewData after the status and bottom views", setViewData > Math.max(status, bottom));
        assertTrue("initEvent after setViewData", calls.indexOf("initEvent") > setViewData);
        assertTrue("getData after initEvent", calls.indexOf("getData") > calls.indexOf("initEvent"));
        assertEquals(1, Collections.frequency(calls, "init"));
        assertEquals(1, Collections.frequency(calls, "getData"));
        // The base works out a positive status bar height and applies it as the height of the view
        // that getStatusBarView returned.
        assertTrue(probe.statusBarHeight > 0);
        assertEquals(probe.statusBarHeight, probe.status.getLayoutParams().height);
        controller.destroy();
    }

    @Test
    public void handlerDeliversToHandlerMessageOnTheUiThread() throws Exception {
        final Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        final Object payload = new Object();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent from a worker thread; obtainMessage puts what 77 and the payload into the
                // message.
                probe.handler.sendMessage(probe.handler.obtainMessage(77, payload));
            }
        });
        worker.start();
        // join makes sure the send has happened before the test checks that the hook has not run
        // yet.
        worker.join();
        // Not called on the sending thread: the message waits for the main looper.
        assertFalse(probe.calls.contains("handler77"));

        // Draining the main looper delivers the queued message, and the next lines check it was
        // delivered once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(probe.calls, "handler77"));
        assertTrue(probe.handledOnMainThread);
        assertSame(payload, probe.handledObj);
    }
}
