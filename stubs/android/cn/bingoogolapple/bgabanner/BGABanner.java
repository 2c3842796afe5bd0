/*
 * Stand-in for the banner view of the outside library cn.bingoogolapple.bgabanner, which no
 * registry serves: written from the home screen's calls, with only the members it makes.
 * It shows one item at a time and moves through them by itself while auto-play is on.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class BGABanner extends FrameLayout {
    private static final long AUTO_PLAY_MILLIS = 3000;

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private Adapter adapter;
    private Delegate delegate;
    private boolean autoPlayAble = true;
    private int current = 0;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            getChildAt(current).setVisibility(GONE);
            current = (current + 1) % getChildCount();
            getChildAt(current).setVisibility(VISIBLE);
            postDelayed(this, AUTO_PLAY_MILLIS);
        }
    };

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    /**
     * One item a model: each inflated from itemLayoutId, tagged with its model and handed to the
     * Adapter. Tips are captions under the items, which this stand-in does not show.
     */
    public void setData(int itemLayoutId, List models, List<String> tips) {
        removeAllViews();
        for (int position = 0; position < models.size(); position++) {
            View itemView = LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false);
            itemView.setTag(models.get(position));
            addItem(itemView, models.get(position), position);
            if (adapter != null) {
                adapter.fillBannerItem(this, itemView, models.get(position), position);
            }
        }
        restartAutoPlay();
    }

    /**
     * One item a local drawable, shown with scaleType; their models are null. localImageSize
     * bounds the decoded size, which this stand-in leaves to the ImageView.
     */
    public void setData(Point localImageSize, ImageView.ScaleType scaleType, int... resIds) {
        removeAllViews();
        for (int position = 0; position < resIds.length; position++) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(scaleType);
            itemView.setImageResource(resIds[position]);
            addItem(itemView, null, position);
        }
        restartAutoPlay();
    }

    private void addItem(final View itemView, final Object model, final int position) {
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onBannerItemClick(BGABanner.this, itemView, model, position);
                }
            }
        });
        addView(itemView);
    }

    private void restartAutoPlay() {
        removeCallbacks(autoPlay);
        current = 0;
        for (int position = 0; position < getChildCount(); position++) {
            getChildAt(position).setVisibility(position == 0 ? VISIBLE : GONE);
        }
        if (autoPlayAble && getChildCount() > 1) {
            postDelayed(autoPlay, AUTO_PLAY_MILLIS);
        }
    }
}
