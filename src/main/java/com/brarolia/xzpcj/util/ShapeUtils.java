/*
 * Builds GradientDrawable rectangles from colour resources and sets them as a view's background.
 * Both public methods share create for the fill and stroke, then differ only in the corner radii
 * they apply, each converting dp to pixels with DensityUtils.dp2px.
 */
package com.brarolia.xzpcj.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/** Rounded, stroked backgrounds from colour resources; widths and radii in dp, colour res 0 = none. */
public class ShapeUtils {

    public static void setShapeBackground(View view, float strokeWidth, int strokeColorRes, float radius, int solidColorRes) {
        GradientDrawable drawable = create(view, strokeWidth, strokeColorRes, solidColorRes);
        drawable.setCornerRadius(DensityUtils.dp2px(radius));
        view.setBackground(drawable);
    }

    /** Each corner its own radius: top-left, top-right, bottom-right, bottom-left. */
    public static void setCornersBackground(View view, float strokeWidth, int strokeColorRes,
                                            float tl, float tr, float br, float bl, int solidColorRes) {
        GradientDrawable drawable = create(view, strokeWidth, strokeColorRes, solidColorRes);
        // Each corner is converted to pixels once, because the radii array needs it twice.
        float topLeft = DensityUtils.dp2px(tl), topRight = DensityUtils.dp2px(tr), bottomRight = DensityUtils.dp2px(br), bottomLeft = DensityUtils.dp2px(bl);
        // The array holds an x and a y radius for each corner, clockwise from top-left, so tl=4
        // and br=8 give {4,4,…,8,8,…} in converted pixels.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        view.setBackground(drawable);
    }

    private static GradientDrawable create(View view, float strokeWidth, int strokeColorRes, int solidColorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Fill colour res 0 falls back to a transparent fill rather than a resource lookup.
        drawable.setColor(solidColorRes == 0 ? Color.TRANSPARENT : ContextCompat.getColor(view.getContext(), solidColorRes));
        // A stroke is drawn only when both width and colour are given; a positive width that
        // converts to 0 pixels is raised to 1.
        if (strokeWidth > 0 && strokeColorRes != 0) {
            drawable.setStroke(Math.max(1, DensityUtils.dp2px(strokeWidth)), ContextCompat.getColor(view.getContext(), strokeColorRes));
        }
        return drawable;
    }
}
