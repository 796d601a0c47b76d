package app.download;

import android.widget.ListView;

/** Shows list data in a list view. */
public interface ListBinder<F extends ListData> {
    void bind(ListView view, F data);
}
