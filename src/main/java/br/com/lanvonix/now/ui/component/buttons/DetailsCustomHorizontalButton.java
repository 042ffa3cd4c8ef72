/*
 * A horizontal LinearLayout button that inflates its own layout and shows a label and icon read
 * from the IconTextButton styleable attributes (text at index 0, drawable at index 1). Both
 * constructors read the attributes and call init, which inflates and binds the views; setText and
 * setIcon then replace the label and the image.
 */
package br.com.lanvonix.now.ui.component.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.ButterKnife;

public class DetailsCustomHorizontalButton extends LinearLayout {

    private Drawable drawable;
    private CharSequence text;

    private TextView detailsCustomText;
    private ImageView detailsCustomIcon;

    public DetailsCustomHorizontalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    public DetailsCustomHorizontalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    private void defineAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextButton);
        text = a.getText(0);
        drawable = a.getDrawable(1);
        a.recycle();

        init();
    }

    public void init() {
        //Inflate the view from the layout resource
        View view = inflate(getContext(), R.layout.details_custom_horizontal_button, this);
        detailsCustomText = ButterKnife.findById(view, R.id.details_custom_horizontal_button_text);
        // Text and drawable are applied only when set in XML, so otherwise whatever the inflated
        // layout defines stays visible.
        if (text != null) {
            detailsCustomText.setText(text);
        }

        detailsCustomIcon = ButterKnife.findById(view, R.id.details_custom_horizontal_button_img);
        if (drawable != null) {
            detailsCustomIcon.setImageDrawable(drawable);
        }
        // Makes the layout itself take touches; no click listener is attached here, callers set
        // one on this view.
        setClickable(true);
    }

    public void setText(String text) {
        detailsCustomText.setText(text);
    }

    public void setIcon(Drawable drawableToSet) {
        detailsCustomIcon.setImageDrawable(drawableToSet);
    }
}
