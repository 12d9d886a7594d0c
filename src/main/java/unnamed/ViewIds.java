package unnamed;

import com.prinonor.mythings.R;

/**
 * The ids of the views that the activities look up.
 */
public final class ViewIds {
    public static final int search_view = R.id.search_view;
    public static final int fab_add = R.id.fab_add;
    public static final int fab_save = R.id.fab_save;
    public static final int fab_edit = R.id.fab_edit;
    public static final int frame_image = R.id.frame_image;
    public static final int item_image = R.id.item_image;
    public static final int item_name = R.id.item_name;
    public static final int item_name_wrapper = R.id.item_name_wrapper;
    public static final int item_place = R.id.item_place;
    public static final int item_description = R.id.item_description;
    public static final int item_date = R.id.item_date;

    private ViewIds() {
    }
}
