package unnamed;

import com.prinonor.mythings.R;
import com.prinonor.mythings.ui.ViewActivity;
import com.squareup.picasso.Callback;

/**
 * Shows the no-image placeholder on the view screen when its photo file cannot be loaded.
 */
public final class ImageLoadCallback implements Callback {
    private final ViewActivity activity;

    public ImageLoadCallback(ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Exception e) {
        ((android.widget.ImageView) activity.cachedView(R.id.item_image)).setImageResource(R.drawable.no_image);
        activity.updateNoImageState();
    }
}
