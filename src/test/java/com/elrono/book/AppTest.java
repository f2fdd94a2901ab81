package com.elrono.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrono.book.global.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared helpers: each test starts the server stand-in and the app from MainActivity, as the
 * start command does, with the app's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final List<Object[]> FRESH_STATICS = new ArrayList<>();

    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        restoreStatics();
        server = StubServer.start();
        Constant.URL_ROOT_SRVS = server.url();
        // As on a device, the window is shown (which resets the toolbar menu) before any reply:
        // requests wait until then.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Executor background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        held.forEach(background::execute);
        idle();
    }

    @After
    public void stopApp() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while replies come in on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets 20 ms of the app's clock pass, so that frames and delayed work run as on a device. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String value) {
        ((TextView) view(id)).setText(value);
        idle();
    }

    protected void click(int id) {
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view(id).performClick());
        idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every app class's static fields go back to what class loading gave them. */
    private static void restoreStatics() throws Exception {
        if (FRESH_STATICS.isEmpty()) {
            File root = new File(System.getProperty("app.classes"));
            collect(root, root);
        }
        for (Object[] entry : FRESH_STATICS) {
            Object value = entry[1];
            ((Field) entry[0]).set(null, value instanceof Object[] ? ((Object[]) value).clone() : value);
        }
    }

    private static void collect(File root, File dir) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(root, file);
                continue;
            }
            String path = root.toPath().relativize(file.toPath()).toString();
            if (!path.endsWith(".class") || !path.startsWith("com/elrono/book")) {
                continue;
            }
            Class<?> c = Class.forName(path.replace(".class", "").replace('/', '.'), true, AppTest.class.getClassLoader());
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    FRESH_STATICS.add(new Object[]{field, value instanceof Object[] ? ((Object[]) value).clone() : value});
                }
            }
        }
    }
}
