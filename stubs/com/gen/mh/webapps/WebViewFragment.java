/*
 * Stand-in for the web-app SDK's page fragment. There is no web view or JS engine here: the page's
 * side of the bridge is a line driver. pageCall takes one page call per line,
 *   ["<plug-in name or handle>", "<method>", [arguments]]   calls a plug-in's registered method,
 *   ["new", "<native view name>", {payload}]                 creates a native view,
 *   ["<view handle>", "resetLayout"|"destroy", payload]      the page's layout and removal of a view,
 *   ["<view handle>", "reply", [answer]]                     the page's answer to the view's last event,
 *   ["page", "pause"|"resume"]                                the page's lifecycle for native views,
 * and every answer and event goes back to the page as one JSON line through pageOutput. Arguments
 * are parsed the way the page's bridge hands them over: a JSON array into a List, objects as
 * LinkedTreeMap, numbers as Double. A Unity or native view that reaches the page becomes
 * {"handle": "..."}, a name that later calls use as their target.
 */
package com.gen.mh.webapps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gen.mh.webapps.listener.BackListener;
import com.gen.mh.webapps.listener.NativeMethod;
import com.gen.mh.webapps.pugins.NativeViewPlugin;
import com.gen.mh.webapps.unity.Unity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class WebViewFragment extends Fragment {

    /** Where the page's side receives each answer and event line. */
    public static Consumer<String> pageOutput = System.out::println;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Executor executor = handler::post;
    private final Map<String, Unity> plugins = new LinkedHashMap<>();
    private final Map<String, Class<? extends NativeViewPlugin.NativeView>> viewTypes = new LinkedHashMap<>();
    private final Map<String, Object> handles = new LinkedHashMap<>();
    private final Map<Object, String> handleNames = new IdentityHashMap<>();
    private final List<NativeViewPlugin.NativeView> views = new ArrayList<>();
    private FrameLayout nativeLayer;

    private final Gson gson = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    Class<?> raw = type.getRawType();
                    if (!Unity.class.isAssignableFrom(raw) && !NativeViewPlugin.NativeView.class.isAssignableFrom(raw)) {
                        return null;
                    }
                    return new TypeAdapter<T>() {
                        @Override
                        public void write(JsonWriter out, T value) throws java.io.IOException {
                            if (value == null) {
                                out.nullValue();
                            } else {
                                out.beginObject().name("handle").value(handleOf(value)).endObject();
                            }
                        }

                        @Override
                        public T read(JsonReader in) {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
            }).create();

    protected void registerUnity(String name, Unity unity) {
        unity.setWebViewFragment(this);
        unity.setExecutor(executor);
        plugins.put(name, unity);
        handleNames.put(unity, name);
    }

    protected void registerNativeView(String name, Class<? extends NativeViewPlugin.NativeView> type) {
        viewTypes.put(name, type);
    }

    public List<String> getPluginNames() {
        List<String> names = new ArrayList<>(plugins.keySet());
        names.addAll(viewTypes.keySet());
        return names;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only a bare frame for native views is made here, with no web view loading a page as in
        // the SDK's page fragment, so page calls reach this class only as lines through pageCall.
        nativeLayer = new FrameLayout(inflater.getContext());
        return nativeLayer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (Unity unity : plugins.values()) {
            unity.onInitialize(null);
        }
    }

    @Override
    public void onDestroyView() {
        for (NativeViewPlugin.NativeView view : new ArrayList<>(views)) {
            view.onDestroy();
        }
        views.clear();
        for (Unity unity : plugins.values()) {
            unity.unload();
        }
        super.onDestroyView();
    }

    /** The Back key: a native view that handles it keeps it. */
    public boolean onBackPressed() {
        for (int i = views.size() - 1; i >= 0; i--) {
            Object view = views.get(i);
            if (view instanceof BackListener && ((BackListener) view).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    public Fragment getFragment() {
        return this;
    }

    public FrameLayout getNativeLayer() {
        return nativeLayer;
    }

    public void setRequestedOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    public void setNavigationBarTextStyle() {
    }

    // ---- the page's side of the bridge ----

    /** One page call, as one JSON line; runs on the main thread. */
    public void pageCall(String line) {
        JsonArray call;
        String target;
        String method;
        try {
            call = JsonParser.parseString(line).getAsJsonArray();
            target = call.get(0).getAsString();
            method = call.get(1).getAsString();
        } catch (RuntimeException e) {
            print(map("error", "not a page call: " + line));
            return;
        }
        JsonElement args = call.size() > 2 ? call.get(2) : new JsonArray();
        try {
            if ("new".equals(target)) {
                createView(method, args);
            } else if ("page".equals(target)) {
                for (NativeViewPlugin.NativeView view : new ArrayList<>(views)) {
                    if ("pause".equals(method)) view.onWebPause();
                    else if ("resume".equals(method)) view.onWebResume();
                }
                print(map("to", target + "." + method, "answer", "success"));
            } else if (handles.get(target) instanceof NativeViewPlugin.NativeView) {
                callView(target, (NativeViewPlugin.NativeView) handles.get(target), method, args);
            } else {
                Unity unity = plugins.containsKey(target) ? plugins.get(target) : (Unity) handles.get(target);
                Unity.Method m = unity == null ? null : unity.getMethod(method);
                if (m == null) {
                    print(map("to", target + "." + method, "error", "no such method"));
                    return;
                }
                m.call(result -> print(map("to", target + "." + method, "answer", result)), parse(args));
            }
        } catch (Throwable t) {
            print(map("to", target + "." + method, "error", String.valueOf(t)));
        }
    }

    /** An event from a plug-in (or a download item) to the page. */
    public void sendPageEvent(Object from, String name, Object[] args) {
        print(map("from", handleOf(from), "event", name, "args", args));
    }

    /** An event from a native view to the page. */
    public void sendViewEvent(NativeViewPlugin.NativeView from, Map<?, ?> event) {
        print(map("from", handleOf(from), "event", event));
    }

    private void createView(String name, JsonElement payload) throws Exception {
        Class<? extends NativeViewPlugin.NativeView> type = viewTypes.get(name);
        if (type == null) {
            print(map("to", "new." + name, "error", "no such native view"));
            return;
        }
        NativeViewPlugin.NativeView view = type.getConstructor(android.content.Context.class).newInstance(requireContext());
        view.setWebViewFragment(this);
        views.add(view);
        nativeLayer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        print(map("to", "new." + name, "answer", view));
        view.onInitialize(parse(payload));
    }

    private void callView(String handle, NativeViewPlugin.NativeView view, String method, JsonElement args) throws Exception {
        String to = handle + "." + method;
        Object parsed = parse(args);
        NativeViewPlugin.NativeView.MethodCallback cb = result -> print(map("to", to, "answer", result));
        NativeViewPlugin.NativeView.MethodHandler handler = view.getMethodHandler(method);
        if (handler != null) {
            // a method the view registered, also one named like the page's own calls below
            handler.run(parsed instanceof List ? (List) parsed : new ArrayList(), cb);
            if ("destroy".equals(method)) {
                views.remove(view);
                nativeLayer.removeView(view);
            }
            return;
        }
        if ("resetLayout".equals(method)) {
            view.onResetLayout(view, parsed);
            print(map("to", to, "answer", "success"));
            return;
        }
        if ("reply".equals(method)) {
            view.onReply(parsed);
            print(map("to", to, "answer", "success"));
            return;
        }
        if ("destroy".equals(method)) {
            view.onDestroy();
            views.remove(view);
            nativeLayer.removeView(view);
            print(map("to", to, "answer", "success"));
            return;
        }
        List list = parsed instanceof List ? (List) parsed : new ArrayList();
        for (Method m : view.getClass().getMethods()) {
            NativeMethod annotation = m.getAnnotation(NativeMethod.class);
            if (annotation != null && annotation.value().equals(method)) {
                m.invoke(view, list, cb);
                return;
            }
        }
        print(map("to", to, "error", "no such method"));
    }

    private Object parse(JsonElement json) {
        return json.isJsonArray() ? gson.fromJson(json, ArrayList.class) : gson.fromJson(json, Object.class);
    }

    private synchronized String handleOf(Object value) {
        String name = handleNames.get(value);
        if (name == null) {
            name = (value instanceof Unity ? "u" : "v") + (handles.size() + 1);
            handles.put(name, value);
            handleNames.put(value, name);
        }
        return name;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private void print(Map<String, Object> line) {
        String json = gson.toJson(line);
        synchronized (WebViewFragment.class) {
            pageOutput.accept(json);
        }
    }
}
