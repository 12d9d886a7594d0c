package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.prinonor.mythings.model.Thing;

/**
 * The "yes" of the delete confirmation: deletes the thing and its image.
 */
public final class DeleteDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Thing thing;

    public DeleteDialogListener(Activity activity, Thing thing) {
        this.activity = activity;
        this.thing = thing;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThingDeleter.INSTANCE.delete(activity, thing);
    }
}
