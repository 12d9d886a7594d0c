/*
 * Robolectric tests that drive AddEditActivity as a user would: typing into the fields, tapping
 * Save, opening the photo options sheet, answering permission requests and handing back camera,
 * gallery and crop results. They then check the rows in the database and the image files on disk.
 * nextStarted pops launched intents one by one, so each test can assert the exact order of
 * activities started. ActivityController.recreate rebuilds the screen mid-flow to check that typed
 * text and a pending photo survive.
 */
package com.prinonor.mythings;

import static com.prinonor.mythings.TestSupport.await;
import static com.prinonor.mythings.TestSupport.idle;
import static com.prinonor.mythings.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prinonor.mythings.db.AppDatabase;
import com.prinonor.mythings.model.Thing;
import com.prinonor.mythings.ui.AddEditActivity;
import com.prinonor.mythings.ui.MainActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** AddEditActivity: add, edit, and a camera or gallery photo cropped square and kept on Save. */
@RunWith(RobolectricTestRunner.class)
public class AddEditActivityTest {
    /**
     * Positions of the rows in the photo sheet, in the order the camera test asserts: take a
     * photo, gallery, remove.
     */
    private static final int CAMERA = 0, GALLERY = 1, REMOVE = 2;
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
        // FileProvider keeps its roots statically, and each test has another cache directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private List<Thing> things() {
        // Newest first by date, read from the same shared database the activity writes to.
        return AppDatabase.Companion.getInstance(app).thingDao().getThings("date DESC", null);
    }

    private AddEditActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, and idle() follows so tests
        // see the screen after its startup work.
        AddEditActivity activity = Robolectric.buildActivity(AddEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The cast also covers the TextInputEditText fields, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextInputEditText) activity.findViewById(id)).setText(text);
    }

    private static String title(AddEditActivity activity) {
        // The action bar title is what tells add mode from edit mode.
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Taps the photo frame and returns the rows of the options sheet. */
    private static ViewGroup openSheet(Activity activity) {
        activity.findViewById(R.id.frame_image).performClick();
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // One tap on the frame must show the sheet straight away.
        assertTrue(dialog.isShowing());
        ViewGroup frame = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // The first child of the design bottom sheet frame holds the option rows, one child per
        // row.
        return (ViewGroup) frame.getChildAt(0);
    }

    private static void choose(Activity activity, int position) {
        // The sheet is opened afresh each time, so choose also works after an earlier sheet was
        // dismissed.
        openSheet(activity).getChildAt(position).performClick();
        idle();
    }

    private static void writeJpeg(File file) throws IOException {
        // mkdirs because the image directories may not exist yet in a fresh test.
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no writer handles "jpg", so the assert fails here
        // instead of in a later image check. An 8 by 8 image still gives a decodable file.
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file));
    }

    private File cropFile() {
        // The fixed path the activity must pass as the crop output; the crop and remove tests
        // check it.
        return new File(App.Companion.getCacheImageDir(app), "crop.jpg");
    }

    private void awaitImage(Activity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.item_image);
        // The image is loaded asynchronously, so the test waits for a drawable instead of checking
        // once.
        await(() -> image.getDrawable() != null);
    }

    /** Robolectric keeps two lists of started activities: pop both. */
    private static Intent nextStarted(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        // The entry from the plain list is thrown away; the returned intent comes from the
        // for-result list, or null when it is empty.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Answers the permission request as the host does. */
    private void answerPermission(Activity activity, int requestCode, String permission, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        // Checks the requested permission and its request code before answering.
        assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(requestCode, shadow.getLastRequestedPermission().requestCode);
        Intent request = nextStarted(activity);
        // The permission request shows up as a started activity with this action; the next
        // nextStarted call proves nothing else was launched before the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertNull(nextStarted(activity));
        if (grant) {
            // Granted on the app before the result is delivered, so a permission check made while
            // handling it also sees the grant.
            shadowOf(app).grantPermissions(permission);
        }
        // As the host: dispatchRequestPermissionsResult, then onRequestPermissionsResult.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        idle();
    }

    private void installCamera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        // Gives ACTION_IMAGE_CAPTURE an activity to resolve to, so the activity finds a camera
        // app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    private Intent assertCropStarted(Activity activity, Uri source) {
        Intent crop = nextStarted(activity);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(source, crop.getData());
        // getIntExtra falls back to 0, so reading 1 for both proves a square crop was asked for.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        // The crop must write to cropFile in the cache image directory.
        assertEquals(Uri.fromFile(cropFile()), crop.getParcelableExtra("output"));
        return crop;
    }

    @Test
    public void addButtonOpensScreenAndSaveInsertsThingDatedNow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_add).performClick();
        // Robolectric does not start the launched activity, so the intent is taken here and built
        // by hand through open.
        Intent intent = nextStarted(main);
        assertEquals(AddEditActivity.class.getName(), intent.getComponent().getClassName());
        AddEditActivity activity = open(intent);
        assertEquals(app.getString(R.string.title_add_thing), title(activity));

        type(activity, R.id.item_name, "Drill");
        type(activity, R.id.item_place, "Shed");
        type(activity, R.id.item_description, "Cordless");
        // before and after bracket the Save click, so the stored date must fall inside that
        // window; the 'SSS' pattern keeps milliseconds, so the comparison is exact.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.fab_save).performClick();
        idle();
        long after = System.currentTimeMillis();

        assertTrue(activity.isFinishing());
        assertEquals(1, things().size());
        Thing thing = things().get(0);
        assertEquals("Drill", thing.getName());
        assertEquals("Shed", thing.getPlace());
        assertEquals("Cordless", thing.getDescription());
        // No photo was chosen, so no image name is stored.
        assertNull(thing.getImage());
        assertTrue(thing.getDate().getTime() >= before && thing.getDate().getTime() <= after);
    }

    @Test
    public void saveWithEmptyNameShowsRequiredAndSavesNothing() {
        // No "thing" extra, so the screen is in add mode.
        AddEditActivity activity = open(new Intent(app, AddEditActivity.class));
        type(activity, R.id.item_place, "Shed");
        activity.findViewById(R.id.fab_save).performClick();
        idle();

        TextInputLayout wrapper = activity.findViewById(R.id.item_name_wrapper);
        // getError returns a CharSequence, so String.valueOf makes the assertEquals compare
        // strings; a missing error becomes "null" and fails.
        assertEquals(app.getString(R.string.field_required), String.valueOf(wrapper.getError()));
        assertFalse(activity.isFinishing());
        assertTrue(things().isEmpty());
    }

    @Test
    public void editIsPrefilledSurvivesRecreationAndUpdatesTheSameRow() {
        Thing stored = save("Lamp", "Attic", null, 1_000_000L);
        // The stored thing passed as the "thing" extra switches the screen to edit mode.
        Intent intent = new Intent(app, AddEditActivity.class).putExtra("thing", stored);
        ActivityController<AddEditActivity> controller = Robolectric.buildActivity(AddEditActivity.class, intent).setup();
        AddEditActivity activity = controller.get();
        assertEquals(app.getString(R.string.title_edit_thing), title(activity));
        assertEquals("Lamp", text(activity, R.id.item_name));
        assertEquals("Attic", text(activity, R.id.item_place));
        assertEquals("about Lamp", text(activity, R.id.item_description));

        type(activity, R.id.item_name, "Desk lamp");
        // recreate destroys and rebuilds the activity as a rotation does; the extra still says
        // Lamp, so the typed name can only come back from saved state.
        activity = controller.recreate().get();
        idle();
        assertEquals(app.getString(R.string.title_edit_thing), title(activity));
        assertEquals("Desk lamp", text(activity, R.id.item_name));

        activity.findViewById(R.id.fab_save).performClick();
        idle();
        List<Thing> things = things();
        assertEquals(1, things.size());
        // Same id and a single row means Save updated the row rather than inserting one.
        assertEquals(stored.getId(), things.get(0).getId());
        assertEquals("Desk lamp", things.get(0).getName());
        // The original date is kept: editing does not restamp it, unlike adding.
        assertEquals(1_000_000L, things.get(0).getDate().getTime());
    }

    @Test
    public void cameraPhotoIsCroppedShownAndMovedIntoImagesOnSave() throws Exception {
        installCamera();
        ActivityController<AddEditActivity> controller = Robolectric.buildActivity(AddEditActivity.class).setup();
        AddEditActivity activity = controller.get();
        ViewGroup rows = openSheet(activity);
        assertEquals(3, rows.getChildCount());
        assertEquals(app.getString(R.string.take_a_photo), ((TextView) rows.getChildAt(CAMERA)).getText());
        assertEquals(app.getString(R.string.choose_from_galler), ((TextView) rows.getChildAt(GALLERY)).getText());
        assertEquals(app.getString(R.string.remove_photo), ((TextView) rows.getChildAt(REMOVE)).getText());
        // Remove is disabled while there is no photo.
        assertFalse(rows.getChildAt(REMOVE).isEnabled());
        rows.getChildAt(CAMERA).performClick();
        // Picking a row closes the sheet before anything else starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The camera permission is asked with request code 103, which is also the code the capture
        // result comes back with below.
        answerPermission(activity, 103, Manifest.permission.CAMERA, true);
        Intent capture = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI from the app's FileProvider, not a file URI.
        assertEquals("com.prinonor.mythings.fileprovider", output.getAuthority());
        File photo = new File(App.Companion.getCacheImageDir(app), output.getLastPathSegment());
        // The photo file exists in the cache image directory before the camera starts, named by
        // the URI's last segment.
        assertTrue(photo.exists());

        // The screen turns while the camera app is open, and again once the crop is back.
        activity = controller.recreate().get();
        // The capture intent belonged to the old instance, so the result goes straight to the new
        // one; the data is empty because the camera writes to EXTRA_OUTPUT, so the new instance
        // must still know the photo file.
        activity.onActivityResult(103, Activity.RESULT_OK, new Intent());
        Intent crop = assertCropStarted(activity, Uri.fromFile(photo));
        // Robolectric runs no crop activity, so the test writes the crop output itself before
        // returning RESULT_OK.
        writeJpeg(cropFile());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        activity = controller.recreate().get();
        awaitImage(activity);
        // Once a photo is shown, Remove is enabled; the sheet is dismissed again so it does not
        // stay on top.
        assertTrue(openSheet(activity).getChildAt(REMOVE).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        type(activity, R.id.item_name, "Bike");
        activity.findViewById(R.id.fab_save).performClick();
        idle();
        String image = things().get(0).getImage();
        // On Save the image gets a new name of eight digits, an underscore, six digits and .jpg;
        // the message shows the actual name on failure.
        assertTrue(image, image.matches("\\d{8}_\\d{6}\\.jpg"));
        assertTrue(new File(App.Companion.getFilesImageDir(app), image).exists());
        // The photo is moved from the cache into the files image directory, and the crop file is
        // gone.
        assertFalse(cropFile().exists());
    }

    @Test
    public void galleryPickIsCropped() {
        AddEditActivity activity = open(new Intent(app, AddEditActivity.class));
        choose(activity, GALLERY);
        // The gallery path asks for WRITE_EXTERNAL_STORAGE with request code 102 before picking.
        answerPermission(activity, 102, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Any content URI works here; it is passed on unchanged as the crop source.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertCropStarted(activity, picked);
    }

    @Test
    public void removeClearsPhotoAndPendingCropAndDeletesOldImageOnlyOnSave() throws Exception {
        File old = new File(App.Companion.getFilesImageDir(app), "old.jpg");
        // The stored thing's image must exist in the files image directory so the edit screen has
        // something to load.
        writeJpeg(old);
        Thing stored = save("Vase", "Hall", "old.jpg", 1_000_000L);
        AddEditActivity activity = open(new Intent(app, AddEditActivity.class).putExtra("thing", stored));
        awaitImage(activity);
        // A leftover crop file, so the test can check Remove deletes it.
        writeJpeg(cropFile());

        choose(activity, REMOVE);
        assertNull(((ImageView) activity.findViewById(R.id.item_image)).getDrawable());
        assertFalse(cropFile().exists());
        // Remove clears the view and the pending crop at once but keeps the stored file, so
        // leaving without Save keeps the old photo.
        assertTrue(old.exists());

        activity.findViewById(R.id.fab_save).performClick();
        idle();
        // Only Save deletes the old file and clears the image name.
        assertFalse(old.exists());
        assertNull(things().get(0).getImage());
    }

    @Test
    public void cancelledResultStartsNoCropAndShowsNothing() {
        installCamera();
        // Granted in advance, so choosing the camera launches the capture directly with no
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddEditActivity activity = open(new Intent(app, AddEditActivity.class));
        choose(activity, CAMERA);
        Intent capture = nextStarted(activity);
        // A cancelled capture with null data must start no crop and leave the image empty.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(nextStarted(activity));
        assertNull(((ImageView) activity.findViewById(R.id.item_image)).getDrawable());
    }

    @Test
    public void refusedPermissionStartsNothing() {
        installCamera();
        AddEditActivity activity = open(new Intent(app, AddEditActivity.class));
        choose(activity, CAMERA);
        answerPermission(activity, 103, Manifest.permission.CAMERA, false);
        // With the camera refused, no capture intent is launched.
        assertNull(nextStarted(activity));
    }
}
