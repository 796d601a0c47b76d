/*
 * Gives a minimal screen for adding a URL to the favourite sites. The layout is built in code from
 * a single-line text field and an OK button. A tap trims the text, hands it to ShortcutManager as
 * a favourite, and closes the screen.
 */
package com.alvatix.premium.sites;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvatix.premium.activity.BaseSwipeBackActivity;

import app.download.ShortcutManager;

/**
 * Adds a page to the favourite sites (app://app/sites/add).
 */
public class BookmarkActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText urlInput = new EditText(this);
        urlInput.setHint("http://");
        urlInput.setSingleLine(true);
        Button add = new Button(this);
        add.setText(android.R.string.ok);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlInput.getText().toString().trim();
                // Blank or whitespace-only input is ignored, and the screen stays open so the user
                // can type again.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ShortcutManager shortcuts = ShortcutManager.getInstance(BookmarkActivity.this);
                // The isFavorite check keeps an already-favourite URL from being toggled a second
                // time, so adding the same page twice leaves it a favourite.
                if (!shortcuts.isFavorite(url)) {
                    shortcuts.toggleFavorite(url);
                }
                finish();
            }
        });
        root.addView(urlInput);
        root.addView(add);
        setContentView(root);
    }
}
