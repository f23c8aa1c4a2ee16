/*
 * A four-slot numeric PIN pad drawn from themed images. Each digit or delete tap goes to onClick,
 * which edits the pin string, redraws the four dots through updateDots and then checks for
 * completion. At four digits the registered PinFinishListener receives the pin, and further digit
 * taps are ignored until delete or reset clears the complete flag. Button and dot images are
 * looked up by name in the theme package stored in the shared AppDatabase, so that database must
 * exist before initViews runs, which the constructor ensures.
 */
package com.cyrovio.cm.lib.Lock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.data.AppDatabase;
import com.cyrovio.cm.data.DeviceUtils;

public class PinLockView extends FrameLayout implements View.OnClickListener {

    private FrameLayout pinLayout;
    private Context context;

    ImageView button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonDelete;
    ImageView dot1, dot2, dot3, dot4;
    Drawable dotFilled, dotEmpty;

    /**
     * Digits entered so far, in tap order; onClick keeps it between zero and four characters
     * because digit taps stop once complete is set.
     */
    String pin = "";
    /**
     * Set when the fourth digit arrives; while it is true, onClick accepts only delete.
     */
    Boolean complete = false;
    PinFinishListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        // The shared objects are created on first use here because applyImages, reached through
        // initViews below, reads the theme from AppComponents.appDatabase.
        if(AppComponents.deviceUtils == null) AppComponents.deviceUtils = new DeviceUtils(context);
        if(AppComponents.appDatabase == null) AppComponents.appDatabase = new AppDatabase(context);
        initViews();
    }

    private void checkPinComplete() {
        // Runs after every tap, delete included, and only a length of exactly four fires the
        // listener. Digits are blocked while complete is set, so each completed entry fires it
        // once. The listener must be set beforehand, because it is called without a null check.
        if(pin.trim().length() == 4) {
            complete = true;
            listener.onFinish(pin);
        }
    }

    private void initViews() {
        // Inflates the pad layout and attaches it to this FrameLayout, so the ids below are found
        // in the inflated tree.
        LayoutInflater.from(context).inflate(R.layout.layout_lock_pin, this, true);
        pinLayout = findViewById(R.id.pinlock_layout);
        button1 = pinLayout.findViewById(R.id.iv_btn1);
        button2 = pinLayout.findViewById(R.id.iv_btn2);
        button3 = pinLayout.findViewById(R.id.iv_btn3);
        button4 = pinLayout.findViewById(R.id.iv_btn4);
        button5 = pinLayout.findViewById(R.id.iv_btn5);
        button6 = pinLayout.findViewById(R.id.iv_btn6);
        button7 = pinLayout.findViewById(R.id.iv_btn7);
        button8 = pinLayout.findViewById(R.id.iv_btn8);
        button9 = pinLayout.findViewById(R.id.iv_btn9);
        button0 = pinLayout.findViewById(R.id.iv_btn0);
        buttonDelete = pinLayout.findViewById(R.id.iv_btndel);
        dot1 = pinLayout.findViewById(R.id.iv_dot1);
        dot2 = pinLayout.findViewById(R.id.iv_dot2);
        dot3 = pinLayout.findViewById(R.id.iv_dot3);
        dot4 = pinLayout.findViewById(R.id.iv_dot4);

        applyImages();
    }

    public void applyImages() {
        String themePrefix = AppComponents.appDatabase.getThemeName();
        String themePkg = AppComponents.appDatabase.getThemePkg();
        // Names are built as pin + theme name + suffix and resolved in the theme package; with a
        // theme name of blue, the 5 key looks up pinblue_5.
        dotFilled = ResourceHelper.getDrawable("pin" + themePrefix + "_dot", themePkg, context);
        dotEmpty = ResourceHelper.getDrawable("pin" + themePrefix + "_dot1", themePkg, context);

        button1.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_1", themePkg, context));
        button2.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_2", themePkg, context));
        button3.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_3", themePkg, context));
        button4.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_4", themePkg, context));
        button5.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_5", themePkg, context));
        button6.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_6", themePkg, context));
        button7.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_7", themePkg, context));
        button8.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_8", themePkg, context));
        button9.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_9", themePkg, context));
        button0.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_0", themePkg, context));
        buttonDelete.setImageDrawable(ResourceHelper.getDrawable("pin" + themePrefix + "_del", themePkg, context));
        // All four dots start with dotFilled, matching the zero-digit case in updateDots.
        dot1.setImageDrawable(dotFilled);
        dot2.setImageDrawable(dotFilled);
        dot3.setImageDrawable(dotFilled);
        dot4.setImageDrawable(dotFilled);

        // Listeners are set here as well, so calling applyImages again after a theme change
        // re-skins the pad. setOnClickListener replaces the earlier listener rather than adding
        // one, so repeated calls do not double taps.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
    }

    public void updateDots() {

        // Dots switch to dotEmpty from left to right: at two digits dot1 and dot2 show dotEmpty,
        // and dot3 and dot4 show dotFilled. Any other length falls through the switch and leaves
        // the dots as they are.
        int pinCount = pin.trim().length();
        switch (pinCount) {
            case 0:
                dot1.setImageDrawable(dotFilled);
                dot2.setImageDrawable(dotFilled);
                dot3.setImageDrawable(dotFilled);
                dot4.setImageDrawable(dotFilled);
                break;
            case 1:
                dot1.setImageDrawable(dotEmpty);
                dot2.setImageDrawable(dotFilled);
                dot3.setImageDrawable(dotFilled);
                dot4.setImageDrawable(dotFilled);
                break;
            case 2:
                dot1.setImageDrawable(dotEmpty);
                dot2.setImageDrawable(dotEmpty);
                dot3.setImageDrawable(dotFilled);
                dot4.setImageDrawable(dotFilled);
                break;
            case 3:
                dot1.setImageDrawable(dotEmpty);
                dot2.setImageDrawable(dotEmpty);
                dot3.setImageDrawable(dotEmpty);
                dot4.setImageDrawable(dotFilled);
                break;
            case 4:
                dot1.setImageDrawable(dotEmpty);
                dot2.setImageDrawable(dotEmpty);
                dot3.setImageDrawable(dotEmpty);
                dot4.setImageDrawable(dotEmpty);
                break;
        }
    }

    /**
     * Clears the entry and the complete flag; without it, a finished entry would accept only
     * delete.
     */
    public void reset() {
        complete = false;
        pin = "";
        updateDots();
    }

    @Override
    public void onClick(View view) {
        // After completion only delete gets through, so the pin cannot grow past four digits.
        if(complete) {
            if(view.getId() != R.id.iv_btndel) return;
        }
        switch (view.getId()) {
            case R.id.iv_btn0:
                pin = pin + "0";
                break;

            case R.id.iv_btn1:
                pin = pin + "1";
                break;

            case R.id.iv_btn2:
                pin = pin + "2";
                break;

            case R.id.iv_btn3:
                pin = pin + "3";
                break;

            case R.id.iv_btn4:
                pin = pin + "4";
                break;

            case R.id.iv_btn5:
                pin = pin + "5";
                break;

            case R.id.iv_btn6:
                pin = pin + "6";
                break;

            case R.id.iv_btn7:
                pin = pin + "7";
                break;

            case R.id.iv_btn8:
                pin = pin + "8";
                break;

            case R.id.iv_btn9:
                pin = pin + "9";
                break;

            case R.id.iv_btndel:
                complete = false;
                // Drops the last digit; at zero or one digit the pin simply becomes empty.
                // Example: 1234 becomes 123, with complete already cleared, so digit taps are
                // accepted again.
                if(pin.trim().length() >= 2) pin = pin.substring(0, pin.length()-1);
                else pin = "";
                break;
        }
        // Dots are redrawn before the completion check, so the fourth dot shows before the
        // listener runs.
        updateDots();
        checkPinComplete();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnFinishListner(PinFinishListener listener) {
        this.listener = listener;
    }

}
