/*
 * Opens ViewActivity directly with the extras that a tap in the list sends, the thing and its
 * transition name. It checks the shown fields, the photo or the no_image placeholder, the edit
 * button's intent and the two-step delete. Photos are real JPEG files written into the app's image
 * directory, and because Picasso loads them off the main thread, image checks go through await.
 * The delete test reads the app's own DAO and the file system to see what each dialog button did.
 */
package com.prinonor.mythings;

import static com.prinonor.mythings.TestSupport.await;
import static com.prinonor.mythings.TestSupport.idle;
import static com.prinonor.mythings.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;
import com.prinonor.mythings.ui.AddEditActivity;
import com.prinonor.mythings.ui.ViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * The view screen shows a thing and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    private ActivityController<ViewActivity> open(Thing thing) {
        // The extras match what a list tap sends: the parcelled thing and "thing_image_" plus its
        // id.
        Intent intent = new Intent(app, ViewActivity.class).putExtra("thing", thing)
                .putExtra("image_transition_name", "thing_image_" + thing.getId());
        // Returns the controller rather than the activity, so that a test can recreate it.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String text(ViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File image(String name) throws Exception {
        File file = new File(App.Companion.getFilesImageDir(app), name);
        // ImageIO writes a plain 8×8 JPEG through the JVM, which the app then loads like any
        // photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private int noImageShown(ViewActivity activity) {
        ImageView image = activity.findViewById(R.id.item_image);
        // CENTER_INSIDE marks the placeholder case, and the shadow then tells which resource the
        // drawable came from. Any other scale type yields 0, which never equals
        // R.drawable.no_image.
        return image.getScaleType() == ImageView.ScaleType.CENTER_INSIDE
                ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void showsTheThingWithItsPhotoAndEditsIt() throws Exception {
        image("20200102_030405.jpg");
        Thing thing = save("Bike", "Garage", "20200102_030405.jpg", 1_600_000_000_000L);
        ActivityController<ViewActivity> controller = open(thing);
        // Recreated before any check, so everything shown must survive recreation and not only
        // appear on first creation.
        ViewActivity activity = controller.recreate().get();
        idle();
        assertEquals("Bike", text(activity, R.id.item_name));
        assertEquals("Garage", text(activity, R.id.item_place));
        assertEquals("about Bike", text(activity, R.id.item_description));
        // The expected text is built the same way the screen builds it, a MEDIUM date inside
        // item_date_added in the default locale, so the check holds in any locale.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(1_600_000_000_000L));
        assertEquals(activity.getString(R.string.item_date_added, date), text(activity, R.id.item_date));
        ImageView image = activity.findViewById(R.id.item_image);
        assertEquals("thing_image_" + thing.getId(), image.getTransitionName());
        // The photo arrives from Picasso's thread. CENTER_CROP then marks a real photo rather than
        // the placeholder.
        await(() -> image.getDrawable() != null);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());

        activity.findViewById(R.id.fab_edit).performClick();
        // The edit button must start AddEditActivity with the same thing, compared by id.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(thing.getId(), ((Thing) edit.getParcelableExtra("thing")).getId());
    }

    @Test
    public void showsNoImageWithoutAPhotoOrWhenItsFileFails() throws Exception {
        ViewActivity without = open(save("Lamp", "Attic", null, 1L)).get();
        // With no image name, the placeholder is already there after open, without any waiting.
        assertEquals(R.drawable.no_image, noImageShown(without));

        ViewActivity missing = open(save("Chair", "Hall", "gone.jpg", 2L)).get();
        // The named file does not exist, so the placeholder appears only after the load attempt
        // ends, and await polls until it does.
        await(() -> noImageShown(missing) == R.drawable.no_image);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRowAndItsImage() throws Exception {
        File file = image("20200102_030405.jpg");
        Thing thing = save("Bike", "Garage", file.getName(), 1L);
        ViewActivity activity = open(thing).get();

        // Choosing delete only shows a dialog, and nothing is removed until a button is pressed.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the negative button the row, the file and the screen all remain.
        assertEquals(1, AppDatabase.Companion.getInstance(app).thingDao().getThings(null, null).size());
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button the row and its image file are gone and the activity is
        // finishing.
        assertTrue(AppDatabase.Companion.getInstance(app).thingDao().getThings(null, null).isEmpty());
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }
}
