package com.thl.ad.wdbo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

/**
 * The Banner's image loader: loads the file at the given path into the ImageView.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path becomes a File, so it must be a local file path; a URL string names no file.
        Glide.with(context).load(new File(path.toString())).into(imageView);
    }
}
