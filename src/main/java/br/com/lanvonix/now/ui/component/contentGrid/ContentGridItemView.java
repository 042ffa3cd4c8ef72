package br.com.lanvonix.now.ui.component.contentGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.lanvonix.now.data.api.model.Content;

import butterknife.ButterKnife;

/**
 * Base class for grid cells. Its height follows its width by the ratio (height / width) that the
 * cell sets in bindTo; adapters call resetView before every bind except the first.
 */
public abstract class ContentGridItemView extends FrameLayout {

    protected Context context;
    protected boolean recycled = false;
    private float ratio = 0;

    public ContentGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public abstract void bindTo(Content content);

    public abstract void resetView();
}
