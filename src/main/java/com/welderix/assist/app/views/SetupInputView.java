package com.welderix.assist.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.welderix.assist.R;

/**
 * Text field of the setup and edit forms: an EditText with the id edit_text that can show an
 * error look. The hint and input type set on this view's tag apply to the inner field.
 */
public class SetupInputView extends FrameLayout {

    /** Sorted by attribute id, as obtainStyledAttributes requires. */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText mEditText;
    private final ColorStateList mTextColors;
    private final ColorStateList mHintColors;

    public SetupInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_setup_input, this, true);
        mEditText = ButterKnife.findById(this, R.id.edit_text);

        TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            mEditText.setHint(attributes.getText(0));
            if (attributes.hasValue(1)) {
                mEditText.setInputType(attributes.getInt(1, InputType.TYPE_CLASS_TEXT));
            }
        } finally {
            attributes.recycle();
        }
        mTextColors = mEditText.getTextColors();
        mHintColors = mEditText.getHintTextColors();

        // Every form holds several of these and each inner field has the same id, so the inner
        // fields save no state (one's restored text would land in all of them).
        mEditText.setSaveEnabled(false);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    /**
     * Shows the text and hint in red while in error, in their normal colours otherwise.
     */
    public void setErrorState(boolean isError) {
        if (isError) {
            int errorColor = getResources().getColor(R.color.red);
            mEditText.setTextColor(errorColor);
            mEditText.setHintTextColor(errorColor);
        } else {
            mEditText.setTextColor(mTextColors);
            mEditText.setHintTextColor(mHintColors);
        }
    }
}
