/* Stand-in for the CC component framework's CC (CC's build-time register plugin is replaced by the ServiceLoader list):
   in-process component calls, synchronous or on a worker pool, with results sent back through sendCCResult. */
package com.billy.cc.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class CC {

    private static final long MAIN_THREAD_TIMEOUT_MS = 2000;

    private static volatile Map<String, IComponent> staticComponents;
    private static final Map<String, IDynamicComponent> DYNAMIC = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private static final HostWatcher WATCHER = new HostWatcher();
    private static final Set<Object> WATCHED = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    private final String componentName;
    private final String callId = "cc_" + NEXT_ID.incrementAndGet();
    private final Map<String, Object> params = new HashMap<>();
    private String actionName;
    private Context context;
    private Object host;
    private CCResult result;

    private CC(String componentName) {
        this.componentName = componentName;
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void registerComponent(IDynamicComponent component) {
        DYNAMIC.put(component.getName(), component);
    }

    public static void unregisterComponent(IDynamicComponent component) {
        DYNAMIC.remove(component.getName());
    }

    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : PENDING.get(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    public CCResult call() {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        // Synchronous calls on the main thread get a fixed 2000 ms limit, and calls on other
        // threads wait with no limit; unlike CC, the builder offers no setTimeout for the caller
        // to choose one.
        return process(mainThread ? MAIN_THREAD_TIMEOUT_MS : 0);
    }

    public String callAsync() {
        return callAsync(null);
    }

    public String callAsync(final IComponentCallback callback) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                CCResult r = process(0);
                if (callback != null) {
                    callback.onResult(CC.this, r);
                }
            }
        });
        return callId;
    }

    public String callAsyncCallbackOnMainThread(final IComponentCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return callAsync(new IComponentCallback() {
            @Override
            public void onResult(final CC cc, final CCResult r) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // a host destroyed while the result waited for the main thread gets the cancel
                        callback.onResult(cc, hostGone() ? CCResult.error(CCResult.CODE_ERROR_CANCELED, "cancelled") : r);
                    }
                });
            }
        });
    }

    private boolean hostGone() {
        return host instanceof Activity ? ((Activity) host).isDestroyed() : host instanceof Fragment && !((Fragment) host).isAdded();
    }

    public Context getContext() {
        return context != null ? context : application();
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (T) value;
    }

    /** Runs the component on this thread, then waits for its result (timeoutMs 0: no timeout). */
    private CCResult process(long timeoutMs) {
        PENDING.put(callId, this);
        IComponent component = findComponent(componentName);
        if (component == null) {
            finish(CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component: " + componentName));
        } else if (!component.onCall(this)) {
            finish(CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED, "no result sent by " + componentName));
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (result == null) {
                long left = deadline - System.currentTimeMillis();
                if (timeoutMs > 0 && left <= 0) {
                    break;
                }
                try {
                    wait(timeoutMs > 0 ? left : 0);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        finish(CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout"));
        return result;
    }

    /** Completes the call once; later results are ignored. */
    private synchronized void finish(CCResult r) {
        if (result == null) {
            result = r;
            PENDING.remove(callId);
            notifyAll();
        }
    }

    private static IComponent findComponent(String name) {
        IComponent dynamic = DYNAMIC.get(name);
        if (dynamic != null) {
            return dynamic;
        }
        if (staticComponents == null) {
            synchronized (CC.class) {
                if (staticComponents == null) {
                    Map<String, IComponent> map = new HashMap<>();
                    for (IComponent c : ServiceLoader.load(IComponent.class, CC.class.getClassLoader())) {
                        map.put(c.getName(), c);
                    }
                    staticComponents = map;
                }
            }
        }
        return staticComponents.get(name);
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no Application", e);
        }
    }

    private static void watch(Object owner) {
        synchronized (WATCHED) {
            if (!WATCHED.add(owner)) {
                return;
            }
        }
        if (owner instanceof Application) {
            ((Application) owner).registerActivityLifecycleCallbacks(WATCHER);
        } else {
            ((FragmentManager) owner).registerFragmentLifecycleCallbacks(WATCHER, false);
        }
    }

    private static void cancelCallsOf(Object host) {
        for (CC cc : PENDING.values()) {
            if (cc.host == host) {
                cc.finish(CCResult.error(CCResult.CODE_ERROR_CANCELED, "cancelled"));
            }
        }
    }

    /** Cancels the pending calls of an Activity or Fragment when it is destroyed. */
    private static class HostWatcher extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            cancelCallsOf(f);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            cancelCallsOf(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    public static class Builder {

        private final CC cc;

        private Builder(String componentName) {
            cc = new CC(componentName);
        }

        public Builder setActionName(String actionName) {
            cc.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            cc.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            cc.params.put(key, value);
            return this;
        }

        public Builder cancelOnDestroyWith(Activity activity) {
            cc.host = activity;
            watch(activity.getApplication());
            return this;
        }

        public Builder cancelOnDestroyWith(Fragment fragment) {
            FragmentManager fm = fragment.getFragmentManager();
            if (fm != null) {
                cc.host = fragment;
                watch(fm);
            }
            return this;
        }

        public CC build() {
            return cc;
        }
    }
}
