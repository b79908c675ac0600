package uk.co.fenvavik.f1calendarfree;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Main screen: a bottom navigation whose five items swap Home, Calendar, News, Standings and
 * Settings into the container. Home shows first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The application context, read by SettingsFragment for its permission check.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> {
            showScreen(item.getItemId());
            return true;
        });
        // After a recreation the fragment manager restores the screen that was showing.
        if (savedInstanceState == null) {
            showScreen(R.id.navigation_home);
        }
    }

    private void showScreen(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_calendar) {
            fragment = new Nav_CalendarFragment();
        } else if (itemId == R.id.navigation_news) {
            fragment = new Nav_NewsFragment();
        } else if (itemId == R.id.navigation_standings) {
            fragment = new Nav_StandingsFragment();
        } else if (itemId == R.id.navigation_settings) {
            fragment = new SettingsFragment();
        } else {
            fragment = new Nav_HomeFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
