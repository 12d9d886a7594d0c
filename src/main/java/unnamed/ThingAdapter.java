package unnamed;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prinonor.mythings.App;
import com.prinonor.mythings.R;
import com.prinonor.mythings.model.Thing;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the list of things: name, place and photo thumbnail, with a popup menu. Taps and
 * menu picks go to the ItemClickListener.
 */
public final class ThingAdapter extends RecyclerView.Adapter<ThingAdapter.ViewHolder> {
    public List<Thing> items = new ArrayList<>();
    public final Observable observable = new Observable();
    private final ItemClickListener listener;

    public ThingAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thing, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Thing thing = items.get(position);
        holder.name.setText(thing.getName());
        holder.place.setText(thing.getPlace());
        // Unique per thing, so the view screen's image can be the other end of the transition.
        ViewCompat.setTransitionName(holder.image, "thing_image_" + thing.getId());
        String image = thing.getImage();
        File file = image != null && image.length() > 0
                ? new File(App.Companion.getFilesImageDir(holder.itemView.getContext()), image) : null;
        // With no file Picasso only cancels a load still running for this recycled row.
        Picasso.get().load(file).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.image);
        holder.itemView.setOnClickListener(view -> listener.onItemClick(thing, view));
        holder.menu.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.menu_item_popup);
            popup.setOnMenuItemClickListener(item -> listener.onItemMenuClick(item, thing));
            popup.show();
        });
    }

    public interface ItemClickListener {
        void onItemClick(Thing thing, View view);

        boolean onItemMenuClick(MenuItem menuItem, Thing thing);
    }

    /** Tells the list that the whole of items has changed. */
    public final class Observable {
        public void notifyChanged() {
            notifyDataSetChanged();
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView place;
        final ImageView image;
        final View menu;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            place = itemView.findViewById(R.id.item_place);
            image = itemView.findViewById(R.id.item_image);
            menu = itemView.findViewById(R.id.item_menu);
        }
    }
}
