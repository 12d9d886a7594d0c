package unnamed;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

/**
 * Passes the end of the reveal animation on to a SearchRevealListener.
 */
public final class RevealListenerAdapter extends ViewPropertyAnimatorListenerAdapter {
    private final SearchRevealListener listener;

    public RevealListenerAdapter(SearchRevealListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(View view) {
        listener.onRevealEnd();
    }
}
