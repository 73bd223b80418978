/*
 * Pager adapter for a banner of images. Each page inflates item_banner_image and loads the string
 * at its position into the ImageView.
 */
package com.melvitix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevik.applib.adapter.ViewPagerAdapter;
import com.melvitix.app.R;
import com.melvitix.app.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class VitalityBannerAdapter extends ViewPagerAdapter<String> {
    public VitalityBannerAdapter(Context context) {
        // This constructor starts with an empty list, so the pager shows no pages until items are
        // supplied through the base class.
        super(new ArrayList<String>(), context);
    }

    public VitalityBannerAdapter(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_banner_image, null);
        ImageView imgBanner = v.findViewById(R.id.imgBanner);
        // The string at this position is handed straight to ImageUtils.displayImage, which loads
        // it into imgBanner.
        ImageUtils.displayImage(getItem(position), imgBanner);
        return v;
    }
}
