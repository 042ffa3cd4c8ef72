/*
 * A RelativeLayout that inflates a centered icon-and-text layout, fills its first label and icon
 * from the IconTextButton styleable attributes, and forwards click listeners to an inner Button.
 * Both constructors read the attributes and then call init, which inflates the layout and binds
 * the views, so the setters only work after construction. setText shows one label and hides the
 * other two, while setMultipleText shows all three, drawing the second one struck through.
 */
package br.com.lanvonix.now.ui.component.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.ButterKnife;

public class CenteredIconTextButton extends RelativeLayout {

    private Drawable drawable;
    private CharSequence text;

    private TextView centeredText;
    private TextView centeredText2;
    private TextView centeredText3;
    private ImageView centeredIcon;
    private Button centeredButton;

    public CenteredIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    public CenteredIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    private void defineAttrs(AttributeSet attrs) {
        // Text comes from styleable index 0 and the drawable from index 1; either is null when
        // left out of the XML, and init applies them without checking.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        text = a.getText(0);
        drawable = a.getDrawable(1);
        a.recycle();

        init();
    }

    public void init() {
        //Inflate the view from the layout resource
        View view = inflate(getContext(), R.layout.centered_icon_text_button, this);
        centeredText = ButterKnife.findById(view, R.id.centered_text);
        centeredText2 = ButterKnife.findById(view, R.id.centered_text2);
        centeredText3 = ButterKnife.findById(view, R.id.centered_text3);
        centeredText.setText(text);

        centeredIcon = (ImageView) ButterKnife.findById(view, R.id.centered_icon);
        centeredButton = ButterKnife.findById(view, R.id.centered_button);
        centeredIcon.setImageDrawable(drawable);
        setClickable(true);
    }

    public void setText(String text) {
        centeredText.setText(text);
        centeredText2.setVisibility(GONE);
        centeredText3.setVisibility(GONE);
    }

    public void setText(@StringRes int text) {
        centeredText.setText(text);
        centeredText2.setVisibility(GONE);
        centeredText3.setVisibility(GONE);
    }

    public void setMultipleText(String text1, String text2, String text3) {
        centeredText.setText(text1);

        // The strike-through flag is added to the second label and stays on it; setText only hides
        // that label and never clears the flag.
        centeredText2.setText(text2, TextView.BufferType.SPANNABLE);
        centeredText2.setPaintFlags(centeredText2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        centeredText3.setText(text3);
        centeredText2.setVisibility(VISIBLE);
        centeredText3.setVisibility(VISIBLE);
    }

    public void setIcon(Drawable drawableToSet) {
        centeredIcon.setImageDrawable(drawableToSet);
    }

    /**
     * Overridden so the listener is attached to the inner Button, not to this layout, so it fires
     * only for taps on that Button.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        centeredButton.setOnClickListener(l);
    }
}
