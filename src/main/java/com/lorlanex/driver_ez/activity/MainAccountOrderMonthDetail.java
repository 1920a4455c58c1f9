/*
 * Shows one month's order details as a paged list whose rows come from a background request, with
 * a header the user can drag down to reload from the first page. onCreate reads the OrderMonthList
 * extra and builds the list, header, footer and arrow animations in initUI; initData then starts a
 * NetThread. The reply returns through response(), is posted to handler, and handler appends the
 * rows and advances page. Touches on the list are copied into onTouchEvent, which runs a small
 * state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) and sets the header's top
 * padding, while changeHeaderViewByState redraws the header for each state. The footer button
 * calls loadMore to fetch the next page.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.adapter.OrderMonthDetailAdapter;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.data.OrderMonthDetailList;
import com.lorlanex.driver_ez.data.OrderMonthList;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAccountOrderMonthDetail extends Activity implements Request.ReceiveDataListener {
    private static final String TAG = "MainAccountOrderMonthDetail";

    /**
     * Backing list shared with orderMonthDetailAdapter; handler appends to it, refresh clears it,
     * and order() indexes into it by row number.
     */
    private List<OrderMonthDetailList> orderMonthDetailLists = new ArrayList<OrderMonthDetailList>();

    /**
     * Sent as "pg" in every request and never changed, so each page holds 10 rows.
     */
    private Integer count = 10;
    /**
     * Next page to request, sent as "ps"; it starts at 1, refresh resets it to 1, and handler
     * raises it by one after each successful reply, so a reply that arrives while it is still 1
     * replaces the list instead of adding to it.
     */
    private Integer page = 1;

    private int visibleItemCount; // 当前窗口可见项总数
    private int visibleLastIndex = 0; // 最后的可视项索引
    /**
     * Set by onScroll; a value of 0 means the top row (the header) is showing, and only then is a
     * drag start recorded.
     */
    private int visibleFirsIndex = 0; // 第一个可视项索引

    private boolean isMoreDate = true;

    //view
    private ListView listView;
    public static boolean canRefleash = true;
    private Button loadMoreButton;
    private View footerView;
    private View headerView;
    private TextView tishiStatusView;
    private ImageView headArrowImageView;
    private ProgressBar headProgressBarView;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    // 用于保证startY的值在一个完整的touch事件中仅被记录一次
    private boolean isRecored;
    /**
     * Measured header height in pixels; the header is hidden by giving it a top padding of minus
     * this value.
     */
    private int headerHeight;
    /**
     * Y position where the drag began; the pull distance is the current Y minus this, divided by
     * RATIO.
     */
    private int startY;
    /**
     * Holds one of the state constants below; initUI sets it to DONE.
     */
    private int state;
    /**
     * Set when entering RELEASE_To_REFRESH so that a later return to PULL_To_REFRESH plays the
     * reverse arrow rotation; cleared on ACTION_UP and by changeHeaderViewByState.
     */
    private boolean isBack;

    private static final int PULL_To_REFRESH = 1;
    private static final int RELEASE_To_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;

    // 实际的padding的距离与界面上偏移距离的比例
    private static final int RATIO = 3;

    private OrderMonthDetailAdapter orderMonthDetailAdapter;

    private boolean addOrder = true;

    /**
     * Month received in the "orderMonth" extra; its getYe() value is sent as "ye" in each request,
     * and initData sends nothing when that value is null.
     */
    private OrderMonthList orderMonth;

    public void back(View v){
        finish();
    }

    /**
     * Sends one page request on a new NetThread, and the reply comes back through response().
     * Because page only advances in handler, calling this again before the reply arrives requests
     * the same page a second time.
     */
    public void initData() {
        if(orderMonth.getYe() != null){
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("ye", orderMonth.getYe());
            p.put("pg", count);
            p.put("ps", page);
            Request request = RequestFactory.createRequest(RequestFactory.REQ_MONTH_ORDER_DETAIL_LIST, this, this, p);
            NetThread thread = new NetThread(request, this);
            thread.start();
        }
    }

    /**
     * 初始化UI
     */
    public void initUI() {
        // Must run before initData, which reads orderMonth; if the extra is missing this stays
        // null.
        orderMonth = (OrderMonthList) getIntent().getSerializableExtra("orderMonth");
        listView = (ListView) findViewById(R.id.list);
        orderMonthDetailAdapter = new OrderMonthDetailAdapter(this, orderMonthDetailLists);
        footerView = getLayoutInflater().inflate(R.layout.main_tab_order_list_footerview, null);
        headerView = getLayoutInflater().inflate(R.layout.main_tab_order_list_headview, null);
        loadMoreButton = (Button) footerView.findViewById(R.id.loadMoreButton);
        // The header has not been laid out yet, so it is measured by hand to obtain headerHeight
        // before it is hidden.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        listView.addFooterView(footerView);
        // The header is added as not selectable, so it holds list position 0 and the scroll
        // indexes below count it as a row.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(orderMonthDetailAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                MainAccountOrderMonthDetail.this.visibleItemCount = visibleItemCount;
                // Example: with firstVisibleItem 0 and 6 rows visible, visibleLastIndex becomes 5.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                visibleFirsIndex = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every list touch also drives the pull state machine; returning false lets the
                // ListView go on handling scrolling and clicks.
                MainAccountOrderMonthDetail.this.onTouchEvent(event);
                return false;
            }
        });
        // 初始化控件headerview
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        headArrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        headProgressBarView = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tishiStatusView = (TextView) headerView.findViewById(R.id.head_tishi_TextView);

        // 初始化动画
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // The arrow turns to -180 degrees over 250 ms and stays there because fillAfter is set;
        // reverseAnimation turns it back in 200 ms.
        animation.setInterpolator(new LinearInterpolator());
        // 动画时间
        animation.setDuration(250);
        // 保持动画的状态
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        // 保持动画的状态
        reverseAnimation.setFillAfter(true);

        state = DONE;

    }

    /**
     * 加载更多
     *
     * @param v
     */
    public void loadMore(View v) {
        // The footer shows Loading... until handler restores the "more" text, on success or on
        // failure.
        if (isMoreDate) {
            if (loadMoreButton != null) {
                loadMoreButton.setText("Loading...");
            }
            addOrder = true;
            initData();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_account_month_detail);
        initUI();
        initData();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called both by the list's touch listener and for touches on the activity itself; it
        // always returns the superclass result.
        int action = event.getAction();
        listView.cancelLongPress();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // startY is recorded only when a touch starts while the header row is at the top,
                // and only once per gesture until ACTION_UP clears isRecored.
                if (visibleFirsIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                    Log.v(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:

                if ((state != REFRESHING) && (state != LOADING)) {
                    if (state == DONE) {
                        // 什么都不做
                    }
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                        Log.v(TAG, "由下拉刷新状态，到done状态");
                    }
                    // Releasing past the threshold reloads from page one: refresh clears the rows
                    // and sends the request, and the header then goes straight back to DONE
                    // without waiting for the reply.
                    if (state == RELEASE_To_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        refresh(listView);

                        state = DONE;
                        changeHeaderViewByState();
                        canRefleash = true;
                        Log.v(TAG, "由松开刷新状态，到done状态");
                    }
                }

                // Reset here so the next gesture records a fresh startY.
                isRecored = false;
                isBack = false;

                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // A drag that begins lower down records its start at the point where the list
                // first reaches position 0 during the move.
                if (visibleFirsIndex == 0 && !isRecored) {
                    Log.v(TAG, "在move时候记录下位置");
                    isRecored = true;
                    startY = tempY;
                }
                // The blocks below run in order within a single move event. A change from DONE to
                // PULL_To_REFRESH therefore updates the padding in the same event, but the
                // RELEASE_To_REFRESH threshold is first tested on the next move.
                if ((state != REFRESHING) && isRecored && state != LOADING) {
                    if (state == RELEASE_To_REFRESH) {

                        // Keeps the list pinned to its top while the header is being pulled.
                        listView.setSelection(0);

                        // 往上推了推
                        if (((tempY - startY) / RATIO < headerHeight)
                                && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();

                        }
                        // 一下子推到顶了
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由松开刷新状态转变到done状态");
                        }
                        // 往下拉了，或者还没有上推到屏幕顶部掩盖headerView的地步
                        else {
                            // 不用进行特别的操作，只用更新paddingTop的值就行了
                        }
                    }
                    // 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
                    if (state == PULL_To_REFRESH) {

                        listView.setSelection(0);

                        // 下拉到可以进入RELEASE_TO_REFRESH的状态
                        if ((tempY - startY) / RATIO >= headerHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                            Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        }
                        // 上推到顶了
                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    // done状态下调用
                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }

                    // 更新headView的size
                    if (state == PULL_To_REFRESH) {
                        // Example with headerHeight 60: a drag of 90 gives a padding of -60 + 30 =
                        // -30, so half of the header shows.
                        headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / RATIO, 0, 0);

                    }
                    // 更新headView的paddingTop
                    if (state == RELEASE_To_REFRESH) {
                        // Past the threshold the padding turns positive; for example, a drag of
                        // 240 gives 80 - 60 = 20 px of space above the header.
                        headerView.setPadding(0, (tempY - startY) / RATIO - headerHeight, 0, 0);
                    }
                }

                if (listView.getChildCount() == 0) {
                    return super.onTouchEvent(event);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    public void order(View v) {
        // Used as a click handler inside a row: the RelativeLayout two levels up holds a TextView
        // whose text is the row's index into orderMonthDetailLists, and text that is not a number
        // throws NumberFormatException.
        RelativeLayout rl = (RelativeLayout) v.getParent().getParent();
        TextView index = (TextView) rl.findViewById(R.id.index);
        OrderMonthDetailList orderDetail = orderMonthDetailLists.get(Integer.parseInt(index.getText().toString()));

        Order order = new Order();
        order.setOn(orderDetail.getOn());
        Intent intent = new Intent(this, MainOrder_detail.class);
        // The detail screen gets this activity's own extras, including orderMonth, plus an Order
        // that carries only the detail's on value; it is started with request code 100.
        Bundle bundle = getIntent().getExtras();
        bundle.putSerializable("order", order);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 100);
    }

    public void refresh(ListView listView) {
        // Resets to page 1 and empties the rows before sending, so the list stays blank until the
        // reply arrives.
        page = 1;
        orderMonthDetailLists.clear();
        orderMonthDetailAdapter.notifyDataSetChanged();
        initData();
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState() {
        // Only DONE and REFRESHING set the padding here; in the two pull states onTouchEvent sets
        // it from the drag distance.
        switch (state) {
            case RELEASE_To_REFRESH:
                headArrowImageView.setVisibility(View.VISIBLE);
                headProgressBarView.setVisibility(View.GONE);
                tishiStatusView.setVisibility(View.VISIBLE);

                headArrowImageView.clearAnimation();
                headArrowImageView.startAnimation(animation);

                tishiStatusView.setText("松开刷新");

                Log.v(TAG, "当前状态，松开刷新");
                break;
            case PULL_To_REFRESH:
                headProgressBarView.setVisibility(View.GONE);
                tishiStatusView.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    // Only a return from RELEASE_To_REFRESH rotates the arrow back; a first pull
                    // from DONE shows the arrow unrotated.
                    isBack = false;
                    headArrowImageView.clearAnimation();
                    headArrowImageView.startAnimation(reverseAnimation);

                    tishiStatusView.setText("下拉刷新");
                } else {
                    tishiStatusView.setText("下拉刷新");
                }

                Log.v(TAG, "当前状态，下拉刷新");
                break;

            case REFRESHING:

                // A padding of 0 shows the whole header while refreshing.
                headerView.setPadding(0, 0, 0, 0);

                headProgressBarView.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.GONE);
                tishiStatusView.setText("正在刷新...");

                Log.v(TAG, "当前状态,正在刷新...");
                break;
            case DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);

                headProgressBarView.setVisibility(View.GONE);
                headArrowImageView.clearAnimation();
                // Restores the arrow image that the REFRESHING state had hidden.
                headArrowImageView.setImageResource(R.drawable.pull_down_arrow);
                tishiStatusView.setText("下拉刷新");

                Log.v(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * “估计”headView的width以及height
     *
     * @param child
     */
    private void measureView(View child) {
        // A view inflated with a null parent can have no layout params, so fill-parent width and
        // wrap-content height are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width spec is derived with a zero (unspecified) parent spec. The height is exact
        // when the layout gives a fixed positive height, and unspecified otherwise, so the header
        // reports its natural content height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        // After this call getMeasuredHeight returns the value that initUI stores as headerHeight.
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void response(Request request, Object data) {
        Log.i("handler..", "服务器发来的消息--：" + data);
        // Called by NetThread. A non-null result is handed to handler so that the list changes on
        // the handler's thread, while a null result is only logged.
        if (data != null) {
            Message message = handler.obtainMessage(0);
            // what carries the request type so that handleMessage can pick the branch.
            message.what = request.getRequestType();
            message.obj = data;
            handler.sendMessage(message);
        } else {
            Log.i("handler..", "data == null");
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResultData data = (ResultData) msg.obj;
            // On failure only the footer text is restored; the rows and page stay as they were.
            if (data.ismSuccess()) {
                switch (msg.what) {
                    //相应后刷新界面
                    case RequestFactory.REQ_MONTH_ORDER_DETAIL_LIST:
                        loadMoreButton.setText(MainAccountOrderMonthDetail.this.getResources().getString(R.string.more));
                        List<OrderMonthDetailList> orderMonthDetailLists = (List<OrderMonthDetailList>) data.getResult();
                        // A reply for page 1 replaces the earlier rows, and later pages are
                        // appended.
                        if(page == 1){
                            MainAccountOrderMonthDetail.this.orderMonthDetailLists.clear();
                        }
                        MainAccountOrderMonthDetail.this.orderMonthDetailLists.addAll(orderMonthDetailLists);
                        MainAccountOrderMonthDetail.this.orderMonthDetailAdapter.notifyDataSetChanged();
                        page += 1;
                        break;
                }
            } else {
                loadMoreButton.setText(MainAccountOrderMonthDetail.this.getResources().getString(R.string.more));
            }
        }
    };
}
