package unnamed;

import java.util.HashMap;

/**
 * The activity's view models by key. It is kept across the activity's recreation (see
 * BaseActivity), so a model found here outlives a rotation.
 */
public class ViewModelStore extends androidx.lifecycle.ViewModelStore {
    public final HashMap<String, ViewModelInstance> map = new HashMap<>();

    public ViewModelInstance get(String key) {
        return map.get(key);
    }
}
