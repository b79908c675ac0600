package uk.co.fenvavik.f1calendarfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: the launcher activity, then the main screen
 * and each tab in turn. Prints what each screen shows and saves a picture of it under
 * target/screens/. Run: mvn -B test -Dtest=StartApp (with stubs/feedserver.py up for the feed).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: no Custom Tabs browser is installed, so binding to one fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Robolectric's Android clock starts in 1970: set it to the real time, as a device's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Home downloads the feed in the background; give it a moment, then let it redraw.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        String[] names = {"home", "calendar", "news", "standings", "settings"};
        for (int i = 0; i < names.length; i++) {
            navigation.setSelectedItemId(navigation.getMenu().getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            View screen = main.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collect(main.findViewById(R.id.container), text);
            System.out.println("== " + names[i] + ":" + text);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screens/" + names[i] + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
