package com.nordano.tossit.graphics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nordano.tossit.common.utils.StatUtils;
import com.nordano.tossit.wqq.R;

/**
 * Supplies one thumbnail per level to an Android Gallery.
 */
public class LevelsGalleryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Passing 0 to setBackgroundResource removes any background, so items show only their image.
     */
    private int itemBackground = 0;

    public LevelsGalleryAdapter(Context c) {
        context = c;
    }

    /**
     * Position n maps to level n+1. getCount returns this array's length, so the gallery shows
     * exactly nine items.
     */
    private Integer[] imgId = {
            R.drawable.menu_lvl1_pressed_hdpi,
            R.drawable.menu_lvl2_pressed_hdpi,
            R.drawable.menu_lvl3_pressed_hdpi,
            R.drawable.menu_lvl4_pressed_hdpi,
            R.drawable.menu_lvl5_pressed_hdpi,
            R.drawable.menu_lvl6_pressed_wqq_hdpi,
            R.drawable.menu_lvl7_pressed_hdpi,
            R.drawable.menu_lvl8_pressed_wqq_hdpi,
            R.drawable.menu_lvl9_pressed_hdpi
    };

    public int getCount() {
        return imgId.length;
    }

    /**
     * Both the item and its id are the position itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new ImageView on each call. A position outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException. The 80 by 60 dip size goes through StatUtils into pixels,
     * and FIT_XY stretches the image to exactly that box.
     */
    public View getView(int position, View view, ViewGroup viewParent) {
        ImageView imgView = new ImageView(context);
        imgView.setImageResource(imgId[position]);
        int widthPix = StatUtils.dipToPixel_X(80.0F);
        int heightPix = StatUtils.dipToPixel_Y(60.0F);
        imgView.setLayoutParams(new Gallery.LayoutParams(widthPix, heightPix));
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setBackgroundResource(itemBackground);

        return imgView;
    }
}
