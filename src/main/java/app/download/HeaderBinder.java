package app.download;

import com.phoenix.view.CardHeaderView;

/** Shows header data in a card header. */
public interface HeaderBinder<H extends HeaderData> {
    void bind(CardHeaderView view, H data);
}
