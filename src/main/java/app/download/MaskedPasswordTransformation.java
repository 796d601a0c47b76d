/*
 * Shows each character of a password field as the first character of a given mask string, while
 * keeping the real text's length.
 */
package app.download;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskedPasswordTransformation extends PasswordTransformationMethod {
    String maskText;

    class MaskedCharSequence implements CharSequence {
        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return this.source.length();
        }

        @Override
        public char charAt(int index) {
            // Every position returns maskText's first character, so maskText must be non-empty;
            // its other characters are never used.
            return MaskedPasswordTransformation.this.maskText.charAt(0);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Returns the range masked the same way as charAt.
            return new MaskedCharSequence(this.source.subSequence(start, end));
        }
    }

    public MaskedPasswordTransformation(String maskText) {
        this.maskText = maskText;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Only the reference is wrapped, so the length follows the source as it changes.
        return new MaskedCharSequence(source);
    }
}
