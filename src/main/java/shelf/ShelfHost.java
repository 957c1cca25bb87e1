package shelf;

import android.view.ViewGroup;

/** The screen that hosts the shelf: its root view. */
public interface ShelfHost {
    ViewGroup getRootView();
}
