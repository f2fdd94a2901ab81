package com.elrono.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.http.HttpParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.Mail;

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
        server = StubServer.start();
        startProcess();
    }

    /** The app's process ends; it starts again with its stored data, as the start command does. */
    protected void restartApp() throws Exception {
        controller.pause().stop().destroy();
        startProcess();
    }

    private void startProcess() throws Exception {
        restoreStatics();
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

    /**
     * Pulls the list down by finger: the spinner shows. Robolectric draws no frames, so the end of
     * the spinner's animation, which calls the layout's listener, is run here.
     */
    protected void pull(int layout) throws Exception {
        SwipeRefreshLayout v = view(layout);
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, 10);
        for (int i = 1; i <= 10; i++) {
            touch(v, t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 30 * i);
        }
        touch(v, t, t + 220, MotionEvent.ACTION_UP, x, 310);
        assertTrue(v.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        idle();
    }

    /** Pulls the list while the device has no network: the spinner stops and notice 284 shows. */
    protected void pullOffline(int layout) throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.setActiveNetworkInfo(null);
        pull(layout);
        shadow.setActiveNetworkInfo(network);
        assertFalse(((SwipeRefreshLayout) view(layout)).isRefreshing());
        assertEquals(message(284), toast());
    }

    /** Swipes the row of the list to the right (the swipe's end) and taps the button it reveals. */
    protected void swipeAndTap(int list, View row) throws Exception {
        RecyclerView rv = view(list);
        ItemTouchHelper helper = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) rv.getItemDecorationAt(i);
            }
        }
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(rv.getChildViewHolder(row), ItemTouchHelper.RIGHT);
        idle();
        float x = row.getLeft() + 10, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        touch(rv, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(rv, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    protected static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A notice's text in the user's language, as the app's local message table holds it. */
    protected String message(int code) {
        return (String) DbTool.getTable("select txt from message where msg_code = ?", new String[]{String.valueOf(code)}).get(0)[0];
    }

    /** Taps a drawer item. */
    protected void drawer(int item) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        idle();
    }

    /** Signs up through the register and set-password pages, then logs in and waits for the sync. */
    protected void signUpAndLogIn(String email, String firstName, String lastName, String password) {
        waitUntil(() -> view(R.id.btn_link_signup) != null);
        click(R.id.btn_link_signup);
        type(R.id.au_reg_email, email);
        type(R.id.au_reg_fname, firstName);
        type(R.id.au_reg_lname, lastName);
        click(R.id.btn_register);
        waitUntil(() -> view(R.id.btn_reg_set_pwd).isShown());
        click(R.id.btn_reg_set_pwd);
        type(R.id.au_pwd_email, email);
        type(R.id.au_pwd_code, Mail.lastCode(email, "register"));
        type(R.id.au_pwd_pwd1, password);
        type(R.id.au_pwd_pwd2, password);
        click(R.id.btn_Password);
        waitUntil(() -> view(R.id.btn_pwd_to_login).isShown());
        click(R.id.btn_pwd_to_login);
        logIn(email, password);
    }

    /** Logs in from the login page and waits until the sync has opened the books tab. */
    protected void logIn(String email, String password) {
        type(R.id.au_login_email, email);
        type(R.id.au_login_pwd, password);
        click(R.id.btn_login);
        waitUntil(() -> view(R.id.v11_list) != null && ((RecyclerView) view(R.id.v11_list)).getAdapter() != null);
    }

    /** Another person, on another device: signs up and logs in, and returns the session. */
    protected String peerSignUp(String email, String firstName, String lastName) throws Exception {
        post("auth", null, 61, "email", email, "fname", firstName, "lname", lastName);
        post("auth", null, 71, "email", email, "session", Mail.lastCode(email, "register"), "pwd", "secret12");
        return post("auth", null, 62, "email", email, "pwd", "secret12").getString("sessionid");
    }

    /** Makes the signed-in user and the peer connections: the peer invites, the user invites back. */
    protected void connect(String peerSession, String peerEmail, String myEmail) throws Exception {
        post("public", peerSession, 19, "string_array", new JSONArray().put(myEmail), "correspondant_msg", "hi");
        post("public", DbTool.parameterRead("sessionid"), 19, "string_array", new JSONArray().put(peerEmail), "correspondant_msg", "hi");
    }

    /** One request to the server, as a client sends it: instruction code and fields. */
    protected JSONObject post(String path, String session, int code, Object... fields) throws Exception {
        JSONObject body = new JSONObject().put("instruction_code", code).put("lang_id", 3).put("sessionId", session == null ? "" : session);
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return HttpParam.InputStreamToJson(c.getInputStream());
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
