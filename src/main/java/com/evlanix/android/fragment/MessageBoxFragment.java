/*
 * A modal message dialog with a title, an HTML message with links and one button whose click
 * listener the caller supplies. The text is filled in onCreateView when a title was given, or
 * later through setData once the view exists. Tapping outside the dialog does not close it.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.DisplayUtils;

@SuppressLint("ValidFragment")
public class MessageBoxFragment extends VoonikDialogFragment  {

  private View rootView;
  private String message;
  private String title;
  private String buttonLabel;
  private View.OnClickListener listener;

  /**
   * Leaves every field null, so onCreateView skips setData. The caller must call setData after the
   * view exists.
   */
  public MessageBoxFragment() {
    super((ProductDetailsFragment) null, R.layout.message_box, null);
  }

  public MessageBoxFragment(String title, String message, String buttonLabel, View.OnClickListener listener) {
    super((ProductDetailsFragment) null, R.layout.message_box, null);
    this.message = message;
    this.title = title;
    this.buttonLabel = buttonLabel;
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Only the title is checked; a null message, label or listener is still passed on.
    if(title != null) {
      setData(title, message, buttonLabel, listener);
    }
    // getDialog() must be non-null, which means the fragment has to be shown as a dialog.
    getDialog().setCanceledOnTouchOutside(false);
    return rootView;
  }

  /**
   * Needs rootView, which is set only in onCreateView; calling this earlier throws a
   * NullPointerException. The given listener replaces whatever listener the button had.
   */
  public void setData(String title, String message, String buttonLabel, View.OnClickListener listener) {
    TextView messageView = (TextView) this.rootView.findViewById(R.id.message);
    DisplayUtils.setHtmlWithLinks(messageView,message);

    TextView titleView = (TextView) this.rootView.findViewById(R.id.title);
    titleView.setText(title);

    Button submitButtonView = (Button) this.rootView.findViewById(R.id.submit);
    submitButtonView.setText(buttonLabel);
    submitButtonView.setOnClickListener(listener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The fields are not saved. After recreation the title is null, so the dialog shows the
    // layout's default texts.
    super.onSaveInstanceState(outState);
  }

  public String getMessage() {
    return message;
  }

  /**
   * Only updates the field. The shown text changes on the next setData or onCreateView.
   */
  public void setMessage(String message) {
    this.message = message;
  }
}
