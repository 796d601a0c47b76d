/*
 * Builds the rows of the movie search results from a list of movies and a shared load state. The
 * movie rows come first, in list order, and one footer row is added only while the load state is
 * LOADING or FAILED. Every row uses the platform's one-line text layout. A failed footer is
 * clickable, and a click writes the initial load state back into the same live data, so the other
 * holders of that data see the change.
 */
package core;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.premium.movie.model.home.MovieItem;
import com.mobiu.downloader.R;

import java.util.List;
import java.util.Locale;

import app.ViewHolderFactory;
import app.download.LoadState;

/**
 * The rows of the movie search results: one per movie (the keyword in bold in its title), then a
 * footer while more results load or after loading them failed (a tap retries).
 */
public class SearchMovieAdapterDelegate implements ViewHolderFactory {
    private static final int TYPE_MOVIE = 0;
    private static final int TYPE_FOOTER = 1;
    private final List<MovieItem> items;
    private final String keyword;
    /**
     * Read on each count, bind and type query, so the footer shows up or goes away as soon as this
     * value changes.
     */
    private final MutableLiveData<LoadState> extraState;

    public SearchMovieAdapterDelegate(List<MovieItem> items, FilterOptionListener listener, String keyword,
            MutableLiveData<LoadState> extraState) {
        this.items = items;
        this.keyword = keyword;
        this.extraState = extraState;
    }

    /**
     * Null when the live data holds no value yet, and then there is no footer.
     */
    private LoadState.Status footerStatus() {
        LoadState state = extraState.getValue();
        return state == null ? null : state.getStatus();
    }

    private boolean hasFooter() {
        return footerStatus() == LoadState.Status.LOADING || footerStatus() == LoadState.Status.FAILED;
    }

    @Override
    public int getItemCount() {
        // With 10 movies and a FAILED state this gives 11; with no state value it gives 10.
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the movie list is the footer.
        return position < items.size() ? TYPE_MOVIE : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share this layout; the type only decides how the row is bound.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView.findViewById(android.R.id.text1);
        if (getItemViewType(position) == TYPE_MOVIE) {
            String title = items.get(position).getTitle();
            SpannableString styled = new SpannableString(title);
            // The title and the keyword are lowercased with the root locale, so the match ignores
            // case without depending on the device language; an empty keyword skips the search and
            // nothing is bolded.
            int start = keyword.isEmpty() ? -1 : title.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                // For the title "Star Wars" and the keyword "wars", the match starts at 5 and the
                // bold span covers 5 to 9.
                styled.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(styled);
            // Holders are reused, so the click listener a footer may have set is cleared here.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // A LOADING footer shows the loading text and gets no listener.
        final boolean failed = footerStatus() == LoadState.Status.FAILED;
        text.setText(failed ? R.string.movie_load_more_failed : R.string.content_loading_more);
        holder.itemView.setOnClickListener(failed ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared state's value on the main thread, since setValue is used
                // rather than postValue.
                extraState.setValue(LoadState.Companion.initial());
            }
        } : null);
    }
}
