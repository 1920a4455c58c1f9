/*
 * ListView with a pull-down header for refreshing and a clickable footer for loading more. While
 * the list is at the top, onTouchEvent grows the header with the finger at half speed. On release
 * it either snaps the header to full height and calls onRefresh, or collapses it. The footer click
 * calls onLoadMore when enabled. The refreshing and loading flags block repeat calls until the
 * owner calls stopRefresh or stopLoadMore.
 */
package com.lorlanex.driver_ez.componet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;

/**
 * 下拉刷新、点击底部加载更多的ListView。头部是第0行，列表数据从第1行开始。
 */
public class PullListView extends ListView {
    // 手指移动距离与头部展开高度的比例
    private static final int RATIO = 2;

    /**
     * Called from touch and click handling, and each call stays active until the matching stop
     * method is called.
     */
    public interface IListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IListViewListener listener;
    private View headerContent;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Full header height, read from the layout before the header is collapsed; it is also the pull
     * threshold.
     */
    private int headerHeight;
    /**
     * -1 means no gesture is being tracked.
     */
    private float lastY = -1;
    private boolean refreshing = false;
    private boolean loading = false;
    /**
     * Whether the footer is shown and may start a load.
     */
    private boolean pullLoad = false;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the list as parent but without attaching keeps the XML layout params,
        // which the height read below relies on.
        View header = inflater.inflate(R.layout.listview_header, this, false);
        headerContent = header.findViewById(R.id.listview_header_content);
        headerArrow = (ImageView) header.findViewById(R.id.listview_header_arrow);
        headerProgress = (ProgressBar) header.findViewById(R.id.listview_header_progressbar);
        headerHint = (TextView) header.findViewById(R.id.listview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.listview_header_time);
        // 布局中给出的高度即完全展开的高度，初始收起
        headerHeight = headerContent.getLayoutParams().height;
        setVisibleHeight(0);
        // The header is not selectable. As the first header it sits at position 0, which is why
        // the touch code tests getFirstVisiblePosition() == 0.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.listview_footer, this, false);
        footerContent = footer.findViewById(R.id.listview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.listview_footer_hint_textview);
        footerProgress = (ProgressBar) footer.findViewById(R.id.listview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // The footer stays hidden until the owner enables it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the footer text and spinner but leaves the loading flag unchanged.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        footerHint.setText("查看更多");
        footerProgress.setVisibility(View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * Ignored unless a refresh is running. Once it runs, another pull can trigger onRefresh.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText("查看更多");
            footerProgress.setVisibility(View.GONE);
        }
    }

    private void startLoadMore() {
        // Guard so that repeated taps during a load send a single onLoadMore.
        if (pullLoad && !loading) {
            loading = true;
            footerHint.setText("正在加载...");
            footerProgress.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private int getVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights, from pushing up past collapsed, are clamped to 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    private void resetHeader() {
        setVisibleHeight(0);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setRotation(0);
        headerProgress.setVisibility(View.GONE);
        headerHint.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a move with no recorded down, which then counts as zero movement.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // dy is the movement since the previous event, positive when the finger moves
                // down.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header responds only at the top of the list, and only when it is already
                // open or the finger moves down. Upward moves therefore shrink an open header but
                // leave a closed one alone.
                if (!refreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || dy > 0)) {
                    // Half of the move is applied, so a 30 pixel drag adds 15 pixels of header.
                    setVisibleHeight(getVisibleHeight() + (int) (dy / RATIO));
                    // Ready once taller than full height, so a 60 pixel header needs more than 120
                    // pixels of drag.
                    boolean ready = getVisibleHeight() > headerHeight;
                    headerArrow.setRotation(ready ? 180 : 0);
                    headerHint.setText(ready ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to the top while the header grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets tracking for the next gesture.
                lastY = -1;
                if (!refreshing && getFirstVisiblePosition() == 0) {
                    // Past the threshold, the header locks at full height with the spinner until
                    // stopRefresh; otherwise it collapses.
                    if (getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        setVisibleHeight(headerHeight);
                        headerArrow.setVisibility(View.GONE);
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText("正在加载...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        // The base class still sees every event, so scrolling and clicks keep working during
        // pulls.
        return super.onTouchEvent(ev);
    }
}
