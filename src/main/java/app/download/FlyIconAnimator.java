/*
 * Adds an ImageView copy of the source's drawable to the activity's content root and animates it
 * onto the view given by target(), which must be set before start(). The copy is removed when the
 * animation ends.
 */
package app.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Flies a copy of an icon from where it is to a target view of the activity (e.g. the downloads
 * tab), then removes the copy.
 */
public class FlyIconAnimator {
    private final ImageView source;
    private final Activity activity;
    private int targetId;

    private FlyIconAnimator(ImageView source, Activity activity) {
        this.source = source;
        this.activity = activity;
    }

    public static FlyIconAnimator with(ImageView source, Activity activity) {
        return new FlyIconAnimator(source, activity);
    }

    public FlyIconAnimator target(int targetId) {
        this.targetId = targetId;
        return this;
    }

    public void start() {
        View target = activity.findViewById(targetId);
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Nothing is animated when the target or content root can't be found, or when the source
        // shows no drawable.
        if (target == null || root == null || source.getDrawable() == null) {
            return;
        }
        int[] from = new int[2];
        int[] to = new int[2];
        int[] origin = new int[2];
        source.getLocationInWindow(from);
        target.getLocationInWindow(to);
        // Window positions minus the root's offset give positions inside the root, where the copy
        // is placed.
        root.getLocationInWindow(origin);
        final ImageView copy = new ImageView(activity);
        copy.setImageDrawable(source.getDrawable().getConstantState() != null
                ? source.getDrawable().getConstantState().newDrawable() : source.getDrawable());
        root.addView(copy, new ViewGroup.LayoutParams(source.getWidth(), source.getHeight()));
        copy.setX(from[0] - origin[0]);
        copy.setY(from[1] - origin[1]);
        // Centres the copy on the target. For example, a 100 px target at window x 300 and a 60 px
        // icon, with the root at x 0, end at x 320. The copy also shrinks to 30% over 500 ms.
        copy.animate()
                .x(to[0] - origin[0] + (target.getWidth() - source.getWidth()) / 2f)
                .y(to[1] - origin[1] + (target.getHeight() - source.getHeight()) / 2f)
                .scaleX(0.3f).scaleY(0.3f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        root.removeView(copy);
                    }
                })
                .start();
    }
}
