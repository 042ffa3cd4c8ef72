package br.com.lanvonix.now.ui.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.helpers.ConverterHelper;

import butterknife.ButterKnife;

public class DetailsHelper {

    /**
     * Methode to get the View for TextViews that displays the Information of a content.
     *
     * @param text the text to display
     * @param context the context
     * @param flowLayoutType the FlowLayoutType
     * @return the View
     */
    public static View getTextInfoView(String text, Context context, FlowLayoutType flowLayoutType) {
        // Inflating with a null parent drops the XML root's layout params; only BANNER sets
        // explicit ones here.
        TextView tvInfoTexView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.details_info_text, null, false);
        tvInfoTexView.setText(text);
        if (flowLayoutType == FlowLayoutType.BANNER) {
            // getDimension already returns pixels, so the unit must be PX to avoid scaling the
            // size a second time.
            tvInfoTexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.banner_carousel_details_text));
            // Height uses the same dimension as the age-rating badge side in the banner.
            tvInfoTexView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getDimensionPixelSize(R.dimen.banner_carousel_age_rating_side)));
        }
        return tvInfoTexView;
    }

    /**
     * Methode to get the View for the Age Rating Label
     *
     * @param ageRating the age rating
     * @param context the context of the view
     * @param layoutType the FlowLayoutType
     * @return the Age Rating View
     */
    public static View getAgeRatingView(String ageRating, Context context, FlowLayoutType layoutType) {
        ImageView ivBackground;
        TextView tvContent;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout ageRatingHolder;

        // Any other type, including null, falls through to the details layout.
        if (layoutType == FlowLayoutType.BANNER) {
            // The layout root must be a RelativeLayout or this cast throws.
            ageRatingHolder = (RelativeLayout) inflater
                    .inflate(R.layout.banner_info_age_rating, null, false);

            ivBackground = ButterKnife.findById(ageRatingHolder, R.id.banner_carousel_item_age_rating_background);
            tvContent = ButterKnife.findById(ageRatingHolder, R.id.banner_carousel_item_age_rating_text);
        } else {
            ageRatingHolder = (RelativeLayout) inflater
                    .inflate(R.layout.details_info_age_rating, null, false);

            ivBackground = ButterKnife.findById(ageRatingHolder, R.id.fragment_tv_show_details_header_age_rating_background);
            tvContent = ButterKnife.findById(ageRatingHolder, R.id.fragment_tv_show_details_header_age_rating_text);
        }

        // SRC_IN tints only the opaque pixels of the background with the rating colour.
        ivBackground.setColorFilter(ConverterHelper.getAgeRatingColor(ageRating, context), PorterDuff.Mode.SRC_IN);
        tvContent.setText(ConverterHelper.getAgeRatingText(ageRating, context));

        return ageRatingHolder;
    }

    /**
     * method to validate if a string is not empty, null or all blank space
     *
     * @param claimToValidate the String to validate
     * @return Boolean true if is valid otherwise false
     */
    public static Boolean isTextInfoValid(@Nullable String claimToValidate) {
        boolean isValid = false;

        // isEmpty checks for null first, so trim never runs on null. Example: null, "" and "   "
        // give false, " a " gives true.
        if (!TextUtils.isEmpty(claimToValidate) && !TextUtils.isEmpty(claimToValidate.trim())) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * method to check if a TextView has if any ellipsized character will return true otherwise false
     *
     * @param textView the TextView to validate if is Ellipsized
     * @return Boolean true if is ellipsized otherwise false
     */
    public static boolean isEllipsized(TextView textView) {
        // Layout is null before the first layout pass, and the result is then false.
        Layout layout = textView.getLayout();
        boolean hasEllipsized = false;

        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked; with 3 lines that is index 2.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    hasEllipsized = true;
                }
            }
        }

        return hasEllipsized;
    }
}
