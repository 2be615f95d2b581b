/*
 * Shows a numeric keypad inflated from a layout, with ten digit keys and a delete key. The view
 * registers itself as the click listener of each key. onClick turns the clicked view's id into a
 * key code, 0 to 9 for digits and -1 for delete, and passes it to the current
 * KeyBoardClickListener. If no listener is set, the click is ignored. Every constructor ends in
 * the three-argument one, which inflates the layout and then wires the keys.
 */
package com.galbevo.commonbusiness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galbevo.commonbusiness.R;

import app.common.business.widget.KeyBoardClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KeyBoardPwdView extends RelativeLayout implements View.OnClickListener {

    /**
     * The receiver of key codes; it can be replaced or set to null at any time, and onClick reads
     * it again on every click.
     */
    public KeyBoardClickListener keyBoardClickListener;

    public final void parseAttributes(AttributeSet attrs) {

    }

    public KeyBoardPwdView(Context context) {
        // Mask 6 sets both bit 2 and bit 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }


    public KeyBoardPwdView(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and sets only defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public KeyBoardPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
        // Inflating with attachToRoot true adds the keys as children of this layout. This must
        // happen before bindClickListeners, whose findViewById calls search these children.
        LayoutInflater.from(context).inflate(R.layout.business_keyboard_pwd, this, true);

        bindClickListeners();
    }

    // mask 标记哪些参数取默认值
    public KeyBoardPwdView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Each set bit in mask replaces one argument with its default: bit 2 replaces attrs with
        // null and bit 4 replaces defStyleAttr with 0. The marker argument is not read.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void bindClickListeners() {
        // Each of these ids must be present in the inflated layout; otherwise findViewById returns
        // null and setOnClickListener throws.
        findViewById(R.id.tvNumZero).setOnClickListener(this);
        findViewById(R.id.tvNumOne).setOnClickListener(this);
        findViewById(R.id.tvNumTwo).setOnClickListener(this);
        findViewById(R.id.tvNumThree).setOnClickListener(this);
        findViewById(R.id.tvNumFour).setOnClickListener(this);
        findViewById(R.id.tvNumFive).setOnClickListener(this);
        findViewById(R.id.tvNumSix).setOnClickListener(this);
        findViewById(R.id.tvNumSeven).setOnClickListener(this);
        findViewById(R.id.tvNumEight).setOnClickListener(this);
        findViewById(R.id.tvNumNine).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);
    }

    public final KeyBoardClickListener getKeyBoardClickListener() {
        return this.keyBoardClickListener;
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so that a null view leaves it null, and then no branch matches and
        // nothing is sent.
        Integer id = null;
        if (v != null) {
            id = v.getId();
        }
        // Every branch returns whether or not a listener is set, so each click sends at most one
        // key code.
        if (id != null && id == R.id.tvNumZero) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(0);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumOne) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(1);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumTwo) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(2);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumThree) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(3);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumFour) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(4);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumFive) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(5);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumSix) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(6);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumSeven) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(7);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumEight) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(8);
                return;
            }
            return;
        }
        if (id != null && id == R.id.tvNumNine) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                listener.onKeyClick(9);
                return;
            }
            return;
        }
        if (id != null && id == R.id.rlDelete) {
            KeyBoardClickListener listener = this.keyBoardClickListener;
            if (listener != null) {
                // -1 is the key code for delete, set apart from the digit codes 0 to 9.
                listener.onKeyClick(-1);
            }
        }
    }

    public final void setKeyBoardClickListener(KeyBoardClickListener keyBoardClickListener) {
        // Passing null stops key codes from being delivered; clicks are then handled silently.
        this.keyBoardClickListener = keyBoardClickListener;
    }
}
