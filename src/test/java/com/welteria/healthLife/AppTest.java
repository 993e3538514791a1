package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.fragment.MineFragment;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Backend;
import server.State;

/** Base of the app's tests: the backend stand-in runs, seeded afresh for each test, and the main
 * looper is idled until what a test waits for shows. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private static final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * The Android runtime's native code caches its JNI classes on first use, keeping the caller's
     * JNIEnv in one global meanwhile: two picture threads decoding first at once can mix their
     * envs and abort the JVM ("Class not found: java/nio/FloatBuffer"). One decode on the test
     * thread fills the cache before any picture thread runs.
     */
    @Before
    public void fillNativeClassCache() throws IOException {
        try (FileInputStream nothing = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(nothing.getFD());
        }
    }

    /** Destroys every activity the test built, so that none of their threads or messages outlives it. */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : built) {
            controller.close();
        }
        built.clear();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until the backend stand-in shows the condition without idling the main looper, so that
     * the app handles no reply meanwhile, as on a slow phone; fails after ten seconds.
     */
    protected static void waitForServer(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller;
    }

    /** Every text shown in the view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The activity the given one started last. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the device in as that member on the backend stand-in, as LoginActivity leaves it. */
    protected static void logIn(String mobile) {
        state("login", state("member", mobile));
        SharedPreferenceUtils.put(RuntimeEnvironment.getApplication(), "username", mobile);
    }

    /** Calls a method of the backend stand-in's state by name. */
    protected static Object state(String method, Object... args) {
        try {
            for (Method m : State.class.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(Backend.state(), args);
                }
            }
            throw new AssertionError("no State." + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher with the Mine tab open, once it shows the given text. */
    protected static MainActivity mineTab(String name) {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.iv_my).performClick();
        waitFor("member on the mine tab", () -> mine(main) != null && texts(mine(main)).contains(name));
        return main;
    }

    protected static View mine(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The activity the given one started last, checked to be of the expected class (when given). */
    protected static Intent next(Activity activity, Class<?> expected) {
        Intent intent = started(activity);
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int count(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    /** The texts of every row of a list or grid, as its adapter draws them. */
    protected static String rows(Activity activity, int id) {
        return rows(activity.findViewById(id));
    }

    protected static String rows(View adapterView) {
        AdapterView<?> list = (AdapterView<?>) adapterView;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    protected static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An /app/ route of the backend stand-in, answered for the device's login. */
    protected static JSONObject call(String route) throws Exception {
        return new JSONObject(fetch("http://www.shop.example/app/" + route));
    }

    /** Walks the address picker down by the names shown at each level. */
    protected static void pickArea(Activity activity, int opener, String... names) {
        activity.findViewById(opener).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int level = 0; level < names.length; level++) {
            final int tabs = level + 1;
            final String name = names[level];
            ViewGroup tabRow = (ViewGroup) ((ViewGroup) find(dialog.getWindow().getDecorView(), android.widget.HorizontalScrollView.class)).getChildAt(0);
            waitFor("area level " + name, () -> tabRow.getChildCount() == tabs && rows(list).contains(name));
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                    list.performItemClick(null, i, 0);
                    break;
                }
            }
        }
        waitFor("area chosen", () -> !dialog.isShowing());
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks a row and returns the last activity started since, or null. */
    protected static Intent itemClick(Activity activity, AdapterView<?> list, int position) {
        drain(activity);
        list.performItemClick(null, position, 0);
        return drain(activity);
    }

    /** Takes every activity started so far off the queue and returns the last one, or null. */
    protected static Intent drain(Activity activity) {
        Intent last = null;
        for (Intent next = started(activity); next != null; next = started(activity)) {
            last = next;
        }
        return last;
    }

    /** The showing dialog that holds a view of that id, or null. */
    protected static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }
}
