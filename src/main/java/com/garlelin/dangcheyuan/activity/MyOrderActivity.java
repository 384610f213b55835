/*
 * Shows the current user's orders in two pull-to-refresh lists, one for orders bought (requested
 * with choose=buyer) and one for orders sold (choose=seller), and two tab views switch between
 * them. Each list has its own page counters, entity list, adapter and AsyncTask. A task posts the
 * page request and parses rows on a worker thread, then merges them into its entity list on the UI
 * thread and sends the handler message 0 or 1, which attaches or refreshes the matching adapter.
 * Both lists share one full-screen loading indicator and one no-data view, and tapping a row opens
 * the detail screen for that order.
 */
package com.garlelin.dangcheyuan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.OrderEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity {
    private TextView common_progress_tv, dock_center_tv, daifukuan_tv, daifuwu_tv;
    private ImageView common_progress_iv, dock_left_iv;
    private AnimationDrawable animationDrawable;
    private LinearLayout common_progressbar, no_data, page0Layout, page1Layout;
    private PullToRefreshListView pull_list_view0, pull_list_view1;
    private OrderAdapter0 adapter0;
    private OrderAdapter1 adapter1;
    /**
     * Page indexes are 1-based and the totals count pages, not rows. The totals start at 1 until a
     * response recomputes them. currIndex is the visible tab and starts at 0 to match the bought
     * page that initView makes visible.
     */
    private int page0index = 1, page0size = 10, page0total = 1, page1index = 1, page1size = 10, page1total = 1, currIndex = 0;
    /**
     * Display settings shared by both adapters, built once in initView.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rows shown by each list. They change only in onPostExecute on the UI thread, and each change
     * is followed by a handler message so the adapter is told about it.
     */
    private ArrayList<OrderEntity> entities0 = new ArrayList<>(), entities1 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initTitleBar();
        // initView must run before the first task, because the task's onPreExecute uses the
        // progress views that initView looks up.
        initView();
        // Only the bought list is fetched at start. The sold list is fetched the first time its
        // tab is chosen.
        new get0List().execute();// 我的订单
    }

    /**
     * Shows the back arrow in the title bar and sets the title text.
     */
    private void initTitleBar() {
        dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
        dock_left_iv.setImageResource(R.drawable.back);
        dock_left_iv.setVisibility(View.VISIBLE);
        dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
        dock_center_tv.setText("我的订单");
    }

    /**
     * Closes the screen with the same reverse slide that onBackPressed uses, so both ways out look
     * alike.
     */
    public void clickLeft(View v) {
        finish();
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the finish triggered by super, so this transition replaces the
        // default exit animation.
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
    }

    private void initView() {
        // RGB_565 uses half the memory per pixel of ARGB_8888, and IN_SAMPLE_INT decodes images
        // subsampled by an integer factor, which keeps list thumbnails small. The same placeholder
        // is used while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_img_small)
                .showImageForEmptyUri(R.drawable.default_img_small)
                .showImageOnFail(R.drawable.default_img_small)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        common_progressbar = (LinearLayout) this.findViewById(R.id.common_progressbar);
        common_progress_iv = (ImageView) this.findViewById(R.id.common_progress_iv);
        common_progress_tv = (TextView) this.findViewById(R.id.common_progress_tv);
        common_progress_iv
                .setBackgroundResource(R.anim.loading_image);
        // The cast works only because the background set just above is an animation-list resource.
        // The tasks start and stop this drawable and use isRunning to know whether the loader is
        // showing.
        animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
        no_data = (LinearLayout) this.findViewById(R.id.ll_no_data);
        pull_list_view0 = (PullToRefreshListView) this.findViewById(R.id.pull_list_view_0);
        pull_list_view1 = (PullToRefreshListView) this.findViewById(R.id.pull_list_view_1);
        pull_list_view0.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down always restarts at page 1, whose rows then replace the list.
                if (pull_list_view0.hasPullFromTop()) {// 下拉刷新
                    page0index = 1;
                    new get0List().execute();
                } else {// 上拉加载
                    // Load-more asks for the next page only while it exists. With page0total 3 and
                    // page0index 3, the check 4 <= 3 fails, so a toast shows and no request is
                    // made. The index is raised before the task runs so that doInBackground sends
                    // the new page.
                    if (page0index + 1 <= page0total) {
                        page0index++;
                        new get0List().execute();
                    } else {
                        MyToast.show(MyOrderActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
                        // onRefreshComplete must be called here because no task will run to reset
                        // the footer.
                        pull_list_view0.onRefreshComplete();
                    }
                }
            }
        });
        // Same paging rules as the bought list, applied to the sold list's counters and task.
        pull_list_view1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pull_list_view1.hasPullFromTop()) {// 下拉刷新
                    page1index = 1;
                    new get1List().execute();
                } else {// 上拉加载
                    if (page1index + 1 <= page1total) {
                        page1index++;
                        new get1List().execute();
                    } else {
                        MyToast.show(MyOrderActivity.this, "已经是最后一页", Toast.LENGTH_SHORT);
                        pull_list_view1.onRefreshComplete();
                    }
                }
            }
        });
        page0Layout = (LinearLayout) findViewById(R.id.p1);
        page1Layout = (LinearLayout) findViewById(R.id.p2);
        daifuwu_tv = (TextView) findViewById(R.id.tv_daifuwu);
        daifukuan_tv = (TextView) findViewById(R.id.tv_daifukuan);
        // Both tabs use one listener class, which reads the tapped view's tag to tell them apart.
        daifuwu_tv.setOnClickListener(new onClickTab());
        daifukuan_tv.setOnClickListener(new onClickTab());
        page0Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Carries the order a row shows and a list marker, 1 for the bought list and 2 for the sold
     * list, to the detail screen as the extras id and index.
     */
    private class ItemClickListener implements android.view.View.OnClickListener {
        private OrderEntity entity;
        private int index;

        public ItemClickListener(OrderEntity entity, int index) {
            this.entity = entity;
            this.index = index;
        }

        public void onClick(View v) {
            Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
            intent.putExtra("id", entity.getID());
            intent.putExtra("index", index);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
        }
    }

    /**
     * Created on the main thread as an activity field, so its messages are handled there. msg.what
     * 0 belongs to the bought list and 1 to the sold list. The first message for a list attaches a
     * new adapter, and later ones only notify it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null adapter also tells onClickTab that this list has never been loaded.
                    if (adapter0 == null) {
                        adapter0 = new OrderAdapter0();
                        pull_list_view0.getRefreshableView()
                                .setAdapter(adapter0);
                    } else {
                        adapter0.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    if (adapter1 == null) {
                        adapter1 = new OrderAdapter1();
                        pull_list_view1.getRefreshableView()
                                .setAdapter(adapter1);
                    } else {
                        adapter1.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    private class OrderAdapter0 extends BaseAdapter {
        @Override
        public int getCount() {
            return entities0.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, not only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = View.inflate(MyOrderActivity.this, R.layout.fragment_main_item, null);
            }
            ImageView iv_yuding = (ImageView) convertView.findViewById(R.id.iv_yuding);
            ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            // The status must be a numeric string or parseInt throws. Values 0 to 7 each choose a
            // corner badge. Any other value sets none, so the image view keeps what the inflated
            // or recycled row already held.
            int type = Integer.parseInt(entities0.get(position).getStatus());
            switch (type) {
                case 0:
                    iv_yuding.setImageResource(R.drawable.jiaobiaowancheng);
                    break;
                case 1:
                    iv_yuding.setImageResource(R.drawable.yiyuding);
                    break;
                case 2:
                    iv_yuding.setImageResource(R.drawable.jiaobiaochengyijin);
                    break;
                case 3:
                    iv_yuding.setImageResource(R.drawable.daifuweikuan);
                    break;
                case 4:
                    iv_yuding.setImageResource(R.drawable.daifuquankuan);
                    break;
                case 5:
                    iv_yuding.setImageResource(R.drawable.jiaobiaoquankuan);
                    break;
                case 6:
                    iv_yuding.setImageResource(R.drawable.yishouche);
                    break;
                case 7:
                    iv_yuding.setImageResource(R.drawable.jiaobiaoguanbi);
                    break;
            }
            // The entity's image path is appended to Common.HOST to form the full URL.
            imageLoader.displayImage(Common.HOST + entities0.get(position).getImgUrl(), iv_pic, options);
            tv_title.setText(entities0.get(position).getTitle());
            // The licence time is reformatted from the full timestamp pattern to the date-only
            // pattern by Utils.getTimeMonthAndDay.
            tv_content.setText("行驶里程：" + entities0.get(position).getMileage() + "公里\n上牌时间：" + Utils.getTimeMonthAndDay(entities0.get(position).getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            // The total price is divided by 10000 and shown in bold before the 万 unit. For
            // example, "125000" becomes 12.5 and "100000" becomes 10.0, because a double is
            // concatenated. A non-numeric price makes parseDouble throw.
            String money = "出售价格<b>" + (Double.parseDouble(entities0.get(position).getTotalPrice()) / 10000) + "</b>万";
            tv_money.setText(Html.fromHtml(money));
            LinearLayout bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
            // The item layout's bottom area is hidden for order rows.
            bottom.setVisibility(View.GONE);
            // A new listener on each bind keeps a recycled row pointing at the entity it currently
            // shows.
            convertView.setOnClickListener(new ItemClickListener(entities0.get(position), 1));
            return convertView;
        }

    }

    @SuppressLint("InflateParams")
    private class OrderAdapter1 extends BaseAdapter {
        @Override
        public int getCount() {
            return entities1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyOrderActivity.this, R.layout.fragment_main_item, null);
            }
            ImageView iv_yuding = (ImageView) convertView.findViewById(R.id.iv_yuding);
            ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            int type = Integer.parseInt(entities1.get(position).getStatus());
            switch (type) {
                case 0:
                    iv_yuding.setImageResource(R.drawable.jiaobiaowancheng);
                    break;
                case 1:
                    iv_yuding.setImageResource(R.drawable.yiyuding);
                    break;
                case 2:
                    iv_yuding.setImageResource(R.drawable.jiaobiaochengyijin);
                    break;
                case 3:
                    iv_yuding.setImageResource(R.drawable.daifuweikuan);
                    break;
                case 4:
                    iv_yuding.setImageResource(R.drawable.daifuquankuan);
                    break;
                case 5:
                    iv_yuding.setImageResource(R.drawable.jiaobiaoquankuan);
                    break;
                case 6:
                    iv_yuding.setImageResource(R.drawable.yishouche);
                    break;
                case 7:
                    iv_yuding.setImageResource(R.drawable.jiaobiaoguanbi);
                    break;
            }
            imageLoader.displayImage(Common.HOST + entities1.get(position).getImgUrl(), iv_pic, options);
            tv_title.setText(entities1.get(position).getTitle());
            tv_content.setText("行驶里程：" + entities1.get(position).getMileage() + "公里\n上牌时间：" + Utils.getTimeMonthAndDay(entities1.get(position).getGetLicenseTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            String money = "出售价格<b>" + (Double.parseDouble(entities1.get(position).getTotalPrice()) / 10000) + "</b>万";
            tv_money.setText(Html.fromHtml(money));
            LinearLayout bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
            bottom.setVisibility(View.GONE);
            convertView.setOnClickListener(new ItemClickListener(entities1.get(position), 2));
            return convertView;
        }

    }

    // 我买到的
    private class get0List extends AsyncTask<String, String, String> {
        /**
         * Rows parsed on the worker thread are kept here and copied into entities0 on the UI
         * thread only after success.
         */
        private ArrayList<OrderEntity> loaded = new ArrayList<>();
        /**
         * Set in onPreExecute when no network is open, so doInBackground returns without a
         * request.
         */
        private boolean flag;
        private String msg = "加载失败";
        /**
         * Result code for no network. The other codes are "y" for success and "n" for failure.
         */
        private String NET_WORK = "network";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isOpenNetwork(MyOrderActivity.this)) {
                flag = true;
            }
            // Page 1 means a fresh load. The full-screen loader is shown only in that case, and
            // onPostExecute clears the list. Later pages append to the existing entries.
            if (page0index == 1) {
                common_progressbar.setVisibility(View.VISIBLE);
                common_progress_tv.setText("正在加载...");
                animationDrawable.start();// 动画开始
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The result stays "n" if the server returns a ret other than "0" or if parsing
            // throws. That outcome shows its message, and the no-data view if the list is empty.
            String result = "n";
            if (flag) {
                result = NET_WORK;
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "list");
                map.put("page", page0index + "");
                map.put("pageSize", page0size + "");
                // The user id is read before the try block, so an exception here, such as one from
                // a null current user, is not caught by it.
                map.put("UserID", Common.currUser.getID() + "");
                // choose is buyer for this list. The page values and the other fields go in the
                // same form to the order endpoint.
                map.put("choose", "buyer");
                map.put("statusid", "-1");
                try {
                    String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
                    LogUtil.i(json);
                    JSONObject ob = new JSONObject(json);
                    String status = ob.getString("ret");
                    if ("0".equals(status)) {
                        // pageTotal is treated as a row count and turned into a page count by
                        // ceiling division. 25 rows with page size 10 gives 24/10+1 = 3, and 10
                        // rows gives 1. 0 rows gives -1/10+1 = 1, because integer division
                        // truncates toward zero.
                        page0total = (ob.getInt("pageTotal") - 1) / page0size + 1;
                        JSONArray array = ob.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            // If an entry fails to parse, the exception leaves result as "n". The
                            // rows already loaded are dropped, because onPostExecute adds loaded
                            // only on "y".
                            loaded.add(OrderEntity.getInstance(array.getJSONObject(i)));
                        }
                        result = "y";
                    } else {
                        // A missing Msg key throws here too, and then the default failure text is
                        // kept.
                        msg = ob.getString("Msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The rows go into the list here, on the UI thread. A failed load-more puts the page
            // index back, so the next pull asks for that page again.
            if (page0index == 1) {
                // The clear happens before the result check, so a failed page-1 load also leaves
                // the list empty and the no-data view visible.
                entities0.clear();
            }
            if ("y".equals(result)) {
                entities0.addAll(loaded);
            } else if (page0index > 1) {
                // For example, a load-more for page 3 that fails sets page0index back to 2.
                page0index--;
            }
            // The adapter is attached or notified only after entities0 has changed, so the list is
            // told about every row it shows.
            handler.sendEmptyMessage(0);
            // The loader runs only for page-1 loads, so isRunning tells whether there is an
            // overlay to hide.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();// 动画停止
                common_progressbar.setVisibility(View.GONE);
            }
            // Only pull-triggered loads leave the list refreshing. The first load from onCreate or
            // from a tab switch does not.
            if (pull_list_view0.isRefreshing()) { // 恢复加载完成
                pull_list_view0.onRefreshComplete();
            }
            // The network case shows only the toast and leaves the no-data view as it was.
            if (NET_WORK.equals(result)) {
                MyToast.show(MyOrderActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            } else if ("y".equals(result)) {
                if (entities0.size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.GONE);
                }
            } else if ("n".equals(result)) {
                MyToast.show(MyOrderActivity.this, msg, Toast.LENGTH_SHORT);
                no_data.setVisibility(entities0.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    // 我出售的
    private class get1List extends AsyncTask<String, String, String> {
        /**
         * Same fields as in get0List, used for the sold list.
         */
        private ArrayList<OrderEntity> loaded = new ArrayList<>();
        private boolean flag;
        private String msg = "加载失败";
        private String NET_WORK = "network";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isOpenNetwork(MyOrderActivity.this)) {
                flag = true;
            }
            // A fresh load shows the shared loader and has its list cleared on completion. Later
            // pages append to the list.
            if (page1index == 1) {
                common_progressbar.setVisibility(View.VISIBLE);
                common_progress_tv.setText("正在加载...");
                animationDrawable.start();// 动画开始
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The outcomes match get0List: network when offline, "y" on ret 0, "n" otherwise.
            String result = "n";
            if (flag) {
                result = NET_WORK;
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "list");
                map.put("page", page1index + "");
                map.put("pageSize", page1size + "");
                map.put("UserID", Common.currUser.getID() + "");
                // choose is seller here, and it is the only request value besides the page
                // counters that differs from get0List.
                map.put("choose", "seller");
                map.put("statusid", "-1");
                try {
                    String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
                    LogUtil.i(json);
                    JSONObject ob = new JSONObject(json);
                    String status = ob.getString("ret");
                    if ("0".equals(status)) {
                        // Same ceiling division as the bought list. A pageTotal of 21 with size 10
                        // gives 3 pages.
                        page1total = (ob.getInt("pageTotal") - 1) / page1size + 1;
                        JSONArray array = ob.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            loaded.add(OrderEntity.getInstance(array.getJSONObject(i)));
                        }
                        result = "y";
                    } else {
                        msg = ob.getString("Msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same merge rules as get0List: clear on page 1, append on success, and step the index
            // back on a failed load-more.
            if (page1index == 1) {
                entities1.clear();
            }
            if ("y".equals(result)) {
                entities1.addAll(loaded);
            } else if (page1index > 1) {
                page1index--;
            }
            // Message 1 attaches or notifies the sold list's adapter.
            handler.sendEmptyMessage(1);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();// 动画停止
                common_progressbar.setVisibility(View.GONE);
            }
            if (pull_list_view1.isRefreshing()) { // 恢复加载完成
                pull_list_view1.onRefreshComplete();
            }
            if (NET_WORK.equals(result)) {
                MyToast.show(MyOrderActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            } else if ("y".equals(result)) {
                if (entities1.size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.GONE);
                }
            } else if ("n".equals(result)) {
                MyToast.show(MyOrderActivity.this, msg, Toast.LENGTH_SHORT);
                // no_data is shared with the bought tab, so its state comes from whichever task
                // finished last.
                no_data.setVisibility(entities1.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Switches pages only when the tapped tab differs from currIndex. Tapping the visible tab does
     * nothing.
     */
    private class onClickTab implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tab view's tag must parse as an integer. 0 selects the bought page and 1 the
            // sold page.
            int index = Integer.parseInt(v.getTag().toString());
            if (index != currIndex) {
                if (index == 0) {
                    // The chosen tab takes the theme colour and the other tab turns black.
                    daifuwu_tv.setTextColor(getResources().getColor(R.color.theme_color));
                    daifukuan_tv.setTextColor(getResources().getColor(R.color.common_black));
                    page0Layout.setVisibility(View.VISIBLE);
                    page1Layout.setVisibility(View.GONE);
                    // Each list is fetched here until its adapter is attached. After
                    // that, switching tabs only updates the no-data view from the cached entries.
                    if (adapter0 == null) {
                        new get0List().execute();
                    } else if (entities0.size() == 0) { // 数量为0
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        no_data.setVisibility(View.GONE);
                    }
                } else if (index == 1) {
                    daifuwu_tv.setTextColor(getResources().getColor(R.color.common_black));
                    daifukuan_tv.setTextColor(getResources().getColor(R.color.theme_color));
                    page0Layout.setVisibility(View.GONE);
                    page1Layout.setVisibility(View.VISIBLE);
                    // The first visit to the sold tab starts its fetch at page1index 1.
                    if (adapter1 == null) {
                        new get1List().execute();
                    } else if (entities1.size() == 0) { // 数量为0
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        no_data.setVisibility(View.GONE);
                    }
                }
                // currIndex is updated after the switch, so repeated taps on the same tab are
                // ignored.
                currIndex = index;
            }
        }
    }
}
