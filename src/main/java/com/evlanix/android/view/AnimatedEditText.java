/*
 * Wraps an EditText with a title label above it. The title fades in once the field has text and
 * fades out when the field is emptied. A text watcher on the field drives showTitle, which
 * remembers the current state and animates only when it changes. The field's state is saved inside
 * this view's own state bundle.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;

public class AnimatedEditText extends LinearLayout {
    private final TextView titleView;
    private final EditText editText;
    /**
     * True once the title has been shown; showTitle compares against it, so typing more characters
     * does not restart the fade.
     */
    private boolean titleShown;

    public AnimatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        // INVISIBLE rather than GONE keeps the title's space reserved, so the field does not shift
        // when the title appears.
        titleView.setVisibility(INVISIBLE);
        editText = new EditText(context);
        editText.setId(R.id.et);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the first character gives length 1 and shows the title; deleting the last
                // character gives 0 and hides it.
                showTitle(s.length() > 0);
            }
        });
    }

    private void showTitle(boolean show) {
        if (show == titleShown) {
            return;
        }
        titleShown = show;
        // A cancelled fade-out never runs its end action, so it cannot later hide a title that is
        // now being shown.
        titleView.animate().cancel();
        titleView.setVisibility(VISIBLE);
        titleView.setAlpha(show ? 0f : 1f);
        // Only the fade-out gets an end action, which sets the title to INVISIBLE once its alpha
        // reaches 0 after 200 ms.
        titleView.animate().alpha(show ? 1f : 0f).setDuration(200).withEndAction(show ? null : new Runnable() {
            @Override
            public void run() {
                titleView.setVisibility(INVISIBLE);
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // The same string is the hint while the field is empty and the title once it has text.
        editText.setHint(title);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditTextMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void enableEditText(boolean enable) {
        editText.setEnabled(enable);
    }

    /**
     * Every inner field has the id et, so the field's state is kept under this view's own id;
     * kept under the shared id, one field's text would overwrite the others' on restore.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putParcelable("field", editText.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        editText.onRestoreInstanceState(bundle.getParcelable("field"));
    }
}
