/*
 * Builds calendar data in the text format the app parses, writes it and settings into the app's
 * preferences, and serves a fixed feed over a local HTTP server. Times are epoch seconds
 * throughout, counted from NOW, which is read once when the class loads, and session starts are
 * formatted in GMT. round builds one weekend record and calendar joins records with a count in
 * front. store and setting write values before a screen is built, and waitFor lets background work
 * finish.
 */
package uk.co.fenvavik.f1calendarfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Builds data in the formats the app reads, stores it, and serves a feed where R.string.feedurl points. */
final class TestData {
    /**
     * NOW is read once, so every use in a run shares one value; tests round it to a whole minute
     * where needed.
     */
    static final long NOW = System.currentTimeMillis() / 1000L;
    static final long HOUR = 3600, DAY = 86400;

    /** One calendar round; starts are the five sessions' GMT starts in epoch seconds (race last, 120 minutes). */
    static String round(int number, String flag, String key, String tbc, String type, long... starts) {
        // Type "sq" gives the second and third sessions sprint names; any other type names three
        // practices.
        String[] names = type.equals("sq") ? new String[]{"fp1", "sq", "spr", "qua", "rac"} : new String[]{"fp1", "fp2", "fp3", "qua", "rac"};
        StringBuilder gmt = new StringBuilder("5"), local = new StringBuilder("x");
        for (int i = 0; i < 5; i++) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Starts are in seconds, but Calendar takes milliseconds.
            c.setTimeInMillis(starts[i] * 1000L);
            // Calendar months are zero-based, so a January start is written as month 0.
            int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE);
            // Each session adds year,month,day,hour,minute,name,number,length. For example, a
            // first practice at midnight GMT on 1 January ends in "0,1,0,0,fp1,1,60". Only the
            // fifth session, the race, is 120 minutes long.
            gmt.append("^^^").append(year).append(',').append(month).append(',').append(day).append(',').append(hour).append(',')
                    .append(minute).append(',').append(names[i]).append(',').append(i + 1).append(',').append(i == 4 ? 120 : 60);
            // The second group repeats the same GMT time with the day of the week in front (Sunday
            // is 1) and the minutes padded to two digits, so 5 becomes "05".
            local.append("^^^").append(c.get(Calendar.DAY_OF_WEEK)).append(',').append(month).append(',').append(day).append(',')
                    .append(hour).append(',').append(String.format("%02d", minute));
        }
        // Fields within a group are split by "^^^" and groups by "---"; the last group is a fixed
        // circuit block.
        return number + "^^^" + flag + "^^^" + key + "^^^" + tbc + "^^^" + type + "---" + gmt + "---" + local
                + "---mel^^^58^^^19^^^5.278^^^14*5*9---x";
    }

    /** A round whose sessions are a day apart in pairs, the race starting at raceStart. */
    static String round(int number, String key, long raceStart) {
        // The five session starts are: two days before the race, four hours after that, one day
        // before the race, four hours after that, then the race.
        return round(number, "au", key, "0", "n", raceStart - 2 * DAY, raceStart - 2 * DAY + 4 * HOUR,
                raceStart - DAY, raceStart - DAY + 4 * HOUR, raceStart);
    }

    /** Calendar data: the rounds, then the one extra record that follows the last round. */
    static String calendar(String... records) {
        // The count in front is one less than the number of records passed; for example,
        // calendar(a, b) gives "x---1**a**b".
        return "x---" + (records.length - 1) + "**" + String.join("**", records);
    }

    /** The texts a view shows, in order, each after a "|". */
    static String texts(android.view.View view) {
        // Collects depth-first in child order: a TextView adds "|" and its text, a ViewGroup adds
        // its children's texts, and any other view adds nothing.
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append('|').append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void store(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes to the file the app names by R.string.spname. commit writes at once, so the value
        // is there when the next screen is built.
        app.getSharedPreferences(app.getString(R.string.spname), 0).edit().putString(key, value).commit();
    }

    static String stored(String key) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.spname), 0).getString(key, null);
    }

    /**
     * A Boolean is stored as a boolean; any other value is cast to String and stored as text.
     */
    static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    static String setting(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** Runs the main looper until the condition holds (background tasks finish on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 rounds of 50 ms, about five seconds, without failing, so the caller's
        // own assertion reports a condition that never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves the given feed on the address of R.string.feedurl; counts the requests. */
    static final class Feed implements AutoCloseable {
        /**
         * The server is started in the constructor and stopped by close, so a try-with-resources
         * block keeps it up only for its body.
         */
        final HttpServer server;
        final List<String> requests = new ArrayList<>();

        Feed(String body) throws Exception {
            // Host and port come from the feed URL the app uses, so the app's own requests reach
            // this server.
            java.net.URL url = new java.net.URL(RuntimeEnvironment.getApplication().getString(R.string.feedurl));
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            // The context "/" matches every path, so each request gets the same body and has its
            // path and query recorded.
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent, so the response has a fixed length.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        @Override
        public void close() {
            // Stops without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
