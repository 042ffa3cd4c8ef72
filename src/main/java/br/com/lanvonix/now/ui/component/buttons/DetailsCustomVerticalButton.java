/*
 * A vertical LinearLayout button that inflates its layout and shows the text and drawable read
 * from the IconTextButton styleable attributes at indexes 0 and 1. The constructors read the
 * attributes and call init, which binds the views, so setText and setIcon are ready once
 * construction returns.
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

public class DetailsCustomVerticalButton extends LinearLayout {

    private Drawable drawable;
    private CharSequence text;

    private TextView centeredText;
    private ImageView centeredIcon;

    public DetailsCustomVerticalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    public DetailsCustomVerticalButton(Context context, AttributeSet attrs) {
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
        View view = inflate(getContext(), R.layout.details_custom_vertical_button, this);
        centeredText = ButterKnife.findById(view, R.id.details_custom_vertical_button_text);
        // Text and drawable are applied without null checks, so an attribute left out of the XML
        // clears whatever the inflated layout defined, and the image ends up empty.
        centeredText.setText(text);

        centeredIcon = ButterKnife.findById(view, R.id.details_custom_vertical_button_img);

        centeredIcon.setImageDrawable(drawable);
        setClickable(true);
    }

    public void setText(String text) {
        centeredText.setText(text);
    }

    public void setIcon(Drawable drawableToSet) {
        centeredIcon.setImageDrawable(drawableToSet);
    }
}
