package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prinonor.mythings.R;

/**
 * The app's activities: the layout's toolbar as the action bar, and a view model store that is
 * kept across recreation.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ViewModelStore viewModelStore;

    public void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (viewModelStore == null) {
            viewModelStore = (ViewModelStore) getLastCustomNonConfigurationInstance();
            if (viewModelStore == null) {
                viewModelStore = new ViewModelStore();
            }
        }
        return viewModelStore;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return viewModelStore;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store lives on through a recreation; when the activity ends, its models let go.
        if (viewModelStore != null && !isChangingConfigurations()) {
            for (ViewModelInstance viewModel : viewModelStore.map.values()) {
                viewModel.clear();
            }
        }
    }

    public StoreOwner getViewModelFactory() {
        return modelClass -> new ThingsViewModel(getApplication());
    }
}
