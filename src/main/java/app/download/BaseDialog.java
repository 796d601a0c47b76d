/*
 * Base for dialogs whose subclass supplies layout, size and background through abstract hooks. The
 * constructor builds the whole window at once: it inflates and binds the layout with ButterKnife,
 * calls bindListeners and initViews, then sizes the window. Dismissing the dialog releases the
 * view bindings.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mobiu.downloader.R;

public abstract class BaseDialog extends Dialog {
    private Unbinder unbinder;

    public BaseDialog(Context context) {
        super(context, R.style.sz);
        setupWindow();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The hooks run from the superclass constructor, so subclass fields set in their
        // declarations or in the subclass constructor are not yet assigned when these hooks are
        // called.
        View view = getLayoutInflater().inflate(getLayoutResId(), null, false);
        // Binding comes before bindListeners and initViews, so the injected view fields are set
        // when those hooks use them.
        this.unbinder = ButterKnife.bind(this, view);
        setContentView(view);
        bindListeners();
        initViews();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getDialogWidth();
            params.height = getDialogHeight();
            if (isTransparentBackground()) {
                // Colour 0 is fully transparent, so only the layout's own background shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            window.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Bindings are made only once, in the constructor, and are released here.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    protected abstract void bindListeners();

    protected abstract int getDialogHeight();

    protected abstract int getDialogWidth();

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract boolean isTransparentBackground();
}
