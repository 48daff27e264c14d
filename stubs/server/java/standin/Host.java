// Stand-in for the Android host's part under Robolectric: starts the launcher activity as Android does,
// starts every activity and service the app asks for, keeps the back stack, and reads the screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Host {
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        pump();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(componentClass(intent, Activity.class), intent);
        stack.push(controller);
        // As on Android, an activity that finishes in onCreate is neither started nor resumed
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().postResume().visible();
        }
        if (below != null) {
            below.stop();
        }
        return (T) controller.get();
    }

    public Service startService(Intent intent) {
        ServiceController<? extends Service> controller = Robolectric.buildService(componentClass(intent, Service.class), intent);
        services.add(controller);
        controller.create().startCommand(0, services.size());
        return controller.get();
    }

    /** Runs the main looper and does what the app asked of the host, until nothing is left to do. */
    public void pump() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent activity = shadowOf(app).getNextStartedActivity();
            // A system screen (such as the permission dialog) names no class of the app
            if (activity != null && activity.getComponent() != null) {
                start(activity);
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume().postResume();
                }
                continue;
            }
            return;
        }
    }

    /** Pumps until the condition holds (background threads post to the main looper meanwhile). */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The texts of the visible views of the top activity, in layout order. */
    public List<String> screenTexts() {
        return top() == null ? new ArrayList<>() : texts(top().getWindow().getDecorView());
    }

    /** The texts of the visible views under this one (itself included), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the top activity's window into a PNG (needs Robolectric's native graphics mode). */
    public void screenshot(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static <T> Class<? extends T> componentClass(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
