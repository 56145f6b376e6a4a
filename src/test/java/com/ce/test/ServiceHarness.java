package com.ce.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the app's services, which Robolectric does not run by itself: each
 * service the app binds is built and its binder handed to the connection; each IntentService the
 * app starts and each JobIntentService it enqueues is built and run; the loopers are idled until
 * the app is quiet. Its two shadows are registered in robolectric.properties.
 */
public final class ServiceHarness {

    private static final Map<String, Service> BOUND = new HashMap<>();
    private static final List<Intent> ENQUEUED = new ArrayList<>();
    private static Application boundFor;

    private ServiceHarness() {
    }

    /** Builds the bound service once per application, as Android keeps one instance. */
    private static Service boundService(Intent intent) throws ReflectiveOperationException {
        Application application = RuntimeEnvironment.getApplication();
        if (boundFor != application) {
            BOUND.clear();
            ENQUEUED.clear();
            boundFor = application;
        }
        String name = intent.getComponent().getClassName();
        Service service = BOUND.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            BOUND.put(name, service);
        }
        return service;
    }

    /** The instance of a service the app has bound, as Android keeps it. */
    public static <T extends Service> T bound(Class<T> type) {
        return type.cast(BOUND.get(type.getName()));
    }

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class HarnessContextImpl extends ShadowContextImpl {
        /** As Android does, builds the service and connects it once the main looper runs. */
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (intent.getComponent() == null) {
                return super.bindService(intent, connection, flags);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    IBinder binder = boundService(intent).onBind(intent);
                    if (binder != null) { // Android connects no client to a service that gives no binder
                        connection.onServiceConnected(intent.getComponent(), binder);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            return true;
        }
    }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class HarnessJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            ENQUEUED.add(new Intent(work.getIntent()).setComponent(job.getService()));
            return JobScheduler.RESULT_SUCCESS;
        }
    }

    /** Runs started and enqueued services and idles the main looper until nothing is left to do. */
    public static void idle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int quiet = 0;
        for (int round = 0; round < 500 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean ran = false;
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                ran |= run(intent, "onHandleIntent");
            }
            while (!ENQUEUED.isEmpty()) {
                ran |= run(ENQUEUED.remove(0), "onHandleWork");
            }
            if (ran || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(20); // lets background threads (AsyncTask, image loading) post back
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Lets time pass on the main looper (delayed posts, splash screens), then idles. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /** Runs the next service the app started now, ahead of the others, as when its reply comes first. */
    public static void runNextStartedService() {
        run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), "onHandleIntent");
    }

    private static boolean run(Intent intent, String handler) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }
        try {
            Class<?> type = Class.forName(component.getClassName());
            boolean work = JobIntentService.class.isAssignableFrom(type);
            if (!work && !IntentService.class.isAssignableFrom(type)) {
                return false; // a bound service's bind intent, or a plain service: bound above
            }
            Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            Method method = findHandler(type, work ? "onHandleWork" : handler);
            method.setAccessible(true);
            method.invoke(service, intent);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service " + component.getClassName(), e);
        }
    }

    private static Method findHandler(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
