/*
 * Builds a new bottom sheet on each show, with one inflated row for each entry of items, in list
 * order. items is read when show runs and onItemSelected when a row is tapped, so both must be set
 * before then.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prinonor.mythings.R;

import java.util.ArrayList;

/**
 * A bottom sheet with the photo options; a tap on an enabled one closes it and hands the option's
 * position to onItemSelected.
 */
public final class PhotoOptionsDialog {
    public ArrayList<SheetItem> items = new ArrayList<>();
    public ResultCallback onItemSelected;
    private final Activity activity;

    public PhotoOptionsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            SheetItem item = items.get(i);
            // A new variable on each pass of the loop, so each row's listener hands over its own
            // index, boxed for invoke.
            Integer position = i;
            // Inflated against the sheet so it gets its layout params, but not attached; addView
            // below adds it.
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_sheet, sheet, false);
            row.setText(item.text);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
            row.setEnabled(item.enabled);
            row.setOnClickListener(view -> {
                dialog.dismiss();
                onItemSelected.invoke(position);
            });
            sheet.addView(row);
        }
        dialog.setContentView(sheet);
        dialog.show();
    }
}
