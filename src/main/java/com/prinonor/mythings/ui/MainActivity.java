/*
 * Shows the list of things and lets the user choose a sort order, which is saved in the default
 * shared preferences under "sort_by". From the list the user opens the view, add and edit screens.
 * The view model is resolved once, lazily, from the activity's view model store through
 * viewModelDelegate, and getViewModel is the only way the rest of the class reaches it. onCreate
 * reads the stored sort order and hands it to the view model through applySortOrder. It then wires
 * up the search view, the list and the add button, and posts a runnable that calls observeThings,
 * which creates the adapter and subscribes it to the things. Sort codes 0 to 3 are mapped in
 * onCreateOptionsMenu, onOptionsItemSelected and applySortOrder, and the three mappings must stay
 * in step.
 */
package com.prinonor.mythings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinonor.mythings.model.Thing;
import com.prinonor.mythings.ui.widget.CustomRecylerView;
import com.prinonor.mythings.ui.widget.ToolbarSearchView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.HashMap;
import java.util.List;

import unnamed.Attachable;
import unnamed.BaseActivity;
import unnamed.Checks;
import unnamed.DeleteDialogListener;
import unnamed.KeyedFactory;
import unnamed.LazyValue;
import unnamed.Lazies;
import unnamed.PathUtils;
import unnamed.PropertyHandle;
import unnamed.PropertyRef;
import unnamed.ReflectionFactory;
import unnamed.SearchState;
import unnamed.StoreOwner;
import unnamed.ThingAdapter;
import unnamed.ThingsViewModel;
import unnamed.ViewModelInstance;
import unnamed.ViewModelStore;

public final class MainActivity extends BaseActivity implements ThingAdapter.ItemClickListener {

    /**
     * Holds the handle for the lazily delegated view-model property. It is filled once, in the
     * static initializer below.
     */
    public static final PropertyHandle[] delegatedProperties;

    static {
        // Reflection metadata for the lazily delegated view-model property.
        PropertyRef viewModelProperty = new PropertyRef(ReflectionFactory.getOrCreateKotlinClass(MainActivity.class),
                "_mainViewModel", "get_mainViewModel()Lcom/prinonor/mythings/ui/viewmodel/MainViewModel;");
        // The reference is registered with the reflection factory before it is stored in the
        // array.
        ReflectionFactory.factory.property(viewModelProperty);
        delegatedProperties = new PropertyHandle[]{viewModelProperty};
    }

    // Resolves the view model from the activity's store, creating it through the factory when missing.
    public final LazyValue viewModelDelegate = Lazies.lazy(() -> {

        ViewModelStore store = MainActivity.this.getViewModelStore();
        StoreOwner factory = MainActivity.this.getViewModelFactory();

        String canonicalName = ThingsViewModel.class.getCanonicalName();
        // A class without a canonical name cannot form the store key built below, so it is
        // rejected before any lookup.
        if (canonicalName == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        Class<ThingsViewModel> cls = ThingsViewModel.class;
        // The key is the prefix followed by the canonical name, for example
        // "androidx.lifecycle.ViewModelProvider.DefaultKey:unnamed.ThingsViewModel". This matches
        // the default key format that the AndroidX ViewModelProvider uses for a class.
        String key = PathUtils.concat("androidx.lifecycle.ViewModelProvider.DefaultKey:", canonicalName);
        ViewModelInstance viewModel = store.get(key);

        // isInstance is false for null, so a missing entry falls through to creation. An existing
        // instance, for example one that survived a configuration change, is reused, and an
        // Attachable factory is first given attach with it.
        if (cls.isInstance(viewModel)) {
            if (factory instanceof Attachable) {
                ((Attachable) factory).attach(viewModel);
            }
            return (ThingsViewModel) viewModel;
        }

        // A KeyedFactory also receives the store key; any other factory creates the model from the
        // class alone.
        viewModel = (factory instanceof KeyedFactory)
                ? ((KeyedFactory) factory).create(key, ThingsViewModel.class)
                : factory.create(ThingsViewModel.class);
        // put replaces whatever was stored under the key. Any replaced instance, which here cannot
        // have been a ThingsViewModel, gets clear() called on it.
        ViewModelInstance previous = store.map.put(key, viewModel);
        if (previous != null) {
            previous.clear();
        }
        return (ThingsViewModel) viewModel;
    });

    /**
     * Sort code: 0 is newest first, 1 is oldest first, 2 is name A to Z and 3 is name Z to A. It
     * is read from preferences in onCreate and written back in onOptionsItemSelected.
     */
    public int sortOrder;
    /**
     * Stays null until observeThings runs, so the things observer checks it before use.
     */
    public ThingAdapter adapter;

    // Looks up views by id and caches the results.
    public View cachedView(int resId) {
        // The map is created on the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(resId);
        // A view that findViewById cannot find is stored as null, so later calls search for it
        // again.
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    @Override
    public void onItemClick(Thing thing, View view) {
        // A null thing fails through checkParameter, and the throw ends the method.
        if (thing == null) {
            Checks.checkParameter("thing");
            throw null;
        } else {
            Intent intent = new Intent(this, ViewActivity.class);
            intent.putExtra("thing", thing);
            // With a row view, the row's item_image becomes a shared element. Its transition name
            // is also passed as "image_transition_name", so that ViewActivity can give its own
            // image the same name.
            if (view != null) {
                View imageView = view.findViewById(com.prinonor.mythings.R.id.item_image);
                intent.putExtra("image_transition_name", ViewCompat.getTransitionName(imageView));
                ActivityOptionsCompat options;
                String transitionName = ViewCompat.getTransitionName(imageView);
                // An image without a transition name cannot drive a scene transition, so it fails
                // through checkNotNull.
                if (transitionName == null) {
                    Checks.checkNotNull();
                    throw null;
                } else {
                    // Scene transitions need API 21; older devices get plain options with no
                    // shared element.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, transitionName);

                    } else {
                        options = ActivityOptionsCompat.makeBasic();
                    }

                    Checks.checkValue(options, "ActivityOptionsCompat.ma…mageView)!!\n            )");
                    ContextCompat.startActivity(this, intent, options.toBundle());
                }
            } else {
                // Without a row view, the screen opens with no transition.
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ToolbarSearchView
                searchView = (ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view);
        Checks.checkValue(searchView, "search_view");
        // While the search view is open, Back only closes it; otherwise the normal back handling
        // runs.
        if (searchView.isOpen()) {
            ((ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view)).close();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so that inflated views use
        // AppTheme.
        this.setTheme(com.prinonor.mythings.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        this.setContentView(com.prinonor.mythings.R.layout.activity_main);
        this.setupToolbar();
        if (getSupportActionBar() != null) {
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar == null) {
                Checks.checkNotNull();
                throw null;
            }

            // The list is the top-level screen, so no up arrow is shown.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // The search state lives in the view model, so its query is put back into the search view
        // when the activity is recreated.
        if ((SearchState)this.getViewModel().getSearchState().getValue() != null) {
            SearchState searchState = (SearchState)this.getViewModel().getSearchState().getValue();
            ((ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view)).setQuery(searchState != null ? searchState.query : null);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        Checks.checkValue(sharedPref, "PreferenceManager.getDef…ntext.applicationContext)");

        // When no sort preference has been stored yet, code 0 (newest first) is used.
        this.sortOrder = sharedPref.getInt("sort_by", 0);
        // The stored order reaches the view model before the list is observed in the posted
        // runnable.
        this.applySortOrder();
        ((ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view)).setOnQueryTextListener(new ToolbarSearchView.OnQueryTextListener() {

        });
        ((ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view)).setOnSearchViewListener(new MainSearchListener(this));
        ((CustomRecylerView)this.cachedView(android.R.id.list)).setHasFixedSize(true);
        CustomRecylerView
                list = (CustomRecylerView)this.cachedView(android.R.id.list);
        Checks.checkValue(list, "list");

        RecyclerView.LayoutManager
                mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        list.setLayoutManager(mLayoutManager);
        TextView emptyView = (TextView)this.cachedView(android.R.id.empty);
        Checks.checkValue(emptyView, "empty");
        ((CustomRecylerView)this.cachedView(android.R.id.list)).setEmptyView(emptyView);
        ((ExtendedFloatingActionButton)this.cachedView(com.prinonor.mythings.R.id.fab_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The add button starts AddEditActivity with no "thing" extra, while the edit path
                // in onItemMenuClick passes one.
                Activity activity = MainActivity.this;
                activity.startActivity(new Intent(activity, AddEditActivity.class));
            }
        });

        ((CustomRecylerView)MainActivity.this.cachedView(android.R.id.list)).post(new Runnable() {
            @Override
            public final void run() {
                // This runs after onCreate returns, on the main thread. observeThings attaches the
                // adapter and subscribes to the things, and then the list's layout animation is
                // scheduled.
                MainActivity.scheduleListAnimation(MainActivity.this);
                ((CustomRecylerView)MainActivity.this.cachedView(android.R.id.list)).scheduleLayoutAnimation();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            Checks.checkParameter("menu");
            throw null;
        } else {
            // The search view receives the inflated search item so that it can work with that menu
            // entry.
            this.getMenuInflater().inflate(com.prinonor.mythings.R.menu.menu_main, menu);
            MenuItem
                    searchItem = menu.findItem(com.prinonor.mythings.R.id.action_search);

            ((ToolbarSearchView)this.cachedView(com.prinonor.mythings.R.id.search_view)).setMenuItem(searchItem);
            MenuItem sortItem;
            // Checks the menu entry that matches the current sort code. Any other value leaves no
            // sort entry checked.
            switch(this.sortOrder) {
                case 0:
                    sortItem = menu.findItem(com.prinonor.mythings.R.id.action_sort_newest);
                    Checks.checkValue(sortItem, "menu.findItem(R.id.action_sort_newest)");
                    sortItem.setChecked(true);
                    break;
                case 1:
                    sortItem = menu.findItem(com.prinonor.mythings.R.id.action_sort_oldest);

                    Checks.checkValue(sortItem, "menu.findItem(R.id.action_sort_oldest)");
                    sortItem.setChecked(true);
                    break;
                case 2:
                    sortItem = menu.findItem(com.prinonor.mythings.R.id.action_sort_a_to_z);
                    Checks.checkValue(sortItem, "menu.findItem(R.id.action_sort_a_to_z)");
                    sortItem.setChecked(true);
                    break;
                case 3:
                    sortItem = menu.findItem(com.prinonor.mythings.R.id.action_sort_z_to_a);
                    Checks.checkValue(sortItem, "menu.findItem(R.id.action_sort_z_to_a)");
                    sortItem.setChecked(true);
                    break;

                default:
            }

            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            Checks.checkParameter("menuItem");
            throw null;
        } else if (menuItem.getGroupId() == com.prinonor.mythings.R.id.group_sort) {
            // Maps each sort item back to its code, for example action_sort_oldest gives 1. An
            // unlisted id in the group keeps the previous code, which is still saved below.
            switch(menuItem.getItemId()) {
                case com.prinonor.mythings.R.id.action_sort_a_to_z:
                    this.sortOrder = 2;
                    break;
                case com.prinonor.mythings.R.id.action_sort_newest:
                    this.sortOrder = 0;
                    break;
                case com.prinonor.mythings.R.id.action_sort_oldest:
                    this.sortOrder = 1;
                    break;
                case com.prinonor.mythings.R.id.action_sort_z_to_a:
                    this.sortOrder = 3;
                    break;
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            Checks.checkValue(sharedPref, "PreferenceManager.getDef…ntext.applicationContext)");

            SharedPreferences.Editor editor = sharedPref.edit();
            Checks.checkValue(editor, "editor");
            editor.putInt("sort_by", this.sortOrder);
            // apply writes in the background; onCreate reads the value on the next launch.
            editor.apply();
            menuItem.setChecked(true);
            // Pushes the new order to the view model right away, after the preference and the
            // check mark are updated.
            this.applySortOrder();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onItemMenuClick(MenuItem menuItem, Thing thing) {
        if (thing == null) {
            Checks.checkParameter("thing");
            throw null;

        } else {
            // A null menu item gives a null id, which falls through to the false result.
            Integer id = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
            Intent intent;
            if (id != null && id == com.prinonor.mythings.R.id.action_popup_edit) {
                if (thing != null) {
                    intent = new Intent(this, AddEditActivity.class);
                    intent.putExtra("thing", thing);
                    this.startActivity(intent);
                }
                return true;

            } else if (id != null && id == com.prinonor.mythings.R.id.action_popup_delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(com.prinonor.mythings.R.string.prompt_delete_thing);
                builder.setNegativeButton(com.prinonor.mythings.R.string.no, null);
                // Yes deletes through DeleteDialogListener, which gets this activity and the
                // thing. No has a null listener, so it only dismisses the dialog.
                builder.setPositiveButton(com.prinonor.mythings.R.string.yes, new DeleteDialogListener(this, thing));
                builder.show();
                return true;

            } else {
                // False reports that the row's menu click was not handled.
                return false;
            }
        }
    }

    /**
     * Static pass-through to getViewModel for callers holding an activity reference.
     */
    public static final ThingsViewModel accessViewModel(MainActivity activity) {
        return activity.getViewModel();
    }

    /**
     * Called from the runnable posted in onCreate; it only calls observeThings, and the runnable
     * schedules the animation itself.
     */
    public static final void scheduleListAnimation(MainActivity activity) {
        activity.observeThings();
    }

    public final void observeThings() {
        // A new adapter is created on each call, and the observer always writes into whichever
        // adapter the field holds at that moment.
        this.adapter = new ThingAdapter(this);
        // The activity is passed as the owner of the subscription to the view model's things.
        this.getViewModel().getThings().observe(this, (Observer)(new Observer() {
            @Override
            public void onChanged(Object value) {
                List list = (List) value;
                ThingAdapter thingAdapter = MainActivity.this.adapter;
                if (thingAdapter != null) {
                    Checks.checkValue(list, "it");
                    // Each emitted list replaces the adapter's items wholesale, and notifyChanged
                    // makes the list rebind every row.
                    thingAdapter.items = list;
                    thingAdapter.observable.notifyChanged();
                }

            }
        }));
        CustomRecylerView
                list = (CustomRecylerView)this.cachedView(android.R.id.list);

        Checks.checkValue(list, "list");

        // Attaches the adapter immediately; its items arrive through the observer above.
        list.setAdapter(this.adapter);
    }

    public final void applySortOrder() {
        // Turns the sort code into a column and direction for the view model, for example code 3
        // gives "name DESC". An unknown code leaves the view model's order unchanged.
        switch(this.sortOrder) {
            case 0:
                this.getViewModel().setSortOrder("date DESC");
                break;
            case 1:

                this.getViewModel().setSortOrder("date ASC");
                break;
            case 2:
                this.getViewModel().setSortOrder("name ASC");
                break;
            case 3:
                this.getViewModel().setSortOrder("name DESC");
                break;
            default:
        }

    }

    /**
     * Maps view ids to the views that cachedView found; it is created lazily on the first lookup.
     */
    public HashMap viewCache;

    /**
     * The first call resolves the view model through viewModelDelegate, and later calls return the
     * same instance.
     */
    public final ThingsViewModel getViewModel() {
        return (ThingsViewModel) this.viewModelDelegate.getValue();
    }

}
