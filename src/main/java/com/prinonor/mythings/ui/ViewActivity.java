/*
 * Shows the details of a single Thing. The thing comes from the "thing" extra on first creation
 * and from the saved state after recreation; onSaveInstanceState writes it back under the same
 * key. On API 21 and later, the image takes the transition name that MainActivity sent, so the
 * shared-element animation lands on it. The name, place, description, date and image are filled
 * from the thing, with a placeholder shown when it has no image name. The edit button and the
 * delete menu item both act on the thing field.
 */
package com.prinonor.mythings.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.prinonor.mythings.App;
import com.prinonor.mythings.R;
import com.prinonor.mythings.model.Thing;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;

import unnamed.BaseActivity;
import unnamed.Checks;
import unnamed.ImageLoadCallback;
import unnamed.PathUtils;
import unnamed.ThingDeleter;

public final class ViewActivity extends BaseActivity {

    /**
     * Null when the activity starts without extras and has no saved state. The display and the
     * edit button then do nothing, and null is what gets saved.
     */
    public Thing thing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view);
        this.setupToolbar();
        if (this.getSupportActionBar() != null) {
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar == null) {
                Checks.checkNotNull();
                throw null;
            }

            Checks.checkValue(actionBar, "supportActionBar!!");
            // An empty title keeps the toolbar blank; the thing's name is shown in item_name
            // instead.
            actionBar.setTitle("");
        }

        // After recreation the saved copy is used instead of the intent, so the thing saved in
        // onSaveInstanceState is what is shown.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            Checks.checkValue(intent, "intent");
            if (intent.getExtras() != null) {
                Intent currentIntent = this.getIntent();
                Checks.checkValue(currentIntent, "intent");
                extras = currentIntent.getExtras();
                if (extras == null) {
                    Checks.checkNotNull();
                    throw null;
                }

                // When the extras have no "thing" key, thing stays null.
                this.thing = (Thing)extras.getParcelable("thing");
            }

        } else {
            this.thing = (Thing)savedInstanceState.getParcelable("thing");
        }

        // setTransitionName needs API 21. The name is read from the intent on every creation,
        // including recreation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent
                    intent = this.getIntent();
            Checks.checkValue(intent, "intent");
            if (intent.getExtras() != null) {
                intent = this.getIntent();
                Checks.checkValue(intent, "intent");
                extras = intent.getExtras();
                if (extras == null) {
                    Checks.checkNotNull();
                    throw null;
                }

                String
                        itemName = extras.getString("image_transition_name");
                ImageView itemImage = (ImageView)this.cachedView(R.id.item_image);
                Checks.checkValue(itemImage, "item_image");
                // A missing "image_transition_name" leaves the image with a null transition name.
                itemImage.setTransitionName(itemName);
            }
        }

        if (this.thing != null) {
            Thing current = this.thing;
            TextView
                    textView = (TextView)this.cachedView(R.id.item_name);

            Checks.checkValue(textView, "item_name");

            textView.setText(current.getName());
            textView = (TextView)this.cachedView(R.id.item_place);

            Checks.checkValue(textView, "item_place");

            textView.setText(current.getPlace());
            textView = (TextView)this.cachedView(R.id.item_description);

            Checks.checkValue(textView, "item_description");

            textView.setText(current.getDescription());
            textView = (TextView)this.cachedView(R.id.item_date);

            Checks.checkValue(textView, "item_date");
            Object[] formatArgs = new Object[1];
            DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
            // The date is formatted in the locale's medium format and becomes the only argument of
            // item_date_added.
            formatArgs[0] = mediumDateFormat.format(current.getDate());

            textView.setText(this.getString(R.string.item_date_added, formatArgs));

            // A null or empty image name shows the no_image drawable and switches it to
            // CENTER_INSIDE.
            if (current.getImage() != null) {
                CharSequence image = current.getImage();
                if (image.length() > 0) {
                    Picasso
                            imageLoader = Picasso.get();
                    String
                            imageName = current.getImage();

                    File
                            imageFile = new File(PathUtils.join(new StringBuilder().append(App.Companion.getFilesImageDir(this).toString()), File.separator, imageName));

                    RequestCreator request = imageLoader.load(imageFile);

                    ImageView imageView = (ImageView)this.cachedView(R.id.item_image);

                    ImageLoadCallback callback = new ImageLoadCallback(this);

                    // Picasso loads the file asynchronously into item_image and then reports
                    // success or failure to the callback, which holds this activity.
                    request.into(imageView, callback);
                } else {
                    ((ImageView)this.cachedView(R.id.item_image)).setImageResource(R.drawable.no_image);
                    this.updateNoImageState();
                }
            } else {
                ((ImageView)this.cachedView(R.id.item_image)).setImageResource(R.drawable.no_image);
                this.updateNoImageState();
            }
        }

        ((FloatingActionButton)this.cachedView(R.id.fab_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ViewActivity activity = ViewActivity.this;
                // The thing is read at click time, so the edit screen gets the thing as it is now,
                // and a null thing makes the click do nothing.
                Thing current = activity.thing;
                if (current != null) {
                    Intent intent = new Intent(activity, AddEditActivity.class);
                    intent.putExtra("thing", current);
                    activity.startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            Checks.checkParameter("menu");
            throw null;

        } else {
            this.getMenuInflater().inflate(R.menu.menu_view, menu);

            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            Checks.checkParameter("menuItem");
            throw null;

        } else if (menuItem.getItemId() == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.prompt_delete_thing);
            builder.setNegativeButton(R.string.no, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    // The thing is deleted before finish() closes this screen; the No button only
                    // dismisses the dialog.
                    ThingDeleter.INSTANCE.delete(ViewActivity.this, ViewActivity.this.thing);

                    ViewActivity.this.finish();
                }
            });


            builder.show();

            return true;

        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            Checks.checkParameter("outState");
            throw null;
        } else {
            // The thing is stored under "thing", the key that onCreate reads back after
            // recreation.
            outState.putParcelable("thing", this.thing);
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * The no_image placeholder is shown whole, not cropped like a photo.
     */
    public final void updateNoImageState() {
        ((ImageView) this.cachedView(R.id.item_image)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public HashMap viewCache;

    // Looks up views by id and caches the results.
    public View cachedView(int resId) {
        // The map is created on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(resId);
        // A view that cannot be found is stored as null, so later calls search for it again.
        if (view == null) {
            view = this.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }
}
