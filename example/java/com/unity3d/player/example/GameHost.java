/*
 * Runs the app inside Robolectric and drives it from a plain text script, the way the engine
 * would. prepareDevice readies the package and the content providers, and startApp then takes
 * CrazyFoxActivity through its whole start-up. registerListeners installs proxy listeners that
 * turn each call into one line on a sink. play reads the script named by the gamehost.script
 * property and, for each line, either advances the main looper clock or resolves a class and
 * method through call and invokes them reflectively. The looper is drained after every line, so
 * posted callbacks print in order.
 */
package com.unity3d.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.quadarix.proxysdkandroidlibrary.BaseJavaJni;
import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustBridge;
import com.quadarix.proxysdkandroidlibrary.adjust.AdjustListener;
import com.quadarix.proxysdkandroidlibrary.core.NativeToolListener;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookListener;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseListener;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingListener;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.CrazyFoxActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Example host, not a test: plays the Unity engine's part around the app under Robolectric. It
 * starts the app, registers the game's listeners, makes the game's calls from a script and prints
 * every message that comes back. Run: GameHost SCRIPT (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    public static final String PACKAGE = "com.quadarix.crazyspin";
    /**
     * call searches these in order, and the first package with a class of the script's simple name
     * wins, so a name found in two packages always resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"com.quadarix.proxysdkandroidlibrary",
            "com.quadarix.proxysdkandroidlibrary.core", "com.quadarix.proxysdkandroidlibrary.util",
            "com.quadarix.proxysdkandroidlibrary.ads", "com.quadarix.proxysdkandroidlibrary.adjust",
            "com.quadarix.proxysdkandroidlibrary.aihelp", "com.quadarix.proxysdkandroidlibrary.aliyun",
            "com.quadarix.proxysdkandroidlibrary.facebook", "com.quadarix.proxysdkandroidlibrary.firebase",
            "com.quadarix.proxysdkandroidlibrary.iab", "com.unity3d.player"};

    /**
     * What a device does before the launcher activity (the permissions granted at install are
     * InstalledApplication's part): a signed package, the manifest's content providers created,
     * and no advertising-id service to bind, as on a device without Play services.
     */
    public static void prepareDevice() {
        // Edits the package record that the shadow package manager keeps, so the app's later
        // lookups of its own package see the signature set below.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        // Binding a service for this intent action then fails, so the app takes its path for a
        // device without that service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Each provider is created and its onCreate run under its manifest authority before the
        // activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, PACKAGE + ".FacebookInitProvider");
    }

    /**
     * prepareDevice has to come first; setup() takes the activity through create, start,
     * post-create, resume and visible, so the controller holds a resumed activity.
     */
    public static ActivityController<CrazyFoxActivity> startApp(Intent intent) {
        prepareDevice();
        return Robolectric.buildActivity(CrazyFoxActivity.class, intent).setup();
    }

    /**
     * A listener of the game's as Unity makes it: a proxy that hands each call, as
     * "Type.method(args)", to the sink.
     */
    public static <T> T listener(Class<T> type, Consumer<String> sink) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's methods never reach the sink: equals is identity, hashCode is the
                // identity hash, and toString, the only other Object method a proxy receives,
                // gives the interface's simple name.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Example: JavaSendUnityMessage("CC_TEST", "x") on a BaseJavaJni proxy gives
            // "BaseJavaJni.JavaSendUnityMessage[CC_TEST, x]", the form the tests search by prefix;
            // with no arguments the brackets become "()".
            sink.accept(type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        }));
    }

    /**
     * Registers every listener that the game sets.
     */
    public static void registerListeners(Consumer<String> sink) {
        // Each bridge is reached through its singleton, so these listeners go to the instances the
        // app uses; InAppBillingBridge keeps only its first listener, so its proxy is ignored if
        // the app already set one.
        BaseJavaWrapper.getInstance().setJavaToCSharpBridge(listener(BaseJavaJni.class, sink));
        UtilsFunction.getInstance().setListener(listener(NativeToolListener.class, sink));
        FirebaseBridge.getInstance().setFirebaseListener(listener(FirebaseListener.class, sink));
        FacebookBridge.getInstance().setFacebookListener(listener(FacebookListener.class, sink));
        AdjustBridge.getInstance().setListener(listener(AdjustListener.class, sink));
        InAppBillingBridge.getInstance().setListener(listener(InAppBillingListener.class, sink));
    }

    @Test
    public void play() throws Exception {
        CrazyFoxActivity activity = startApp(null).get();
        registerListeners(message -> System.out.println("<- " + message));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("gamehost.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("-> " + line);
            // Words split on runs of whitespace, so no argument can hold a space; a line of one
            // word fails on words[1] and is reported by the catch below.
            String[] words = line.split("\\s+");
            try {
                if (words[0].equals("idle")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                } else {
                    Object result = call(activity, words[0], words[1], Arrays.copyOfRange(words, 2, words.length));
                    System.out.println("   returns " + result);
                }
                // Runs what is already due on the main looper, so results that bridges post there,
                // such as InAppBillingBridge's callbacks, print before the next line.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                System.out.println("   failed: " + e);
            }
        }
    }

    /**
     * Calls the method by name, the way AndroidJavaObject does: on getInstance() (or statically,
     * or on the bridge's getPlugin()), with the activity for a Context parameter.
     */
    private static Object call(CrazyFoxActivity activity, String className, String methodName, String[] args) throws Exception {
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + "." + className);
                break;
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        if (type == null) {
            throw new ClassNotFoundException(className);
        }
        Object target = null;
        Method method = find(type, methodName, args.length);
        // For a missing method or an instance method, the class must have a public static
        // getInstance(); for a static method the target stays null.
        if (method == null || !Modifier.isStatic(method.getModifiers())) {
            target = type.getMethod("getInstance").invoke(null);
        }
        // Example: "InAppBillingBridge makePurchase sku1 inapp" finds no makePurchase on the
        // bridge, so getPlugin() supplies the plugin and the method is looked up on the plugin's
        // runtime class.
        if (method == null && find(type, "getPlugin", 0) != null) {
            target = type.getMethod("getPlugin").invoke(target);
            method = find(target.getClass(), methodName, args.length);
        }
        if (method == null) {
            throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
        }
        List<Object> values = new ArrayList<>();
        int next = 0;
        // Every Context parameter, an Activity included, gets the activity and uses no script
        // word; each other parameter takes the next word. "JumpPermissionManagement GotoSetting
        // pkg" calls the static GotoSetting(activity, "pkg").
        for (Class<?> parameter : method.getParameterTypes()) {
            if (Context.class.isAssignableFrom(parameter)) {
                values.add(activity);
            } else {
                String arg = args[next++];
                // Integer.parseInt throws on non-numbers, and a boolean is true only for "true" in
                // any case; any other type gets the raw string, which invoke rejects unless the
                // type accepts a String.
                values.add(parameter == int.class ? (Object) Integer.parseInt(arg) : parameter == boolean.class ? (Object) Boolean.parseBoolean(arg) : arg);
            }
        }
        return method.invoke(target, values.toArray());
    }

    /**
     * Returns the first public method, inherited ones included, that has this name and stringArgs
     * non-Context parameters; between two such overloads the choice follows getMethods'
     * unspecified order.
     */
    private static Method find(Class<?> type, String name, int stringArgs) {
        for (Method method : type.getMethods()) {
            long given = Arrays.stream(method.getParameterTypes()).filter(p -> !Context.class.isAssignableFrom(p)).count();
            if (method.getName().equals(name) && given == stringArgs) {
                return method;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        // args[0] is the script path. Running play through JUnitCore lets the Robolectric runner
        // build the Android environment, and the exit status is 0 only when play finishes without
        // a failure.
        System.setProperty("gamehost.script", args[0]);
        Result result = JUnitCore.runClasses(GameHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
