package cn.lanvevia.yxtea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import cn.lanvevia.yxtea.activity.StartActivity;
import yxserver.YXServer;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server) on the port of
 * server_url; a fresh server, with the seeded state, for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    public static final int PORT = 18089;
    protected YXServer server;

    @Before
    public void startServer() throws Exception {
        server = YXServer.start(PORT);
        // The app's Volley queue outlives a test, but the looper that would finish its requests is
        // reset between tests: a request left unfinished would hold back later ones to its URL.
        java.util.Map<?, ?> waiting = org.robolectric.util.ReflectionHelpers.getField(cn.lanvevia.yxtea.core.YXHelper.VOLLEY_REQUEST_QUEUE, "mWaitingRequests");
        synchronized (waiting) {
            waiting.clear();
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new LoopbackOnly()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this sandbox
        }
    }

    /** Images come from this machine alone: sample data in the app names an outside host. */
    static class LoopbackOnly extends UrlConnectionDownloader {
        LoopbackOnly() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Response load(Uri uri, int networkPolicy) throws IOException {
            if (!"127.0.0.1".equals(uri.getHost())) {
                throw new IOException("not on this machine: " + uri);
            }
            return super.load(uri, networkPolicy);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        controllers.clear();
    }

    /** Lets real threads and the paused main looper run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run for the given time, real and looper time together. */
    public static void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms, idled = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idled += 20;
            Thread.sleep(20);
        }
        // A busy machine gets through fewer rounds: the looper still gets its full time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, ms - idled)));
    }

    static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.IdentityHashMap<>();

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Recreates the activity as the system does after a rotation; returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) throws Exception {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        pass(300);
        return controller.get();
    }

    /** The launcher's start: StartActivity from the MAIN/LAUNCHER intent. */
    public static StartActivity launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.lanvevia.yxtea", StartActivity.class.getName());
        return launch(StartActivity.class, intent);
    }

    /** The seeded teacher, logged in as after a login: the main screen (whatfragment 0). */
    public static StartActivity openMain() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        cn.lanvevia.android.comm.utils.SPUtils.put(context, "GUIDE_IS_OPEN", true);
        cn.lanvevia.android.comm.utils.SPUtils.put(context, "UID", "1");
        cn.lanvevia.android.comm.utils.SPUtils.put(context, "MOBILE", "13800000000");
        StartActivity main = launch(StartActivity.class, new Intent(context, StartActivity.class).putExtra("whatfragment", 0));
        pass(1000);
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** All text that is shown on the screen, in order. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible view that shows exactly this text. */
    public static View byText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\" in: " + screenText(activity));
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View view) throws Exception {
        view.performClick();
        pass(600);
    }

    /** The top fragment's class in android.R.id.content. */
    public static Class<?> top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
