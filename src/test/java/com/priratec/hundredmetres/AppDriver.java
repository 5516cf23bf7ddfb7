package com.priratec.hundredmetres;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratec.hundredmetres.api.ApiClient;
import com.priratec.hundredmetres.api.ApiService;
import com.priratec.hundredmetres.api.ApiTestServer;
import com.priratec.hundredmetres.base.RxBus;
import com.priratec.hundredmetres.model.UserInfoEntity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.renvafen.fragmentation.BaseActivity;
import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.litedao.LiteDao;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.BackendServer;

/**
 * Drives the app in job tests: the backend replacement, a logged-in user, the main screen, and
 * clicks followed by letting the main looper run what the click posted. Network calls run on the
 * thread that subscribes (io is the trampoline), so each request is answered before the click
 * returns; their results reach the screen through the main looper as in the app.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static BackendServer server() throws Exception {
        BackendServer server = ApiTestServer.get();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        return server;
    }

    public static ApiService api() throws Exception {
        server();
        return ApiClient.Companion.getService();
    }

    /** Logs the phone's user in the way PersonViewModel does after a successful login. */
    public static UserInfoEntity loginAs(String phone) throws Exception {
        ApiService api = api();
        api.sendLoginCode(phone).blockingFirst();
        String token = api.login(phone, server().lastCode(phone), "", "", "", "", "", "")
                .blockingFirst().getData().getUser_token();
        UserPrefs prefs = UserPrefs.Companion.getInstance();
        prefs.setUserToken(token);
        UserInfoEntity user = api.getUserInfo().blockingFirst().getData();
        prefs.setLoggedIn(true);
        prefs.setUserId(user.getUser_id());
        LiteDao.refreshLiteDao();
        UserSession.INSTANCE.saveUser(user);
        return user;
    }

    /** No user logged in, as MainFragment's logout leaves it (prefs outlive a test: start logged-out tests with this). */
    public static void logout() {
        UserPrefs prefs = UserPrefs.Companion.getInstance();
        prefs.setLoggedIn(false);
        prefs.removeUserToken();
        prefs.removeUserId();
        UserSession.INSTANCE.clearUser();
    }

    /** The MainActivity of the last startMain, destroyed by the next so that one main screen receives the app's events. */
    private static ActivityController<MainActivity> main;

    /** MainActivity started and its tabs loaded, on a new event bus (pages of earlier tests' other activities stay subscribed to the old one). */
    public static MainActivity startMain() throws Exception {
        server();
        if (main != null) main.pause().stop().destroy();
        RxBus.getInstance().reset();
        forgetFileProviderRoots();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idle();
        return activity;
    }

    /** FileProvider keeps the roots of the first test's files folder in a static map; each test has its own folder. */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the main looper run for a second of app time (posted work, animations, delays). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets other threads (Glide's loaders, the app's own) finish and their results reach the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(toast(), done.getAsBoolean());
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static BaseFragment top(BaseActivity activity) {
        return activity.getTopFragment();
    }

    /** The first shown view under root whose text is exactly text, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
