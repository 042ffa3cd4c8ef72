/*
 * A LinearLayout tag that inflates a text-and-image layout and fills it from the IconTextButton
 * styleable attributes, which the constructors read before init binds the views. Unlike the button
 * variants it never calls setClickable, and setText and setIcon replace the shown values
 * afterwards.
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

public class DetailsCustomTag extends LinearLayout {

    private Drawable drawable;
    private CharSequence text;

    private TextView textView;
    private ImageView imageView;

    public DetailsCustomTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    public DetailsCustomTag(Context context, AttributeSet attrs) {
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
        View view = inflate(getContext(), R.layout.details_custom_tag, this);
        textView = ButterKnife.findById(view, R.id.details_custom_tag_text);
        // Text is set even when null, which empties any text from the inflated layout, while the
        // drawable is applied only when present.
        textView.setText(text);

        imageView = ButterKnife.findById(view, R.id.details_custom_tag_drawable);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(Drawable drawableToSet) {
        imageView.setImageDrawable(drawableToSet);
    }
}
