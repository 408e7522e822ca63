/*
 * Exercises EventDispatcher through its proxy: each call fans out to every registered listener,
 * duplicates are ignored, and removing or clearing stops delivery. Changes made during a dispatch
 * only apply to the next one, and listeners that are no longer strongly referenced are skipped.
 * Errors thrown by listeners come out as shown in the last tests, and the listener type must be an
 * interface given either explicitly or as the subclass's type argument.
 */
package com.tencent.ibg.library.listener.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.ibg.library.listener.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    public interface NoteListener extends EventListener {
        void onNote(String note);
    }

    /** Fixes its listener type as the share classes do. */
    static class NoteDispatcher extends EventDispatcher<NoteListener> {
    }

    /**
     * A raw subclass gives no type argument to read, so its construction fails.
     */
    @SuppressWarnings("rawtypes")
    static class RawDispatcher extends EventDispatcher {
    }

    /**
     * Logs "name:note" into a shared list, then runs the optional hook, so a listener can change
     * the dispatcher in the middle of a dispatch.
     */
    static class Recorder implements NoteListener {
        final String name;
        final List<String> log;
        Runnable onNote;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        public void onNote(String note) {
            log.add(name + ":" + note);
            if (onNote != null) {
                onNote.run();
            }
        }
    }

    @Test
    public void proxyCallsReachEveryLiveListener() {
        // The same checks run against a subclass-typed dispatcher and one given the interface
        // class directly.
        List<EventDispatcher<NoteListener>> dispatchers = new ArrayList<EventDispatcher<NoteListener>>();
        dispatchers.add(new NoteDispatcher());
        dispatchers.add(new EventDispatcher<NoteListener>(NoteListener.class));
        for (EventDispatcher<NoteListener> d : dispatchers) {
            List<String> log = new ArrayList<String>();
            Recorder a = new Recorder("a", log);
            Recorder b = new Recorder("b", log);
            d.addHandler(a);
            d.addHandler(b);
            // Adding a again changes nothing: the first dispatch logs two entries, not three.
            d.addHandler(a);
            d.getProxy().onNote("1");
            assertEquals(2, log.size());
            // Only membership is checked, so delivery order is not part of the contract tested
            // here.
            assertTrue(log.contains("a:1") && log.contains("b:1"));
            d.removeHandler(a);
            d.getProxy().onNote("2");
            assertEquals("b:2", log.get(2));
            d.clearHandlers();
            d.getProxy().onNote("3");
            // After clearHandlers the proxy call reaches nobody and the log stays at three
            // entries.
            assertEquals(3, log.size());
        }
    }

    @Test
    public void changesDuringDispatchTakeEffectAfterIt() {
        final NoteDispatcher d = new NoteDispatcher();
        List<String> log = new ArrayList<String>();
        final Recorder a = new Recorder("a", log);
        final Recorder b = new Recorder("b", log);
        final Recorder c = new Recorder("c", log);
        d.addHandler(a);
        d.addHandler(b);
        a.onNote = new Runnable() {
            public void run() {
                d.removeHandler(b);
                d.addHandler(c);
            }
        };
        b.onNote = new Runnable() {
            public void run() {
                d.removeHandler(a);
                d.addHandler(c);
            }
        };
        d.getProxy().onNote("1");
        assertEquals(2, log.size());
        assertTrue(log.contains("a:1") && log.contains("b:1"));
        log.clear();
        c.onNote = null;
        d.getProxy().onNote("2");
        assertEquals("[c:2]", log.toString());
    }

    @Test
    public void collectedListenerIsSkipped() throws Exception {
        NoteDispatcher d = new NoteDispatcher();
        List<String> log = new ArrayList<String>();
        Recorder kept = new Recorder("kept", log);
        d.addHandler(kept);
        WeakReference<Recorder> gone = addDropped(d, log);
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(gone.get());
        d.getProxy().onNote("x");
        assertEquals("[kept:x]", log.toString());
    }

    /**
     * Returns only a weak reference, leaving the dispatcher's own hold as the sole link to the
     * listener.
     */
    private static WeakReference<Recorder> addDropped(NoteDispatcher d, List<String> log) {
        Recorder dropped = new Recorder("dropped", log);
        d.addHandler(dropped);
        return new WeakReference<Recorder>(dropped);
    }

    @Test
    public void listenerErrorComesOutUnwrapped() {
        NoteDispatcher d = new NoteDispatcher();
        final AssertionError error = new AssertionError("boom");
        d.addHandler(new NoteListener() {
            public void onNote(String note) {
                throw error;
            }
        });
        try {
            d.getProxy().onNote("x");
            fail();
        } catch (AssertionError e) {
            assertSame(error, e);
        }

        final IllegalStateException exception = new IllegalStateException();
        NoteDispatcher other = new NoteDispatcher();
        other.addHandler(new NoteListener() {
            public void onNote(String note) {
                throw exception;
            }
        });
        try {
            other.getProxy().onNote("x");
            fail();
        } catch (UndeclaredThrowableException e) {
            // A RuntimeException comes out wrapped twice: the UndeclaredThrowableException's cause
            // is another exception whose cause is the original.
            assertSame(exception, e.getCause().getCause());
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void listenerTypeMustBeAnInterface() {
        // Both null and a concrete class are refused with IllegalArgumentException.
        Class[] types = {null, Recorder.class};
        for (Class type : types) {
            try {
                new EventDispatcher(type);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new RawDispatcher();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
