/*
 * Full-screen dialog fragment that shows two formatted paragraphs and an exit button, plus a
 * checkbox that, when ticked, makes closing call setMultileiMuted on NetPreferenceManager. Views
 * are bound in onCreateView and released in onDestroyView. The text and click listener are set in
 * onResume, so they are rebuilt each time the dialog resumes. The preference is written whether
 * the dialog closes through the exit button, which calls dismiss, or by being cancelled.
 */
package br.com.lanvonix.now.ui.multitelei;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MultiteleiDialog extends DialogFragment {
  @BindView(R.id.multitelei_exit_button) ImageButton multiteleiExitButton;
  @BindView(R.id.multitelei_never_again_checkbox) CheckBox multiteleiNeverAgainCheckbox;
  @BindView(R.id.multitelei_text) TextView multiteleiText;
  @BindView(R.id.multitelei_text2) TextView multiteleiText2;

  /**
   * Set in onCreateView and needed by onDestroyView to release the bound views.
   */
  Unbinder unbinder;

  public static MultiteleiDialog newInstance() {
    MultiteleiDialog dialog = new MultiteleiDialog();
    // setStyle must run before the dialog is created, so it is applied here in the factory.
    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);

    Bundle args = new Bundle();
    dialog.setArguments(args);
    return dialog;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View baseView = inflater.inflate(R.layout.multitelei_dialog_fragment, container, false);
    unbinder = ButterKnife.bind(this, baseView);
    return baseView;
  }

  @Override public void onResume() {
    // On phones the window is stretched to fill the screen, while tablets keep the size from the
    // style.
    if (!getResources().getBoolean(R.bool.isTablet)) {
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.MATCH_PARENT;
      getDialog().getWindow().setAttributes((WindowManager.LayoutParams)params);
    }
    super.onResume();


    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    final String multiteleiDialogText1p1Bold = getContext().getString(R.string.multitelei_dialog_text1_p1_bold);
    final String multiteleiDialogText1p2Regular = getContext().getString(R.string.multitelei_dialog_text1_p2_regular);
    // The first paragraph is the bold part followed by the regular part, so the bold span covers
    // index 0 up to the bold part's length.
    spannableStringBuilder.append(multiteleiDialogText1p1Bold).append(multiteleiDialogText1p2Regular);

    final String boldFutura = getContext().getString(R.string.all_font_futura_heavy);

    CalligraphyTypefaceSpan boldFonteSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), boldFutura));
    // Two span objects are needed because setting the same span again on one builder moves it
    // instead of adding a range, and the second paragraph has two bold ranges.
    CalligraphyTypefaceSpan boldFonteSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), boldFutura));
    spannableStringBuilder.setSpan(boldFonteSpan, 0, multiteleiDialogText1p1Bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    multiteleiText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

    String multiteleiDialogText2p1Regular = getContext().getString(R.string.multitelei_dialog_text2_p1_regular);
    String multiteleiDialogText2p2Bold = getContext().getString(R.string.multitelei_dialog_text2_p2_bold);
    String multiteleiDialogText2p3Regular = getContext().getString(R.string.multitelei_dialog_text2_p3_regular);
    String multiteleiDialogText2p4Bold = getContext().getString(R.string.multitelei_dialog_text2_p4_bold);

    SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
    spannableStringBuilder2.append(multiteleiDialogText2p1Regular).append(multiteleiDialogText2p2Bold).append(multiteleiDialogText2p3Regular).append(multiteleiDialogText2p4Bold);

    // Bold covers segments two and four. For segment lengths 10, 5, 8 and 4, this span covers 10
    // to 15 and the next covers 23 to 27.
    spannableStringBuilder2.setSpan(boldFonteSpan, multiteleiDialogText2p1Regular.length(),
            (multiteleiDialogText2p1Regular.length() + multiteleiDialogText2p2Bold.length()),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder2.setSpan(boldFonteSpan2, multiteleiDialogText2p1Regular.length() + multiteleiDialogText2p2Bold.length() +
            multiteleiDialogText2p3Regular.length(), multiteleiDialogText2p1Regular.length() + multiteleiDialogText2p2Bold.length() +
            multiteleiDialogText2p3Regular.length() + multiteleiDialogText2p4Bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    multiteleiText2.setText(spannableStringBuilder2, TextView.BufferType.SPANNABLE);

    // Goes through the overridden dismiss so the checkbox is honoured.
    multiteleiExitButton.setOnClickListener(view -> {
      dismiss();
    });
  }

  @Override public void dismiss() {
    // Ticking the box takes effect only when the dialog closes.
    if(multiteleiNeverAgainCheckbox.isChecked()) {
      NetPreferenceManager.getInstance().setMultileiMuted();
    }
    super.dismiss();
  }

  @Override public void onCancel(DialogInterface dialog) {
    // A back press or outside tap cancels instead of calling dismiss, so the checkbox is checked
    // here as well.
    if(multiteleiNeverAgainCheckbox.isChecked()) {
      NetPreferenceManager.getInstance().setMultileiMuted();
    }
    super.onCancel(dialog);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views after the view is destroyed, so the fields stop holding them.
    unbinder.unbind();
  }
}
