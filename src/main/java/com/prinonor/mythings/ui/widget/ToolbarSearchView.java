/*
 * A search bar overlay that inflates its own layout holding a text field, an up button and a clear
 * button, and shows or hides that layout as the open state changes. open shows it, optionally
 * fading it in over animationDuration milliseconds. close clears the text, drops focus, hides the
 * layout and, when a search listener is set, resets the search to an empty query. The
 * clearingFocus flag couples clearFocus with requestFocus so clearing does not pull focus straight
 * back into the text field. Query and open state survive recreation through SavedState, restored
 * by reopening without animation.
 */
package com.prinonor.mythings.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.prinonor.mythings.R;
import com.prinonor.mythings.ui.MainActivity;
import com.prinonor.mythings.ui.MainSearchListener;

import unnamed.Defaults;
import unnamed.RevealListenerAdapter;
import unnamed.SearchRevealListener;
import unnamed.SearchTextWatcher;

public class ToolbarSearchView extends RelativeLayout {
    /**
     * True only while clearFocus runs; requestFocus checks it to refuse focus during that window.
     */
    public boolean clearingFocus;
    public int animationDuration;
    public boolean open = false;
    public Context context;
    public OnQueryTextListener queryListener;
    public OnSearchViewListener searchViewListener;
    public View searchLayout;
    public EditText searchEditText;
    public ImageButton upButton;
    public ImageButton emptyButton;
    public MenuItem menuItem;
    /**
     * setQuery stores non-null values here; onSaveInstanceState writes it out as a String.
     */
    public CharSequence query;
    public CharSequence title;
    public SavedState savedState;
    /**
     * Shared by both buttons and told apart by identity: up closes the search, while the clear
     * button empties the text but leaves it open.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToolbarSearchView searchView = ToolbarSearchView.this;
            if (view == searchView.upButton) {
                searchView.close();
            } else if (view == searchView.emptyButton) {
                searchView.searchEditText.setText(null);
            }
        }
    };

    public ToolbarSearchView(Context context) {
        this(context, null);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.search_view, this, true);

        searchLayout = this.findViewById(R.id.search_layout);
        searchEditText = searchLayout.findViewById(R.id.search_edittext);
        upButton = searchLayout.findViewById(R.id.action_up_btn);
        emptyButton = searchLayout.findViewById(R.id.action_empty_btn);

        upButton.setOnClickListener(clickListener);
        emptyButton.setOnClickListener(clickListener);

        // Any editor action, such as the keyboard's search key, only hides the keyboard; returning
        // true marks the action handled.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard(this);
            return true;
        });

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        // Gaining focus brings up the soft keyboard; losing it does nothing here, since clearFocus
        // hides the keyboard itself.
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard(searchEditText);
            }
        });

        setAnimationDuration(400);
    }

    public static OnSearchViewListener getSearchViewListener(ToolbarSearchView view) {
        return view.searchViewListener;
    }

    public void hideKeyboard(View v) {
        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showKeyboard(View v) {
        v.requestFocus();
        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
    }

    public boolean isOpen() {
        return open;
    }

    public void expand() {
        open(true);
    }

    /**
     * Does nothing when already closed. With a listener set, it is cast to MainSearchListener, its
     * activity is passed to MainActivity.accessViewModel, and search is called with an empty
     * string, so the listener must be of that type.
     */
    public void close() {
        if (isOpen()) {
            searchEditText.setText(null);

            clearFocus();
            searchLayout.setVisibility(GONE);
            OnSearchViewListener listener = searchViewListener;
            if (listener != null) {
                MainActivity.accessViewModel(((MainSearchListener) listener).activity).search("");
            }

            open = false;
        }
    }

    /**
     * The text is cleared first so each opening starts empty. With animate, the layout is made
     * visible at alpha 0 and faded to 1 over animationDuration; otherwise it simply appears.
     */
    public void open(boolean animate) {
        if (!isOpen()) {
            searchEditText.setText(null);
            searchEditText.requestFocus();

            if (animate) {
                SearchRevealListener revealListener = new SearchRevealListener(this);
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.setAlpha(0.0F);
                RevealListenerAdapter animatorListener = new RevealListenerAdapter(revealListener);
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(searchLayout);
                animator.alpha(1.0F);
                animator.setDuration(animationDuration);
                animator.setListener(animatorListener);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }

            open = true;
        }
    }

    @Override
    public void clearFocus() {
        // The flag is raised before super.clearFocus, which may hand focus to another view, and
        // lowered only after the text field has lost focus, so requestFocus rejects any attempt to
        // refocus this view in between.
        clearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        searchEditText.clearFocus();
        clearingFocus = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof ToolbarSearchView.SavedState) {
            savedState = (ToolbarSearchView.SavedState) state;
            if (savedState.open) {
                // Reopening comes before setQuery because open clears the text; reversing the
                // order would lose the restored query.
                open(false);
                setQuery(savedState.query);
            }

            super.onRestoreInstanceState(savedState.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        savedState = new ToolbarSearchView.SavedState(superState);
        // A Parcel stores a String, so the CharSequence is converted; a null query stays null.
        savedState.query = query != null ? query.toString() : null;
        savedState.open = open;
        return savedState;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refused while clearFocus runs; otherwise focus goes straight to the text field, and only
        // if this view is focusable.
        if (clearingFocus) {
            return false;
        } else {
            return !this.isFocusable() ? false : searchEditText.requestFocus(direction, previouslyFocusedRect);
        }
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        // Tapping the menu item opens the search with animation; returning true consumes the
        // click.
        this.menuItem.setOnMenuItemClickListener((item) -> {
            expand();
            return true;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener queryListener) {
        this.queryListener = queryListener;
    }

    public void setOnSearchViewListener(OnSearchViewListener searchViewListener) {
        this.searchViewListener = searchViewListener;
    }

    public void setQuery(CharSequence query) {
        searchEditText.setText(query);
        // The cursor moves to the end, so a query of "abc" leaves the selection at 3. A null query
        // clears the text but keeps the previously stored query.
        if (query != null) {
            EditText editText = searchEditText;
            int length = editText.length();
            editText.setSelection(length);
            this.query = query;
        }
    }

    public interface OnQueryTextListener {
    }

    public interface OnSearchViewListener {
    }

    public static class SavedState extends BaseSavedState {
        public String query;
        public boolean open;

        public static final Creator<ToolbarSearchView.SavedState> CREATOR = new Creator<ToolbarSearchView.SavedState>() {
            @Override
            public ToolbarSearchView.SavedState createFromParcel(Parcel parcel) {
                return new ToolbarSearchView.SavedState(parcel, null);
            }

            @Override
            public ToolbarSearchView.SavedState[] newArray(int size) {
                return new ToolbarSearchView.SavedState[size];
            }
        };

        /**
         * Field order must match the Parcel constructor: super state, then query, then open
         * encoded as 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(query);
            out.writeInt(open ? 1 : 0);
        }

        public SavedState(Parcelable state) {
            super(state);
        }

        /**
         * Reads in the order writeToParcel wrote; any stored int other than 1 gives false. The
         * marker argument is not read, and CREATOR passes null.
         */
        public SavedState(Parcel in, Defaults marker) {
            super(in);
            query = in.readString();
            boolean restoredOpen;
            if (in.readInt() == 1) {
                restoredOpen = true;
            } else {
                restoredOpen = false;
            }

            open = restoredOpen;
        }
    }
}
