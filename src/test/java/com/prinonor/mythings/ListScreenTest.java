/*
 * Drives MainActivity through Robolectric over rows stored with TestSupport.save, then reads what
 * the RecyclerView, the toolbar menu, popup windows and dialogs show. Each test is reset by
 * TestSupport.start in setUp and saves any rows it needs before calling launch. launch keeps the
 * ActivityController, so later steps can recreate or destroy that same activity. Helpers read row
 * texts in child order, pick an item in a row's popup, and check the next started intent. The
 * helpers call idle after their actions so that posted main-thread work and layout have run before
 * anything is asserted.
 */
package com.prinonor.mythings;

import static com.prinonor.mythings.TestSupport.idle;
import static com.prinonor.mythings.TestSupport.save;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.prinonor.mythings.model.Thing;
import com.prinonor.mythings.ui.AddEditActivity;
import com.prinonor.mythings.ui.MainActivity;
import com.prinonor.mythings.ui.ViewActivity;
import com.prinonor.mythings.ui.widget.ToolbarSearchView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The list screen: rows, taps, the row popup, sorting, search and the add button. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    /**
     * The index in this array is the sort code stored under "sort_by": 0 newest, 1 oldest, 2 A to
     * Z, 3 Z to A. The sort test checks this by reading the preference back after each click.
     */
    private static final int[] SORT_IDS = {R.id.action_sort_newest, R.id.action_sort_oldest,
            R.id.action_sort_a_to_z, R.id.action_sort_z_to_a};
    private Application app;
    /**
     * Set by launch and kept so that a test can recreate the same activity, or pause, stop and
     * destroy it before launching a new one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Resets the statics that the previous test left in the sandbox, so rows must be saved
        // after this and before launch.
        app = TestSupport.start();
    }

    private MainActivity launch() {
        // Starts from the launcher intent of the package rather than from an explicit intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, and idle then lets the first
        // frames run so the rows exist as children.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Rowid order Axe, Cup, Bowl differs from each of the four sort orders. */
    private void saveThree() {
        save("Axe", "Shed", null, 2_000L);
        save("Cup", "Kitchen", null, 3_000L);
        save("Bowl", "Kitchen", null, 1_000L);
    }

    /**
     * getChildAt returns null once i passes the last laid-out row, and names relies on that to
     * stop.
     */
    private static View row(MainActivity main, int i) {
        return ((RecyclerView) main.findViewById(android.R.id.list)).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Collects names in on-screen order. For saveThree under the default newest-first order,
        // this gives Cup, Axe, Bowl.
        for (int i = 0; row(main, i) != null; i++) {
            names.add(text(row(main, i), R.id.item_name));
        }
        return names;
    }

    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the row's androidx PopupMenu and clicks the item in the shown list. */
    private void popup(MainActivity main, int row, int itemId) {
        // Clicking item_menu opens the row's PopupMenu. After idle, the shadow application holds
        // its window, whose content is a ListView of MenuItems.
        row(main, row).findViewById(R.id.item_menu).performClick();
        idle();
        ListView shown = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int i = 0;
        // The loop has no end check, so itemId must be among the shown items.
        while (((MenuItem) shown.getAdapter().getItem(i)).getItemId() != itemId) {
            i++;
        }
        // Clicks by position and passes the position as the id too. idle then runs what the chosen
        // action started.
        shown.performItemClick(null, i, i);
        idle();
    }

    private static Intent assertStarted(MainActivity main, Class<?> screen, Thing thing) {
        // Takes the next intent from the activity's queue of started activities, so each call
        // consumes one intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Only the ids of the parcelled things are compared.
        assertEquals(thing.getId(), ((Thing) started.getParcelableExtra("thing")).getId());
        return started;
    }

    private static ToolbarSearchView openSearch(MainActivity main, String text) {
        // Acts like a tap on the search item. The ToolbarSearchView is looked up only after idle,
        // once it has opened.
        menu(main).performIdentifierAction(R.id.action_search, 0);
        idle();
        ToolbarSearchView search = main.findViewById(R.id.search_view);
        ((EditText) search.findViewById(R.id.search_edittext)).setText(text);
        idle();
        return search;
    }

    private static String query(MainActivity main) {
        // Reads the view model's current search state rather than the text field, so the tests can
        // check both sides.
        return main.getViewModel().getSearchState().getValue().query;
    }

    private static void assertSearch(ToolbarSearchView search, boolean open, String text) {
        assertEquals(open, search.isOpen());
        // Open means the search layout is VISIBLE, and closed means GONE, not INVISIBLE.
        assertEquals(open ? View.VISIBLE : View.GONE, search.findViewById(R.id.search_layout).getVisibility());
        assertEquals(text, text(search, R.id.search_edittext));
    }

    @Test
    public void rowShowsNamePlaceAndPhotoThumbnail() throws Exception {
        // Writes a real 7×5 PNG into the app's image directory, under the name the saved row
        // points to.
        try (FileOutputStream out = new FileOutputStream(new File(App.Companion.getFilesImageDir(app), "lamp.png"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        save("Lamp", "Attic", "lamp.png", 1_000L);
        View row = row(launch(), 0);
        assertEquals("Lamp", text(row, R.id.item_name));
        assertEquals("Attic", text(row, R.id.item_place));
        ImageView image = row.findViewById(R.id.item_image);
        // Picasso decodes on its own thread, so await keeps polling. A width of 7 tells the
        // decoded photo apart from any other bitmap the view may show first.
        TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    public void tapOpensViewActivityWithThingAndTransitionName() {
        // Lamp is older, 1000 against 2000, so under newest-first it is the second row, index 1.
        Thing older = save("Lamp", "Attic", null, 1_000L);
        save("Bike", "Garage", null, 2_000L);
        MainActivity main = launch();
        View row = row(main, 1);
        row.performClick();
        Intent started = assertStarted(main, ViewActivity.class, older);
        // The transition name on the row's image must equal the one passed to ViewActivity, so
        // both screens name the same image.
        String transition = ViewCompat.getTransitionName(row.findViewById(R.id.item_image));
        assertEquals("thing_image_" + older.getId(), transition);
        assertEquals(transition, started.getStringExtra("image_transition_name"));
    }

    @Test
    public void popupEditOpensAddEditWithTheThing() {
        Thing lamp = save("Lamp", "Attic", null, 1_000L);
        MainActivity main = launch();
        popup(main, 0, R.id.action_popup_edit);
        assertStarted(main, AddEditActivity.class, lamp);
    }

    @Test
    public void popupDeleteConfirmsAndOnlyYesDeletes() {
        save("Lamp", "Attic", null, 1_000L);
        save("Bike", "Garage", null, 2_000L);
        MainActivity main = launch();
        // Cancels first, then confirms. The names check at the top of the second pass proves that
        // the negative button left both rows.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals(asList("Bike", "Lamp"), names(main));
            // Row 0 is Bike, the newer thing, so only Bike should be deleted.
            popup(main, 0, R.id.action_popup_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        assertEquals(asList("Lamp"), names(main));
    }

    @Test
    public void sortItemsCheckThemselvesOrderTheListAndAreSaved() {
        saveThree();
        MainActivity main = launch();
        // Starts at 1 and ends with 0, so every click changes the order: the first click from the
        // newest-first start, and each later one from the step before.
        int[] codes = {1, 2, 3, 0};
        // Expected orders from the times Axe 2000, Cup 3000 and Bowl 1000. Oldest gives Bowl, Axe,
        // Cup; A to Z gives Axe, Bowl, Cup; Z to A gives Cup, Bowl, Axe; newest gives Cup, Axe,
        // Bowl.
        List<?>[] orders = {asList("Bowl", "Axe", "Cup"), asList("Axe", "Bowl", "Cup"),
                asList("Cup", "Bowl", "Axe"), asList("Cup", "Axe", "Bowl")};
        for (int i = 0; i < codes.length; i++) {
            int id = SORT_IDS[codes[i]];
            // performIdentifierAction returns true only when some handler took the item.
            assertTrue(menu(main).performIdentifierAction(id, 0));
            idle();
            assertTrue(menu(main).findItem(id).isChecked());
            assertEquals(orders[i], names(main));
            // A default of -1 makes a missing key fail instead of matching code 0.
            assertEquals(codes[i], PreferenceManager.getDefaultSharedPreferences(app).getInt("sort_by", -1));
        }
    }

    @Test
    public void savedSortIsTheOrderAtTheNextStart() {
        saveThree();
        // No idle runs before the destroy, so the preference must already be written when the menu
        // action returns.
        menu(launch()).performIdentifierAction(R.id.action_sort_z_to_a, 0);
        controller.pause().stop().destroy();
        MainActivity next = launch();
        // The new activity reads code 3 from the preferences and shows Z to A.
        assertEquals(asList("Cup", "Bowl", "Axe"), names(next));
        assertTrue(menu(next).findItem(R.id.action_sort_z_to_a).isChecked());
    }

    @Test
    public void unknownSortCodeLeavesTheOrderAndChecksNoItem() {
        saveThree();
        // commit writes synchronously, so code 9 is stored before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sort_by", 9).commit();
        MainActivity main = launch();
        // Axe, Cup, Bowl is the order the rows were saved in, and it matches none of the four
        // sorts.
        assertEquals(asList("Axe", "Cup", "Bowl"), names(main));
        for (int id : SORT_IDS) {
            assertFalse(menu(main).findItem(id).isChecked());
        }
    }

    @Test
    public void typedSearchFiltersTheListAndEmptyButtonClearsIt() {
        saveThree();
        MainActivity main = launch();
        // Among Axe, Cup and Bowl and their places Shed and Kitchen, only Bowl contains "w", so
        // one row remains.
        ToolbarSearchView search = openSearch(main, "w");
        assertSearch(search, true, "w");
        assertEquals("w", query(main));
        assertEquals(asList("Bowl"), names(main));
        // The empty button clears the text but leaves the search open, and the list returns to all
        // three rows.
        search.findViewById(R.id.action_empty_btn).performClick();
        idle();
        assertSearch(search, true, "");
        assertEquals(3, names(main).size());
    }

    @Test
    public void upButtonAndBackCloseTheSearchWithTheWholeList() {
        saveThree();
        MainActivity main = launch();
        // Looked up once, before any search opens, and clicked on the first pass.
        View up = main.findViewById(R.id.action_up_btn);
        // Both ways of closing run in turn on the same activity, each after the search is reopened
        // with "w".
        for (Runnable close : new Runnable[]{up::performClick, main::onBackPressed}) {
            ToolbarSearchView search = openSearch(main, "w");
            assertEquals(1, names(main).size());
            close.run();
            idle();
            assertSearch(search, false, "");
            assertEquals("", query(main));
            assertEquals(3, names(main).size());
            // Closing the search takes the back press, so the activity does not finish.
            assertFalse(main.isFinishing());
        }
        // With the search already closed, back reaches the activity and it finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openSearchAndItsTextSurviveRecreation() {
        saveThree();
        openSearch(launch(), "w");
        // recreate replaces the activity through the kept controller. The open state, the text and
        // the filtered list must all come back in the new instance.
        MainActivity recreated = controller.recreate().get();
        idle();
        assertSearch(recreated.findViewById(R.id.search_view), true, "w");
        assertEquals(asList("Bowl"), names(recreated));
    }

    @Test
    public void closedSearchStaysClosedAfterRecreation() {
        saveThree();
        // Closes the search with its up button before recreating, so the closed state and empty
        // text must not be replaced by the old "w".
        openSearch(launch(), "w").findViewById(R.id.action_up_btn).performClick();
        MainActivity recreated = controller.recreate().get();
        idle();
        assertSearch(recreated.findViewById(R.id.search_view), false, "");
        assertEquals(3, names(recreated).size());
    }

    /** Calls the fab's behavior, set by the layout, as its CoordinatorLayout would. */
    private static void scroll(ExtendedFloatingActionButton fab, int axes, int dy) {
        CoordinatorLayout parent = (CoordinatorLayout) fab.getParent();
        View list = parent.findViewById(android.R.id.list);
        // The behavior comes from the fab's CoordinatorLayout params, set by the layout. It is
        // called directly, with the list as both the nested child and the target.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();
        // Axes 2 is ViewCompat.SCROLL_AXIS_VERTICAL alone, and 3 adds the horizontal axis. Only
        // the vertical-only start may be accepted.
        assertEquals(axes == 2, behavior.onStartNestedScroll(parent, fab, list, list, axes, ViewCompat.TYPE_TOUCH));
        if (dy != 0) {
            // dy is passed as dyConsumed with nothing unconsumed, and a positive value means the
            // list moved down.
            behavior.onNestedScroll(parent, fab, list, 0, dy, 0, 0, ViewCompat.TYPE_TOUCH, new int[2]);
            idle();
        }
    }

    @Test
    public void addButtonShrinksWhileTheListScrollsDownAndExtendsWhenItScrollsUp() {
        ExtendedFloatingActionButton fab = launch().findViewById(R.id.fab_add);
        // 30 pixels down shrinks the fab, and 30 pixels up extends it again.
        scroll(fab, 2, 30);
        assertFalse(fab.isExtended());
        scroll(fab, 2, -30);
        assertTrue(fab.isExtended());
    }

    @Test
    public void scrollOnBothAxesIsNotTracked() {
        ExtendedFloatingActionButton fab = launch().findViewById(R.id.fab_add);
        // With dy 0 only onStartNestedScroll is asked. 3 must be refused and the following 2 still
        // accepted.
        scroll(fab, 3, 0);
        scroll(fab, 2, 0);
    }
}
