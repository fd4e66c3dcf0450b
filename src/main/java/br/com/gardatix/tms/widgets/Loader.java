/*
 * Builds a full-screen loading overlay inside the activity's content view when constructed, and
 * shows or hides it with a 300 ms fade. While it is shown, two main-thread Handlers form a loop:
 * one runnable starts entry animations on five views, and a second, posted animationTime later,
 * runs them again as long as isShowing is still true. Hiding clears the flag, drops both pending
 * runnables, and sets the overlay to GONE once the fade is over.
 */
package br.com.gardatix.tms.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.utils.AnimatorUtil;

/**
 * Each instance adds its own overlay to the content view, so two Loaders on one activity stack two
 * overlays.
 */
public class Loader {
    private Activity activity;
    private RelativeLayout parentView;
    private LinearLayout linearLayout;
    private ViewGroup mainView;
    private TextView message;

    private View verde;
    private View azul;
    private View roxo;
    private View rosa;
    private View vermelho;

    /**
     * Length of one animation pass in ms; it also spaces the loop, so a new pass starts about
     * every 1000 ms.
     */
    private long animationTime = 1000;
    private boolean isShowing;

    private Handler animationHandler;
    private Runnable animationRunnable;

    private Handler checkAnimationHandler;
    private Runnable checkAnimationRunnable;

    public Loader(Activity activity) {
        this.activity = activity;
        this.mainView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Inflated with attachToRoot false so it takes layout params from the content view, then
        // wrapped in a match-parent RelativeLayout that starts GONE while the panel starts fully
        // transparent.
        this.linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.widget_loader, this.mainView, false);
        this.linearLayout.setAlpha(0f);
        this.verde = this.linearLayout.findViewById(R.id.view_verde);
        this.azul = this.linearLayout.findViewById(R.id.view_azul);
        this.roxo = this.linearLayout.findViewById(R.id.view_roxo);
        this.rosa = this.linearLayout.findViewById(R.id.view_rosa);
        this.vermelho = this.linearLayout.findViewById(R.id.view_vermelho);
        this.message = this.linearLayout.findViewById(R.id.text_view_message);

        this.parentView = new RelativeLayout(activity);
        this.parentView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.parentView.setVisibility(View.GONE);
        this.parentView.addView(this.linearLayout);

        this.mainView.addView(this.parentView);

        this.isShowing = false;

        animationHandler = new Handler(activity.getMainLooper());
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing queued copies of itself leaves at most one pass waiting.
                animationHandler.removeCallbacks(this);
                // Distances scale with the content width read when the pass runs; with a 1080 px
                // wide view verde gets 1620 and vermelho 1188, and a view not yet laid out gives
                // 0.
                AnimatorUtil.animateEnterLeftToRight(verde, mainView.getWidth() * 1.5f, animationTime);
                AnimatorUtil.animateEnterLeftToRight(azul, mainView.getWidth() * 1.4f, animationTime);
                AnimatorUtil.animateEnterLeftToRight(roxo, mainView.getWidth() * 1.3f, animationTime);
                AnimatorUtil.animateEnterLeftToRight(rosa, mainView.getWidth() * 1.2f, animationTime);
                AnimatorUtil.animateEnterLeftToRight(vermelho, mainView.getWidth() * 1.1f, animationTime);
            }
        };

        checkAnimationHandler = new Handler(activity.getMainLooper());
        checkAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                checkAnimationHandler.removeCallbacks(this);
                // Starts the cycle again only while the loader is still meant to show.
                if (isShowing) {
                    showLoader();
                }
            }
        };
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * A call with the current state returns early, so a repeated show(true) keeps the first
     * message and starts no second loop.
     */
    public void show(boolean show, String message) {
        if (this.isShowing == show) {
            return;
        }

        this.isShowing = show;

        if (show) {
            this.message.setText(message);
            AnimatorUtil.animateAlpha(this.linearLayout, 0f, 1f, 300);
            this.parentView.setVisibility(View.VISIBLE);
            showLoader();
        } else {
            AnimatorUtil.animateAlpha(this.linearLayout, 1f, 0f, 300);
            // No tag check is needed here, because this overlay belongs only to this Loader.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A show within the fade keeps the overlay.
                    if (!isShowing) {
                        parentView.setVisibility(View.GONE);
                    }
                }
            }, 300);
            // Drops passes still waiting in the queue; the fade and the delayed hide run on their
            // own.
            cancelLoader();
        }
    }

    private void showLoader() {
        animationHandler.post(animationRunnable);
        // Posting the check one animationTime after the pass lets each pass finish before the next
        // starts.
        checkAnimationHandler.postDelayed(checkAnimationRunnable, animationTime);
    }

    private void cancelLoader() {
        animationHandler.removeCallbacks(animationRunnable);
        checkAnimationHandler.removeCallbacks(checkAnimationRunnable);
    }
}
