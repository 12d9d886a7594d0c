/*
 * Lets the user create a new Thing or edit an existing one, with a name, place, description and an
 * optional square photo. A photo comes from the camera or the gallery and is passed to a crop
 * activity. The crop activity writes to one fixed crop.jpg in the cache image directory, and the
 * photo waits there as a pending change until the user saves. On save, the crop is renamed into
 * the files image directory under a timestamp name, any replaced or removed image is deleted, and
 * the Thing is inserted or updated through ThingStore. The thing, cameraFile and previousImage
 * fields are kept in the saved-state bundle across recreation, while the pending crop stays on
 * disk.
 */
package com.prinonor.mythings.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.prinonor.mythings.App;
import com.prinonor.mythings.R;
import com.prinonor.mythings.model.Thing;
import com.prinonor.mythings.ui.widget.SquareFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.FunctionBase;
import unnamed.PathUtils;
import unnamed.PhotoOptionsDialog;
import unnamed.ResultCallback;
import unnamed.SheetItem;
import unnamed.ThingDao;
import unnamed.ThingStore;
import unnamed.UnitResult;

public final class AddEditActivity extends BaseActivity {
    /**
     * These codes serve twice: as permission request codes and as activity result codes, so each
     * retry and each result can be told apart.
     */
    private static final int REQUEST_CAMERA = 103;
    private static final int REQUEST_GALLERY = 102;
    private static final int REQUEST_CROP = 104;
    /**
     * Raw map from an Integer view id to its View, created lazily by findCachedViewById.
     */
    public HashMap viewCache;
    public ThingStore thingStore;
    /**
     * Temp file the camera app writes into. It is kept in saved state because this activity may be
     * recreated while the camera is open, and onActivityResult reads it afterwards.
     */
    public File cameraFile;
    /**
     * Order matters: the selection callback treats position 0 as camera and 1 as gallery, and the
     * click handler enables or disables index 2 as "remove".
     */
    public ArrayList<SheetItem> sheetItems;
    /**
     * Always the same path, so it holds at most one pending, unsaved photo at a time.
     */
    public File cropFile;
    /**
     * Null while adding a new thing, until the save button builds one.
     */
    public Thing thing;
    /**
     * File name of a stored image the user removed, so save can delete it from the files image
     * directory.
     */
    public String previousImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);
        setupToolbar();
        this.thingStore = new ThingStore(this);
        // The path is rebuilt on every creation, so a recreated activity finds the crop left by
        // its earlier instance.
        this.cropFile = new File(PathUtils.join(new StringBuilder().append(App.Companion.getCacheImageDir(this).toString()),
                File.separator, "crop.jpg"));
        if (savedInstanceState != null) {
            this.thing = (Thing) savedInstanceState.getParcelable("thing");
            this.cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            this.previousImage = savedInstanceState.getString("previousImage");
        } else {
            if (getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                this.thing = (Thing) extras.getParcelable("thing");
            }
            // On a fresh start, a crop left over from an abandoned session is deleted, so it is
            // neither shown nor saved with this thing.
            File file = this.cropFile;
            if (file.exists()) {
                this.cropFile.delete();
            }
        }
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
            actionBar.setTitle(this.thing == null ? R.string.title_add_thing : R.string.title_edit_thing);
        }
        Thing thing = this.thing;
        if (thing != null) {
            ((TextInputEditText) findCachedViewById(R.id.item_name)).setText(thing.getName());
            ((TextInputEditText) findCachedViewById(R.id.item_place)).setText(thing.getPlace());
            ((TextInputEditText) findCachedViewById(R.id.item_description)).setText(thing.getDescription());
            // Only a non-null, non-empty name counts as a stored image, so an empty string is
            // treated as no photo.
            boolean hasStoredImage = false;
            if (thing.getImage() != null) {
                CharSequence image = thing.getImage();
                if (image.length() > 0) {
                    hasStoredImage = true;
                }
            }
            // A pending crop, which only exists after recreation, is shown over the stored image,
            // which is looked up by file name in the images directory.
            if (hasStoredImage && !this.cropFile.exists()) {
                // Stored images are kept by bare file name and resolved against the files image
                // directory each time.
                String path = PathUtils.join(new StringBuilder().append(App.Companion.getFilesImageDir(this).toString()),
                        File.separator, thing.getImage());
                Picasso.get().load(new File(path)).into((ImageView) findCachedViewById(R.id.item_image), null);
            } else {
                // Show a cropped photo that has not been saved yet
                if (this.cropFile.exists()) {
                    Picasso.get().load(this.cropFile).into((ImageView) findCachedViewById(R.id.item_image), null);
                }
            }
        } else if (this.cropFile.exists()) {
            Picasso.get().load(this.cropFile).into((ImageView) findCachedViewById(R.id.item_image), null);
        }
        this.sheetItems = new ArrayList<>();
        this.sheetItems.add(new SheetItem(R.drawable.ic_sheet_camera, R.string.take_a_photo));
        this.sheetItems.add(new SheetItem(R.drawable.ic_sheet_gallery, R.string.choose_from_galler));
        this.sheetItems.add(new SheetItem(R.drawable.ic_sheet_delete, R.string.remove_photo));
        ((SquareFrameLayout) findCachedViewById(R.id.frame_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoOptionsDialog dialog = new PhotoOptionsDialog(AddEditActivity.this);
                // Index 2 is the "remove photo" entry.
                SheetItem removeItem = AddEditActivity.this.sheetItems.get(2);
                ImageView itemImage = (ImageView) AddEditActivity.this.findCachedViewById(R.id.item_image);
                Drawable drawable = itemImage.getDrawable();
                // "Remove photo" is only enabled while an image is shown
                boolean hasDrawable = drawable != null;
                boolean hasImage;
                // A BitmapDrawable with a null bitmap counts as no image; any other non-null
                // drawable counts as an image.
                if (hasDrawable && drawable instanceof BitmapDrawable) {
                    hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
                } else {
                    hasImage = hasDrawable;
                }
                removeItem.enabled = hasImage;
                dialog.items = AddEditActivity.this.sheetItems;
                // Maps the tapped row position to an action once the dialog reports a selection.
                final class OptionSelectedCallback extends FunctionBase implements ResultCallback {
                    @Override
                    public Object invoke(Object option) {
                        // 0: camera, 1: gallery, otherwise remove the photo
                        int position = ((Number) option).intValue();
                        if (position != 0) {
                            if (position != 1) {
                                AddEditActivity.removePhoto(AddEditActivity.this);
                            } else {
                                AddEditActivity.launchGallery(AddEditActivity.this);
                            }
                        } else {
                            AddEditActivity.launchCamera(AddEditActivity.this);
                        }
                        // The callback returns UnitResult.INSTANCE as its result.
                        return UnitResult.INSTANCE;
                    }

                    public OptionSelectedCallback() {
                        super(1);
                    }
                }
                dialog.onItemSelected = new OptionSelectedCallback();
                dialog.show();
            }
        });
        ((ExtendedFloatingActionButton) findCachedViewById(R.id.fab_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TextInputLayout nameWrapper = (TextInputLayout) AddEditActivity.this.findCachedViewById(R.id.item_name_wrapper);
                // Clears the error left by an earlier failed attempt before validating again.
                nameWrapper.setErrorEnabled(false);
                TextInputEditText itemName = (TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_name);
                // Only a zero-length name is rejected; a name of a single space has length 1 and
                // passes.
                if (itemName.getText().toString().length() == 0) {
                    TextInputLayout wrapper = (TextInputLayout) AddEditActivity.this.findCachedViewById(R.id.item_name_wrapper);
                    wrapper.setError(AddEditActivity.this.getString(R.string.field_required));
                    return;
                }
                Thing current = AddEditActivity.this.thing;
                // A new thing starts with no image and the current time. After the photo step it
                // is inserted or updated depending on its id.
                if (current == null) {
                    String name = ((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_name))
                            .getText().toString();
                    String place = ((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_place))
                            .getText().toString();
                    String description = ((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_description))
                            .getText().toString();
                    AddEditActivity.this.thing = new Thing(name, place, description, null, new Date());
                } else {
                    current.setName(((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_name))
                            .getText().toString());
                    AddEditActivity.this.thing.setPlace(((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_place))
                            .getText().toString());
                    AddEditActivity.this.thing.setDescription(((TextInputEditText) AddEditActivity.this.findCachedViewById(R.id.item_description))
                            .getText().toString());
                }
                // The removed image is deleted whether or not a new photo replaces it.
                String oldImage = AddEditActivity.this.previousImage;
                if (oldImage != null) {
                    String oldPath = PathUtils.join(new StringBuilder().append(App.Companion.getFilesImageDir(AddEditActivity.this).toString()),
                            File.separator, oldImage);
                    new File(oldPath).delete();
                }
                File crop = AddEditActivity.this.cropFile;
                // An existing crop file means the user picked a new photo in this session.
                if (crop != null && crop.exists()) {
                    Locale locale = Locale.getDefault();
                    // The name has second resolution, so two saves within the same second produce
                    // the same target name.
                    String fileName = PathUtils.concat(new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date()), ".jpg");
                    File source = AddEditActivity.this.cropFile;
                    String target = PathUtils.join(new StringBuilder().append(App.Companion.getFilesImageDir(AddEditActivity.this).toString()),
                            File.separator, fileName);
                    // Renaming moves the crop out of the cache, which also means the next session
                    // does not find it. On failure, the crop is discarded and the thing keeps
                    // whatever image name it already had.
                    if (source.renameTo(new File(target))) {
                        String replaced = AddEditActivity.this.thing.getImage();
                        // The image being replaced is deleted only after the new file is in place.
                        if (replaced != null && replaced.length() > 0) {
                            new File(PathUtils.join(new StringBuilder().append(App.Companion.getFilesImageDir(AddEditActivity.this).toString()),
                                    File.separator, replaced)).delete();
                        }
                        AddEditActivity.this.thing.setImage(fileName);
                    } else {
                        AddEditActivity.this.cropFile.delete();
                        Toast.makeText(AddEditActivity.this, "Failed to save image", Toast.LENGTH_SHORT).show();
                    }
                }
                Thing saved = AddEditActivity.this.thing;
                if (saved != null) {
                    int id = saved.getId();
                    ThingStore store = AddEditActivity.this.thingStore;
                    // An id of 0 selects insert; any other id selects update, through ThingStore's
                    // task classes.
                    if (id == 0) {
                        if (store != null) {
                            ThingDao dao = store.dao;
                            new ThingStore.InsertTask(dao).execute(new Thing[]{saved});
                        }
                    } else if (store != null) {
                        ThingDao dao = store.dao;
                        new ThingStore.UpdateTask(dao).execute(new Thing[]{saved});
                    }
                }
                // The activity finishes right after the task is started, without waiting for the
                // store.
                AddEditActivity.this.finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null thing is not written, so restoring an add screen reads null back.
        Thing thing = this.thing;
        if (thing != null) {
            outState.putParcelable("thing", thing);
        }
        // cameraFile may be null here when no photo has been taken yet.
        outState.putSerializable("cameraFile", this.cameraFile);
        outState.putString("previousImage", this.previousImage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes match those passed when asking, so the blocked action is retried
        // once permission is given.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CAMERA) {
                openCamera();
            } else if (requestCode == REQUEST_GALLERY) {
                openGallery();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    // The gallery returns the chosen image's URI in the result intent.
                    uri = data.getData();
                    break;
                case REQUEST_CAMERA:
                    // The camera app wrote into cameraFile, so a plain file URI is enough to hand
                    // the photo to the in-app crop activity.
                    uri = Uri.fromFile(this.cameraFile);
                    break;
                case REQUEST_CROP:
                    // crop.jpg always has the same path, so Picasso's cached bitmap for it must be
                    // dropped, or an earlier crop would be shown.
                    Picasso.get().invalidate(this.cropFile);
                    Picasso.get().load(this.cropFile).into((ImageView) findCachedViewById(R.id.item_image), null);
                    return;
                default:
                    return;
            }
            // Gallery and camera results both reach here and go to the crop activity with a 1:1
            // aspect, writing over crop.jpg.
            Uri output = Uri.fromFile(this.cropFile);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("output", output);
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.setClass(this, CropImageActivity.class);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    public final void openGallery() {
        boolean granted;
        // Without the permission, the request answers through
        // onRequestPermissionsResult with REQUEST_GALLERY, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_GALLERY);
        } else {
            granted = true;
        }
        if (granted) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT").setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    public final void openCamera() {
        boolean granted;
        // Without the permission, the request answers through onRequestPermissionsResult with
        // REQUEST_CAMERA, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, REQUEST_CAMERA);
        } else {
            granted = true;
        }
        if (granted) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // If no app can take the picture, nothing happens and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file;
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                try {
                    // The timestamp is only a prefix; createTempFile adds its own unique part, so
                    // repeated shots do not collide.
                    file = File.createTempFile(timeStamp, ".jpg", App.Companion.getCacheImageDir(this));
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                this.cameraFile = file;
                // The camera app writes through this content URI, whose authority must match the
                // FileProvider declared for the app.
                Uri photoUri = FileProvider.getUriForFile(this, "com.prinonor.mythings.fileprovider", this.cameraFile);
                intent.putExtra("output", photoUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Called from the dialog callback. It clears the preview, the thing's image name and any
     * pending crop, and the change lasts only if the user then saves.
     */
    public static final void removePhoto(AddEditActivity activity) {
        ((ImageView) activity.findCachedViewById(R.id.item_image)).setImageDrawable(null);
        Thing thing = activity.thing;
        if (thing != null) {
            if (thing.getImage() != null) {
                CharSequence image = thing.getImage();
                // Remember the stored image so it is deleted on save
                if (image.length() > 0) {
                    activity.previousImage = thing.getImage();
                }
            }
            // The name is cleared on the in-memory thing only; the store changes when save runs.
            thing.setImage(null);
        }
        File file = activity.cropFile;
        // The pending crop is deleted too, so save does not bring the photo back.
        if (file.exists()) {
            activity.cropFile.delete();
        }
    }

    public static final void launchGallery(AddEditActivity activity) {
        activity.openGallery();
    }

    public static final void launchCamera(AddEditActivity activity) {
        activity.openCamera();
    }

    /**
     * Caches findViewById results by id. A missing view is stored as null and looked up again on
     * the next call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
