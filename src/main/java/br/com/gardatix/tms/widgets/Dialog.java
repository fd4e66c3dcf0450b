/*
 * Controls a dialog whose views already live in the activity layout under R.id.parent instead of
 * being inflated. The constructor finds the title, message, three buttons and edit text and hides
 * the buttons and input; chained setters then fill in text, reveal buttons and bind their
 * callbacks. show fades the inner layout and toggles the parent's visibility, with the parent's
 * tag and a 300ms delayed task keeping a late hide from closing a newer dialog. A button click
 * hides the dialog, dismisses the soft keyboard through DeviceUtil and then calls that button's
 * Callback.
 */
package br.com.gardatix.tms.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.utils.AnimatorUtil;
import br.com.gardatix.tms.utils.DeviceUtil;

public class Dialog {


    private Activity activity;

    private RelativeLayout parent;
    private LinearLayout linearLayout;
    private TextView title;
    private TextView message;
    private TextView positive;
    private TextView negative;
    private TextView neutral;
    private EditText editText;
    private boolean isShowing;

    /**
     * Every Dialog built from the same activity binds to the same views, so a new instance shares
     * and overwrites the previous one's text, buttons and listeners; the layout must contain every
     * id looked up here.
     */
    public Dialog(Activity activity) {

        this.activity = activity;

        parent = activity.findViewById(R.id.parent);
        linearLayout = parent.findViewById(R.id.layout_external);
        title = linearLayout.findViewById(R.id.text_view_title);
        message = linearLayout.findViewById(R.id.text_view_message);
        positive = linearLayout.findViewById(R.id.text_view_positive);
        negative = linearLayout.findViewById(R.id.text_view_negative);
        neutral = linearLayout.findViewById(R.id.text_view_neutral);
        editText = linearLayout.findViewById(R.id.edit_text);

        // Only the buttons and input are reset here; title and message keep whatever text earlier
        // use left on them.
        positive.setVisibility(View.GONE);
        neutral.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show(boolean show) {
        // A call with the current state does nothing, so a repeated show(true) does not restart
        // the fade.
        if (isShowing == show) {
            return;
        }
        isShowing = show;

        if (isShowing) {
            // Parent is made visible in the same call that starts the fade-in from 0 alpha. The tag
            // marks this dialog as the last one shown on the parent.
            AnimatorUtil.animateAlpha(linearLayout, 0f, 1f, 300);
            parent.setTag(this);
            parent.setVisibility(View.VISIBLE);
        } else {
            AnimatorUtil.animateAlpha(linearLayout, 1f, 0f, 300);
            // GONE is applied after the 300ms fade, so the fade-out is visible before the views
            // leave the layout. It is skipped if this or another dialog was shown on the parent
            // during the fade.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing && parent.getTag() == Dialog.this) {
                        parent.setVisibility(View.GONE);
                    }
                }

            }, 300);
        }
    }

    /**
     * Setters return this for chaining, e.g. new Dialog(activity).setTitle(t).setPositive("OK",
     * cb).show(true).
     */
    public Dialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public Dialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public Dialog enableEditText(boolean enable) {
        if (enable) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
        return this;
    }

    public Dialog setInputType(int type) {
        editText.setInputType(type);
        return this;
    }

    public Dialog setInputText(String text) {
        editText.setText(text);
        return this;
    }

    public Dialog setInputTextHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    /**
     * The listener hides first and calls back last, so the callback can still read getInputText
     * because the edit text keeps its contents while fading out; calling again replaces the
     * listener, and a null callback just closes the dialog.
     */
    public Dialog setPositive(String text, final Callback callback) {
        positive.setText(text);
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
                DeviceUtil.hideSoftKeyboard(activity);
                if (callback != null) {
                    callback.onClick(Dialog.this);
                }
            }
        });
        return this;
    }

    public Dialog setNegative(String text, final Callback callback) {
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
                DeviceUtil.hideSoftKeyboard(activity);
                if (callback != null) {
                    callback.onClick(Dialog.this);
                }
            }
        });
        return this;
    }

    public Dialog setNeutral(String text, final Callback callback) {
        neutral.setText(text);
        neutral.setVisibility(View.VISIBLE);
        neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(false);
                DeviceUtil.hideSoftKeyboard(activity);
                if (callback != null) {
                    callback.onClick(Dialog.this);
                }
            }
        });
        return this;
    }

    /**
     * Reads the shared edit text, whether or not enableEditText made it visible.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Receives the dialog whose button was clicked, after it has started hiding.
     */
    public interface Callback {
        public void onClick(Dialog dialog);
    }

}
