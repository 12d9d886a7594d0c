/*
 * Launches MainActivity through the launcher intent over rows saved with TestSupport.save. It
 * checks whether the list or the empty text is visible and what the rows show, and the later saved
 * time becomes row 0.
 */
package com.prinonor.mythings;

import static com.prinonor.mythings.TestSupport.idle;
import static com.prinonor.mythings.TestSupport.save;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinonor.mythings.ui.MainActivity;
import com.prinonor.mythings.ui.widget.CustomRecylerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import unnamed.ThingAdapter;

/**
 * The launcher starts App and MainActivity with the list of things, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if the launcher entry of the package names another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void emptyDatabaseShowsTheEmptyText() {
        MainActivity activity = launch();
        // Also confirms that App is the application class being run.
        assertEquals(App.class, activity.getApplication().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        // An empty database shows android.R.id.empty and hides the list with GONE.
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void listShowsThingsNewestFirst() {
        save("Old lamp", "Attic", null, 1_000_000L);
        // 2,000,000 is later than 1,000,000, so New bike comes first.
        save("New bike", "Garage", null, 2_000_000L);
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        // After idle both rows are laid out, so the list has exactly two children.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("New bike", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        assertEquals("Garage", ((TextView) first.findViewById(R.id.item_place)).getText().toString());
        assertEquals("Old lamp", ((TextView) list.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void emptyTextFollowsItemRemovalAfterTheAdapterIsSetAgain() {
        save("Old lamp", "Attic", null, 1_000_000L);
        CustomRecylerView list = launch().findViewById(android.R.id.list);
        ThingAdapter adapter = (ThingAdapter) list.getAdapter();
        // Sets the same adapter again before changing it, so the empty-text handling is checked
        // after a second setAdapter.
        list.setAdapter(adapter);
        // The items are emptied first and the removal is reported after. No idle runs, so the list
        // must hide within the notify call.
        adapter.items = new ArrayList<>();
        adapter.notifyItemRemoved(0);
        assertEquals(View.GONE, list.getVisibility());
    }
}
