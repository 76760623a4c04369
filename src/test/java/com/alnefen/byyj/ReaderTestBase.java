/*
 * Gives each Robolectric test a fresh Activity with the reader attached and permitted, plus an
 * M53Helper built after that. Subclasses pass record as every callback, so the arguments of each
 * callback become one list in calls. await idles the main looper so posted callbacks run, then
 * scans calls in arrival order until one matches or 15 seconds pass. connect opens the reader and
 * empties calls, while bytes and pad build card contents.
 */
package com.alnefen.byyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import m53.reader.M53Reader;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app's Activity with the reader stand-in plugged in, and the callbacks it has received. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    protected Activity activity;
    protected UsbDevice device;
    protected M53Helper helper;
    /**
     * Copy-on-write, so await's loop works on a snapshot and a callback added meanwhile can't
     * disturb the iteration. Entries stay until a test clears them.
     */
    protected final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    @Before
    public void plugInReader() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // plugIn also turns on the USB host feature that M53Helper's constructor checks, so the
        // helper is built afterwards.
        device = M53Reader.plugIn(activity, true);
        helper = new M53Helper(activity);
    }

    @After
    public void stopReader() {
        helper.stopDriver();
    }

    protected void record(Object... args) {
        calls.add(Arrays.asList(args));
    }

    /** Idles the main looper until a callback matches, and returns it. */
    protected List<Object> await(Predicate<List<Object>> match) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Entries are never removed here, so an earlier callback with the same message matches
            // first unless calls was cleared.
            for (List<Object> call : calls) {
                if (match.test(call)) {
                    return call;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no matching callback in " + calls);
        // Never reached, because fail throws, but the method still needs a return to compile.
        return null;
    }

    /** The first callback carrying this message. */
    protected List<Object> await(String message) {
        // contains compares every argument, so the message can sit in any position, such as third
        // in (true, 0, "设备已连接").
        return await(call -> call.contains(message));
    }

    protected void connect() {
        helper.getCardDevice(true, this::record);
        assertEquals(Arrays.asList(true, 0, "设备已连接"), await("设备已连接"));
        // Emptied so tests read their own callbacks from index 0.
        calls.clear();
    }

    protected static byte[] bytes(int count, int seed) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            // Each value is cut to a byte: bytes(3, 5) gives 5, 12, 19, and i = 36 with seed 5
            // gives 257, which is kept as 1.
            bytes[i] = (byte) (seed + i * 7);
        }
        return bytes;
    }

    protected static String pad(String field, int width) {
        StringBuilder padded = new StringBuilder(field);
        // This only lengthens: a field already at or past width comes back unchanged. Width counts
        // UTF-16 units, one per Chinese character here.
        while (padded.length() < width) {
            padded.append(' ');
        }
        return padded.toString();
    }
}
