/*
 * Test used as a launcher: it starts the app's first screen in Robolectric, or the class named by
 * a property, with optional string extras and qualifiers. For up to three screens it prints each
 * screen's visible view tree, saves a PNG of the window, and runs the main looper ten seconds. It
 * then follows whatever activity that screen started.
 */
package com.ixdevik.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=AppLauncher` boots the manifest's Application and its launcher
 * (or -Dlaunch.activity=<class>, with -Dlaunch.extra.<name>=<value> as its intent's string extras;
 * -Dlaunch.qualifiers=+land turns the device), prints what each screen shows and writes
 * target/screenshots/<name>.png; then lets the screen's delays run and shows the screen it starts
 * next. The device has a screen lock (-Dlaunch.deviceSecure=false starts it without one).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The device is secure unless the property is exactly "false"; when the property is
        // absent, the screen lock is on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setIsDeviceSecure(!"false".equals(System.getProperty("launch.deviceSecure")));
        // Applied before any activity is built, so the first screen already takes the new
        // configuration.
        if (System.getProperty("launch.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers"));
        String name = System.getProperty("launch.activity");
        // With no class given, it uses the package's launcher intent from the manifest.
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        // -Dlaunch.extra.code=abc becomes the string extra "code" = "abc".
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("launch.extra.")) intent.putExtra(key.substring("launch.extra.".length()), System.getProperty(key));
        }
        // Stops after three screens, or when no activity was started, or when the next intent has
        // no explicit component, such as an action-only intent.
        for (int screen = 0; screen < 3 && intent != null && intent.getComponent() != null; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, resume and makes the window visible, so the decor view
            // is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            show(activity);
            // Ten seconds of main-looper time let delayed posts, such as a splash timer, fire and
            // start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Takes the next started intent off the queue; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes before
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Named by simple class name, so a second screen of the same class overwrites the first
        // PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: target/screenshots/" + name + ".png");
    }

    /**
     * Skips views that are not VISIBLE, together with all their children. Each line shows the
     * class, the resource id name, the text and the hint.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids not defined in resources make the name lookup throw, so the line is printed
            // without an id.
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException ignored) { }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
