// Stand-in for com.sothree.slidinguppanel's SlidingUpPanelLayout: the served 3.4.0 is built on the
// old support library, which is not here. The first child fills the layout; the second is the panel
// at the bottom, shown whole when EXPANDED or ANCHORED, as its first child (the header) when
// COLLAPSED and not at all when HIDDEN. Each state change goes to the listeners.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends FrameLayout {
    public enum PanelState {EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING}

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = getPanel();
        if (panel != null) {
            ((FrameLayout.LayoutParams) panel.getLayoutParams()).gravity = Gravity.BOTTOM;
            panel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setPanelState(state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
                }
            });
        }
        show();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        show();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelStateChanged(getPanel(), previous, newState);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void show() {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        panel.setVisibility(state == PanelState.HIDDEN ? GONE : VISIBLE);
        if (panel instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) panel;
            for (int i = 1; i < content.getChildCount(); i++) {
                content.getChildAt(i).setVisibility(state == PanelState.COLLAPSED ? GONE : VISIBLE);
            }
        }
    }
}
