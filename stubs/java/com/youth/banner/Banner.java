// Stand-in for Banner 1.x (not served by any registry): a view that shows its images one at a
// time through an ImageLoader, each for its own delay in seconds, looping while auto play is on.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<?> images;
    private List<Integer> delayTimes;
    private ImageLoader imageLoader;
    private boolean autoPlay;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % images.size();
            show();
        }
    };

    public Banner(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(next);
    }

    /** delayTimes: seconds each image stays, one per image. */
    public Banner setImages(List<?> images, List<Integer> delayTimes) {
        this.images = images;
        this.delayTimes = delayTimes;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner start() {
        handler.removeCallbacks(next);
        index = 0;
        if (!images.isEmpty()) {
            show();
        }
        return this;
    }

    private void show() {
        imageLoader.displayImage(getContext(), images.get(index), imageView);
        if (autoPlay && images.size() > 1) {
            // Delays here are seconds, one per image; the library has a single setDelayTime for
            // all images, in milliseconds.
            handler.postDelayed(next, delayTimes.get(index) * 1000L);
        }
    }

    /** A banner taken off the screen stops cycling. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(next);
    }
}
