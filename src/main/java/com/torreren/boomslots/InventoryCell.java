/*
 * Builds one inventory cell: a RelativeLayout with the cell background, an image stretched over
 * the whole cell, and a small black count label pinned to its bottom-right corner. The three views
 * are kept in package-private fields so callers can set the picture and the count text.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InventoryCell {
    RelativeLayout mainLayout;
    ImageView image;
    TextView count;

    public InventoryCell(Activity act) {


        super();
        mainLayout = new RelativeLayout(act);


        image = new ImageView(act);
        count = new TextView(act);


        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mainLayout.setBackgroundResource(R.drawable.inventorycell_background);


        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to all four parent edges stretches the image to fill the cell even though its
        // size is WRAP_CONTENT.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        image.setLayoutParams(imageParams);

        mainLayout.addView(image);

        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countParams.rightMargin = BoomPlayNGoActivity.DPtoPixels(2);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        count.setLayoutParams(countParams);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        count.setGravity(Gravity.CENTER);
        count.setTextColor(Color.BLACK);

        // The count is added after the image, so it is drawn over the image's corner.
        mainLayout.addView(count);
    }
}
