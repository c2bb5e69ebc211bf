// Stand-in for React Native's host side, which does not run here (the JS runtime, and the bridge that
// ReactInstanceManager sets up): a ReactApplicationContext on a stand-in CatalystInstance whose JS modules
// (RCTDeviceEventEmitter, RCTEventEmitter, ...) print and record what the native side sends them, all queues
// on the main looper, the packages' modules and view managers created through ReactPackage, and promises
// that print and record their outcome, as the JS side would receive them.
package com.daldalor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ReactHost {

    public final ReactApplicationContext context;
    /** What the native side sent to JS modules, in order: the JS method's name, then its arguments. */
    public final List<Object[]> emitted = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public ReactHost() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(proxy(CatalystInstance.class));
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The package's native module of the given type, created as React Native creates them. */
    public <T extends NativeModule> T module(ReactPackage reactPackage, Class<T> type) {
        for (NativeModule module : reactPackage.createNativeModules(context))
            if (type.isInstance(module))
                return type.cast(module);
        throw new IllegalArgumentException(reactPackage + " has no " + type.getSimpleName());
    }

    public List<ViewManager> viewManagers(ReactPackage reactPackage) {
        return reactPackage.createViewManagers(context);
    }

    /** Runs what is queued on the main looper (all of this host's queues). */
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Sets the app's signing certificate, as Android reports it through the PackageManager. */
    public void sign(byte[] certificate) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            info.signatures = new Signature[]{new Signature(certificate)};
            shadowOf(packageManager).installPackage(info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A map as the JS side passes it: keys and values in turn (values: strings, numbers, booleans, lists, maps). */
    public static WritableMap map(Object... keysAndValues) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return Arguments.makeNativeMap(map);
    }

    public static HostPromise promise(String label) {
        return new HostPromise(label);
    }

    /** A promise whose outcome is printed ("label -> resolve value" or "label -> reject code: message") and kept. */
    public static class HostPromise implements Promise {
        public final String label;
        public boolean settled;
        public Object value;
        public String code;
        public String message;

        HostPromise(String label) {
            this.label = label;
        }

        @Override
        public void resolve(Object value) {
            settled = true;
            this.value = value;
            System.out.println(label + " -> resolve " + json(value));
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            settled = true;
            this.code = code;
            this.message = message != null ? message : throwable != null ? throwable.getMessage() : null;
            System.out.println(label + " -> reject " + code + ": " + this.message);
        }

        @Override public void reject(String code, String message) { reject(code, message, null, null); }
        @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
        @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
        @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
        @Override public void reject(String message) { reject(null, message, null, null); }
    }

    /** A bridge value as JSON, for reading: maps in the order their keys were put, long strings shortened. */
    public static String json(Object value) {
        if (value instanceof ReadableMap) {
            ReadableMap map = (ReadableMap) value;
            StringJoiner out = new StringJoiner(", ", "{", "}");
            for (ReadableMapKeySetIterator keys = map.keySetIterator(); keys.hasNextKey(); ) {
                String key = keys.nextKey();
                out.add(json(key) + ": " + json(map.getDynamic(key)));
            }
            return out.toString();
        }
        if (value instanceof ReadableArray) {
            ReadableArray array = (ReadableArray) value;
            StringJoiner out = new StringJoiner(", ", "[", "]");
            for (int i = 0; i < array.size(); i++)
                out.add(json(array.getDynamic(i)));
            return out.toString();
        }
        if (value instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) value;
            switch (dynamic.getType()) {
                case Null: return "null";
                case Boolean: return json(dynamic.asBoolean());
                case Number: return json(dynamic.asDouble());
                case String: return json(dynamic.asString());
                case Map: return json(dynamic.asMap());
                default: return json(dynamic.asArray());
            }
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && Math.abs((Double) value) < 1e15)
            return Long.toString(((Double) value).longValue());
        if (value instanceof String) {
            String text = ((String) value).replace("\\", "\\\\").replace("\"", "\\\"");
            // long values (tokens) shortened for reading
            return '"' + (text.length() > 64 ? text.substring(0, 32) + "...(" + text.length() + " chars)" : text) + '"';
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer(type, proxy, method, args == null ? new Object[0] : args));
    }

    private Object answer(Class<?> type, Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getJSModule":
                return proxy((Class<?>) args[0]);
            case "getReactQueueConfiguration":
                return proxy(ReactQueueConfiguration.class);
            case "getUIQueueThread":
            case "getNativeModulesQueueThread":
            case "getJSQueueThread":
                return proxy(MessageQueueThread.class);
            case "runOnQueue":
                return main.post((Runnable) args[0]);
            case "callOnQueue":
                FutureTask<?> task = new FutureTask<>((Callable<?>) args[0]);
                main.post(task);
                return task;
            case "isOnThread":
                return Looper.myLooper() == Looper.getMainLooper();
            case "toString":
                return type.getSimpleName();
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
        }
        if (com.facebook.react.bridge.JavaScriptModule.class.isAssignableFrom(type)) {
            StringJoiner line = new StringJoiner(" ", type.getSimpleName() + "." + method.getName() + " ", "");
            for (Object arg : args)
                line.add(json(arg));
            System.out.println(line);
            Object[] call = Arrays.copyOf(new Object[]{method.getName()}, args.length + 1);
            System.arraycopy(args, 0, call, 1, args.length);
            emitted.add(call);
        }
        Class<?> result = method.getReturnType();
        return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
    }
}
