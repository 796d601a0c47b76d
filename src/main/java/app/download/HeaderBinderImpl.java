package app.download;

import com.phoenix.view.CardHeaderView;

/** Shows a HeaderEntry: cover from its URL, title, description. */
public class HeaderBinderImpl implements HeaderBinder<HeaderEntry> {
    @Override
    public void bind(CardHeaderView view, HeaderEntry data) {
        ImageLoader2.loadUrl(view.getCoverView(), data.coverUrl);
        view.getTitleView().setText(data.title);
        view.getDescriptionView().setText(data.description);
    }
}
