/*
 * Shows a paged list of purchase requests that can be filtered by brand and model, ordered by one
 * of four sort choices and searched by keyword, and each such change reloads page 1. Every reload
 * runs the getList task, which reads the shared fields pageIndex, brandID, modelID, sortID and
 * search, then merges its rows into entities on the UI thread. The handler does the view refreshes
 * by message code: 0 for the list, 50 for the brands, 100 for the models and 6 for the popup
 * backdrop. Picking a brand other than the first runs getModelList to fill childData, and picking
 * a model then applies both filters.
 */
package com.garlelin.dangcheyuan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.activity.FaBuCaiGouActivity;
import com.garlelin.dangcheyuan.activity.GeRenZhongXinActivity;
import com.garlelin.dangcheyuan.activity.LoginActivity;
import com.garlelin.dangcheyuan.activity.MainActivity;
import com.garlelin.dangcheyuan.activity.QiuGouDetailActivity;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CheXiEntity;
import com.garlelin.dangcheyuan.entity.PinPaiEntity;
import com.garlelin.dangcheyuan.entity.QiuGouEntity;
import com.garlelin.dangcheyuan.refresh.PullToRefreshBase;
import com.garlelin.dangcheyuan.refresh.PullToRefreshListView;
import com.garlelin.dangcheyuan.ui.MyDialogDefault;
import com.garlelin.dangcheyuan.ui.MyDialogDefault.DialogAnimStyle;
import com.garlelin.dangcheyuan.ui.MyDialogDefault.OnDismissListener;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolLocation;
import com.garlelin.dangcheyuan.util.ToolLocation.InterfaceBDLocation;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 求购大厅：求购列表，支持品牌车系筛选、排序和搜索
 *
 */
@SuppressLint("HandlerLeak")
public class GuideThreeFragment extends Fragment
{
    // 相关参数
    private ListView                    BrandList, ModelList;
    /**
     * Popup holding both BrandList and ModelList, which are found in the same inflated searchOne
     * layout. The brand tab opens it, and choosing "全部品牌" or a model closes it.
     */
    private MyDialogDefault             searchOneDialog;
    /**
     * Sort list inside searchTwoDialog. Its adapter is set once in initView and never replaced,
     * because the four labels in paixu are fixed after onActivityCreated.
     */
    private ListView                    paiXuType;
    private MyDialogDefault             searchTwoDialog;
    /**
     * Root views inflated for the two popups. The popup list views are looked up inside these and
     * not inside rootView, because they are not part of the fragment's own layout.
     */
    private View                        searchOne, searchTwo;
    /**
     * rootView is the layout returned from onCreateView, and every findViewById in initTitleBar
     * and initView searches it. line is the view both popups are anchored to when they are shown.
     */
    private View                        rootView, line;

    /**
     * Title bar views: a left icon that opens the publish page, a fixed title, and a right icon
     * that opens the personal centre or the login page.
     */
    private TextView                    dock_center_tv;
    private ImageView                   dock_left_iv, dock_right_iv;
    /**
     * Host activity, cast in onActivityCreated. Its main_bg view is the backdrop that message 6
     * fades in and that both dismiss listeners hide. The cast throws ClassCastException if any
     * other activity hosts this fragment.
     */
    private MainActivity                main;
    /**
     * Keyword box. getList reads it only when building a page-1 request, and empties it after
     * every load.
     */
    private EditText                    search_et;
    private ImageView                   search_img;
    /**
     * Sort tab label and arrow. The label shows the chosen sort, and the arrow and colour change
     * while the sort popup is open.
     */
    private TextView                    paixu_tv;
    private ImageView                   paixu_iv;
    /**
     * Brand tab. Its label shows the chosen model, the chosen brand or "全部品牌", and its colour and
     * arrow change while the brand popup is open.
     */
    private LinearLayout                pinpai_ll;
    private TextView                    pinpai_tv;
    private ImageView                   pinpai_iv;
    private LinearLayout                paixu_ll;
    /**
     * Pull-to-refresh list. Pulling from the top reloads page 1 and pulling from the bottom asks
     * for the next page. Its inner ListView gets the ListAdapter the first time message 0 arrives.
     */
    private PullToRefreshListView       pull_list_view;

    /**
     * Created lazily by messages 50 and 100, so null means the list has not been built yet.
     * onResume and the brand tab both use a null brandAdapter as the signal to copy the brands.
     */
    private BrandAdapter                brandAdapter;
    private ModelAdapter                modelAdapter;
    /**
     * Main list adapter. It is created by the first message 0, so the list view gets an adapter
     * only after the first load finishes.
     */
    private ListAdapter                 adapter;
    /**
     * Paging state shared by getList and the refresh listener. pageIndex is the page last asked
     * for, starting at 1. pageSize is sent with each request and also divides the server's total
     * in getList. pageTotal starts at 1, so a pull-up before any load succeeds is refused.
     */
    private int                         pageIndex = 1, pageSize = 10, pageTotal = 1;
    /**
     * Filters sent with each list request, each one only when non-empty. brandID and modelID are
     * set by the model popup and cleared by the "全部品牌" row. sortID is the sort row index as text.
     * Latitude and Longitude are filled by the location callback.
     */
    private String                      brandID, modelID, sortID, Latitude, Longitude;
    /** The search text of the list's page 1, sent again with its later pages. */
    private String                      search;

    /**
     * Rows drawn by ListAdapter and read by ItemClickListener. It is written only in
     * getList.onPostExecute on the UI thread, replaced for page 1 and appended to for later pages.
     */
    private ArrayList<QiuGouEntity>     entities = new ArrayList<QiuGouEntity>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so views are updated here by message code. Codes other than 0, 6, 50 and
     * 100 fall through to the default branch and are ignored.
     */
    private Handler                     handler  = new Handler() {
                                                     public void handleMessage(Message msg)
                                                     {
                                                         switch (msg.what) {
                                                         case 0:// 刷新ui
                                                             // The adapter is attached once and later loads only
                                                             // notify it. This works because ListAdapter reads
                                                             // the same entities list object that onPostExecute
                                                             // clears and appends to.
                                                             if (adapter == null)
                                                             {
                                                                 adapter = new ListAdapter();
                                                                 pull_list_view.getRefreshableView().setAdapter(adapter);
                                                             }
                                                             else
                                                             {
                                                                 adapter.notifyDataSetChanged();
                                                             }
                                                             break;
                                                         // Message 50 comes from onResume, from the brand tab
                                                         // when the copied list looks empty, and from
                                                         // MyOnClickListener after a brand click so that the
                                                         // highlight follows brandPosition.
                                                         case 50:
                                                             if (brandAdapter == null)
                                                             {
                                                                 // The brand list is rebuilt from
                                                                 // Common.pinPaiEntities with an "全部品牌" entry at
                                                                 // index 0 that has an empty ID. MyOnClickListener
                                                                 // treats position 0 as "clear the brand and model
                                                                 // filters". This copy happens only while
                                                                 // brandAdapter is null, and later brand clicks just
                                                                 // redraw the list. The static list is emptied first,
                                                                 // as a fragment made again finds it filled.
                                                                 pinPaiEntities.clear();
                                                                 // If Common.pinPaiEntities is still empty at this
                                                                 // point, the copy ends up holding only the "全部品牌"
                                                                 // row. The brand tab checks for exactly that case
                                                                 // with its size-below-2 test.
                                                                 pinPaiEntities.addAll(Common.pinPaiEntities);
                                                                 pinPaiEntities.add(0, new PinPaiEntity("", "全部品牌", "", "", ""));
                                                                 brandAdapter = new BrandAdapter();
                                                                 BrandList.setAdapter(brandAdapter);
                                                             }
                                                             else
                                                             {
                                                                 // Once built, the brand list is only redrawn. Rows
                                                                 // are drawn again from pinPaiEntities with the
                                                                 // current brandPosition highlighted.
                                                                 brandAdapter.notifyDataSetChanged();
                                                             }
                                                             break;
                                                         // Fades in the host activity's backdrop using the
                                                         // 200 ms alpha animation. Both tab clicks post this
                                                         // message with a 200 ms delay after opening their
                                                         // popup.
                                                         case 6:
                                                             main.main_bg.startAnimation(animation);
                                                             main.main_bg.setVisibility(View.VISIBLE);
                                                             break;
                                                         // Message 100 is sent when getModelList replaces the
                                                         // models, when a model is picked so its indicator
                                                         // moves, and when the "全部品牌" row empties childData.
                                                         case 100: // 刷新车系
                                                             if (modelAdapter == null)
                                                             {
                                                                 // The model adapter is attached on the first message
                                                                 // 100. Until then ModelList has no adapter and shows
                                                                 // nothing.
                                                                 modelAdapter = new ModelAdapter();
                                                                 ModelList.setAdapter(modelAdapter);
                                                             }
                                                             else
                                                             {
                                                                 modelAdapter.notifyDataSetChanged();
                                                             }
                                                             break;
                                                         default:
                                                             break;
                                                         }
                                                     };
                                                 };

                                                 /**
                                                  * Sort labels filled in onActivityCreated. Each
                                                  * label's index becomes the sortID sent to the
                                                  * server, so "同城优先" at index 1 is the "1" that
                                                  * getList checks before adding the city.
                                                  */
                                                 private ArrayList<String> paixu = new ArrayList<String>();
                                                 /**
                                                  * Alpha fade from 0 to 1 over 200 ms for
                                                  * main.main_bg. It is built in onActivityCreated,
                                                  * before either tab can post message 6.
                                                  */
                                                 AlphaAnimation            animation;

                                                 @SuppressLint("InflateParams")
                                                 @Override
                                                 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                                                 {
                                                     // Only inflates here. Views are looked up in
                                                     // onActivityCreated, where the host activity is
                                                     // available for the MainActivity cast.
                                                     rootView = inflater.inflate(R.layout.fragment_qiugou, container, false);
                                                     return rootView;
                                                 }

                                                 @Override
                                                 public void onActivityCreated(Bundle savedInstanceState)
                                                 {
                                                     super.onActivityCreated(savedInstanceState);
                                                     // Cast here because the activity is attached by this
                                                     // callback. main is used later by message 6 and by
                                                     // both popup dismiss listeners.
                                                     main = (MainActivity) getActivity();

                                                     animation = new AlphaAnimation(0, 1);
                                                     animation.setDuration(200);

                                                     // Order matters: the position of each label becomes
                                                     // sortID, so adding, removing or reordering entries
                                                     // changes what the server is asked for.
                                                     paixu.add("最先发布");
                                                     paixu.add("同城优先");
                                                     paixu.add("价格最高");
                                                     paixu.add("价格最低");
                                                     // Views must be found and listeners set before the
                                                     // first load, because getList.onPostExecute touches
                                                     // pull_list_view and search_et.
                                                     initTitleBar();
                                                     initView();
                                                     // First load: page 1 with no filters, since
                                                     // pageIndex is still 1 from its initializer and all
                                                     // filter strings are null.
                                                     new getList().execute();
                                                     // The first load does not wait for a location. The
                                                     // city this callback stores matters only in later
                                                     // requests made while sort "1" is selected.
                                                     ToolLocation.requestLocation(new callback(), true);
                                                 }

                                                 @Override
                                                 public void onResume()
                                                 {
                                                     super.onResume();
                                                     // Builds the brand list on the first resume only.
                                                     // Once brandAdapter exists nothing is sent here, so
                                                     // brands that reach Common later are picked up by
                                                     // the brand tab's own check.
                                                     if (brandAdapter == null)
                                                     {
                                                         handler.sendEmptyMessage(50);
                                                     }
                                                 }

                                                 /**
                                                  * 初始化标题
                                                  */
                                                 private void initTitleBar()
                                                 {
                                                     // The left icon becomes the publish button for this
                                                     // screen.
                                                     dock_left_iv = (ImageView) rootView.findViewById(R.id.dock_left_iv);
                                                     dock_left_iv.setImageResource(R.drawable.fabuqiugou);
                                                     dock_left_iv.setVisibility(View.VISIBLE);
                                                     // Opens the publish page for a result. Request code
                                                     // 1000 is matched in onActivityResult, which reloads
                                                     // page 1 when the page returns result code 10000.
                                                     dock_left_iv.setOnClickListener(new OnClickListener() {

                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             Intent intent = new Intent(getActivity(), FaBuCaiGouActivity.class);
                                                             startActivityForResult(intent, 1000);
                                                             getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                                                         }
                                                     });

                                                     // Fixed title text for this tab.
                                                     dock_center_tv = (TextView) rootView.findViewById(R.id.dock_center_tv);
                                                     dock_center_tv.setText("求购大厅");
                                                     dock_right_iv = (ImageView) rootView.findViewById(R.id.dock_right_iv);
                                                     dock_right_iv.setImageResource(R.drawable.huiyuanzhongxin);
                                                     dock_right_iv.setVisibility(View.VISIBLE);
                                                     // The right icon goes to the personal centre for a
                                                     // logged-in user and to the login page otherwise.
                                                     dock_right_iv.setOnClickListener(new OnClickListener() {

                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             // Common.currUser is null-checked first because no
                                                             // user object may exist yet, and in that case the
                                                             // login page is opened.
                                                             if (Common.currUser != null && Common.currUser.isLogin())
                                                             {
                                                                 Intent intent = new Intent(getActivity(), GeRenZhongXinActivity.class);
                                                                 startActivity(intent);
                                                                 getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                                                             }
                                                             else
                                                             {
                                                                 Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                                 startActivity(intent);
                                                                 getActivity().overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
                                                             }
                                                         }
                                                     });
                                                 }

                                                 /**
                                                  * 初始化界面
                                                  */
                                                 @SuppressWarnings("unchecked")
                                                 private void initView()
                                                 {

                                                     line = rootView.findViewById(R.id.view);

                                                     // The refresh listener below is the only place that
                                                     // decides between reloading and paging forward.
                                                     pull_list_view = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
                                                     // 绑定事件
                                                     pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                                                         @Override
                                                         public void onRefresh()
                                                         {
                                                             // hasPullFromTop tells which end was pulled: the top
                                                             // resets to page 1 and reloads, and the bottom pages
                                                             // forward.
                                                             if (pull_list_view.hasPullFromTop())
                                                             {
                                                                 pageIndex = 1;
                                                                 new getList().execute();
                                                             }
                                                             else
                                                             {
                                                                 // Example: after a load that reported 25 records,
                                                                 // pageTotal is 3. At pageIndex 3 a pull-up tests 4 >
                                                                 // 3, shows the last-page toast and ends the refresh
                                                                 // here, since no task is started to end it.
                                                                 if ((pageIndex + 1) > pageTotal)
                                                                 {
                                                                     MyToast.show(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT);
                                                                     pull_list_view.onRefreshComplete();
                                                                 }
                                                                 else
                                                                 {
                                                                     // pageIndex is raised before the request, and getList
                                                                     // lowers it again if the request fails.
                                                                     pageIndex++;
                                                                     new getList().execute();
                                                                 }
                                                             }
                                                         }
                                                     });

                                                     // 搜索弹窗 品牌车系
                                                     searchOne = View.inflate(getActivity(), R.layout.fragment_one_search_one, null);
                                                     // Each popup is given its content view once, and the
                                                     // same dialog object is reused every time it opens.
                                                     searchOneDialog = new MyDialogDefault(getActivity());
                                                     searchOneDialog.setRootView(searchOne);

                                                     // The two lists of the brand popup. Their adapters
                                                     // are attached later by messages 50 and 100 and not
                                                     // here.
                                                     BrandList = (ListView) searchOne.findViewById(R.id.listview01);
                                                     ModelList = (ListView) searchOne.findViewById(R.id.listview02);

                                                     // 搜索弹窗 排序
                                                     searchTwo = View.inflate(getActivity(), R.layout.fragment_one_search_two, null);
                                                     searchTwoDialog = new MyDialogDefault(getActivity());
                                                     searchTwoDialog.setRootView(searchTwo);

                                                     // The sort popup's list gets its adapter right away,
                                                     // because paixu is already filled by the time
                                                     // initView runs.
                                                     paiXuType = (ListView) searchTwo.findViewById(R.id.listview01);
                                                     paiXuType.setAdapter(new PaiXuAdapter());

                                                     // Brand tab views. The text view also serves as the
                                                     // label for the current brand or model filter.
                                                     pinpai_ll = (LinearLayout) rootView.findViewById(R.id.pinpai_ll);
                                                     pinpai_iv = (ImageView) rootView.findViewById(R.id.pinpai_iv);
                                                     pinpai_tv = (TextView) rootView.findViewById(R.id.pinpai);
                                                     pinpai_ll.setOnClickListener(new OnClickListener() {

                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             // The brands may have arrived after the first resume: copy them now.
                                                             if (pinPaiEntities.size() < 2)
                                                             {
                                                                 pinPaiEntities.clear();
                                                                 // Nulling the adapter makes message 50 take its
                                                                 // rebuild branch and copy Common.pinPaiEntities
                                                                 // again, instead of only redrawing the old one-row
                                                                 // list.
                                                                 brandAdapter = null;
                                                                 handler.sendEmptyMessage(50);
                                                             }
                                                             // While its popup is open the tab turns
                                                             // theme-coloured with a down arrow. The dismiss
                                                             // listener below puts back the grey colour and the
                                                             // right arrow.
                                                             pinpai_tv.setTextColor(getResources().getColor(R.color.theme_color));
                                                             pinpai_iv.setImageResource(R.drawable.blue_down);
                                                             // The popup is anchored to line, and the backdrop is
                                                             // faded in 200 ms later by message 6.
                                                             searchOneDialog.show(line, DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
                                                             handler.sendEmptyMessageDelayed(6, 200);
                                                         }
                                                     });
                                                     // Puts the brand tab back to its closed look and
                                                     // hides the backdrop that message 6 showed.
                                                     searchOneDialog.setOnDismissListener(new OnDismissListener() {
                                                         @Override
                                                         public void onDismiss()
                                                         {
                                                             pinpai_tv.setTextColor(getResources().getColor(R.color.dock_selector_background));
                                                             pinpai_iv.setImageResource(R.drawable.gray_right);
                                                             main.main_bg.setVisibility(View.GONE);
                                                         }
                                                     });

                                                     // Sort tab views. The text view shows the chosen
                                                     // sort label after a pick.
                                                     paixu_ll = (LinearLayout) rootView.findViewById(R.id.paixutype_ll);
                                                     paixu_iv = (ImageView) rootView.findViewById(R.id.paixutype_iv);
                                                     paixu_tv = (TextView) rootView.findViewById(R.id.paixutype);
                                                     // Same opening sequence as the brand tab, with no
                                                     // data check because the sort labels never change.
                                                     paixu_ll.setOnClickListener(new OnClickListener() {

                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             paixu_tv.setTextColor(getResources().getColor(R.color.theme_color));
                                                             paixu_iv.setImageResource(R.drawable.blue_down);
                                                             searchTwoDialog.show(line, DialogAnimStyle.ANIM_GROW_FROM_BOTTOM, false, true);
                                                             handler.sendEmptyMessageDelayed(6, 200);
                                                         }
                                                     });
                                                     // Restores the sort tab and hides the backdrop when
                                                     // the sort popup closes.
                                                     searchTwoDialog.setOnDismissListener(new OnDismissListener() {
                                                         @Override
                                                         public void onDismiss()
                                                         {
                                                             paixu_tv.setTextColor(getResources().getColor(R.color.dock_selector_background));
                                                             paixu_iv.setImageResource(R.drawable.gray_right);
                                                             main.main_bg.setVisibility(View.GONE);
                                                         }
                                                     });

                                                     search_et = (EditText) rootView.findViewById(R.id.search_et);
                                                     // Keyboard search: the send action or an Enter key
                                                     // event reloads page 1. getList reads the box for
                                                     // that page and empties it afterwards.
                                                     search_et.setOnEditorActionListener(new OnEditorActionListener() {
                                                         @Override
                                                         public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                                                         {
                                                             boolean flag = false;
                                                             // event is null when the callback comes from an IME
                                                             // action and not from a key, which is why it is
                                                             // checked before its key code is read.
                                                             if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                                             {
                                                                 Utils.hindKey(getActivity(), search_et);
                                                                 // Page 1 makes getList take the new keyword and
                                                                 // replace the list instead of appending to it.
                                                                 pageIndex = 1;
                                                                 new getList().execute();
                                                                 flag = true;
                                                             }
                                                             // Returns true only when the search was handled, so
                                                             // any other editor action keeps its default
                                                             // handling.
                                                             return flag;
                                                         }
                                                     });

                                                     search_img = (ImageView) rootView.findViewById(R.id.search_img);
                                                     // The search icon does the same as the keyboard
                                                     // action: it hides the keyboard and reloads page 1
                                                     // with the current keyword.
                                                     search_img.setOnClickListener(new OnClickListener() {
                                                         @Override
                                                         public void onClick(View v)
                                                         {
                                                             Utils.hindKey(getActivity(), search_et);
                                                             pageIndex = 1;
                                                             new getList().execute();
                                                         }
                                                     });

                                                 }

                                                 @Override
                                                 public void onActivityResult(int requestCode, int resultCode, Intent data)
                                                 {
                                                     super.onActivityResult(requestCode, resultCode, data);

                                                     // Only the publish page's request code together with
                                                     // result 10000 reloads page 1. Any other return
                                                     // leaves the list and pageIndex unchanged.
                                                     if (requestCode == 1000 && resultCode == 10000)
                                                     {
                                                         pageIndex = 1;
                                                         new getList().execute();
                                                     }
                                                 }

                                                 /**
                                                  * Static, so it outlives this fragment and is shared
                                                  * by every instance. Index 0 is the "全部品牌" row added
                                                  * by message 50, and brandPosition indexes into this
                                                  * list.
                                                  */
                                                 public static ArrayList<PinPaiEntity> pinPaiEntities = new ArrayList<PinPaiEntity>();

                                                 // 品牌
                                                 public class BrandAdapter extends BaseAdapter
                                                 {
                                                     public int getCount()
                                                     {
                                                         return pinPaiEntities.size();
                                                     }

                                                     public Object getItem(int position)
                                                     {
                                                         return pinPaiEntities.get(position);
                                                     }

                                                     public long getItemId(int position)
                                                     {
                                                         return position;
                                                     }

                                                     public View getView(int position, View convertView, ViewGroup parent)
                                                     {
                                                         // getCount and getView read the same list, so
                                                         // positions always match entries present at draw
                                                         // time.
                                                         PinPaiEntity entity = pinPaiEntities.get(position);
                                                         if (convertView == null)
                                                         {
                                                             convertView = View.inflate(getActivity(), R.layout.groupitem, null);
                                                         }
                                                         TextView content = (TextView) convertView.findViewById(R.id.content_001);
                                                         View view = convertView.findViewById(R.id.view);
                                                         content.setText(entity.getBrandName());
                                                         // The selected brand gets the grey background and a
                                                         // visible indicator. Other rows get the white
                                                         // background and an invisible indicator, which keeps
                                                         // their space in the layout.
                                                         if (brandPosition == position)
                                                         {
                                                             convertView.setBackgroundColor(getResources().getColor(R.color.common_background));
                                                             view.setVisibility(View.VISIBLE);
                                                         }
                                                         else
                                                         {
                                                             convertView.setBackgroundColor(getResources().getColor(R.color.common_whiter));
                                                             view.setVisibility(View.INVISIBLE);
                                                         }
                                                         // A new listener with this row's position is set on
                                                         // every bind, because a reused view may have been
                                                         // bound to another row before.
                                                         convertView.setOnClickListener(new MyOnClickListener(position));
                                                         return convertView;
                                                     }
                                                 }

                                                 /**
                                                  * Opens the detail page for one request and passes
                                                  * its ID as the "id" extra. The entity is looked up
                                                  * in entities at click time, not at bind time.
                                                  */
                                                 private class ItemClickListener implements OnClickListener
                                                 {
                                                     private int position;

                                                     public ItemClickListener(int position)
                                                     {
                                                         this.position = position;
                                                     }

                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         Intent intent = new Intent(getActivity(), QiuGouDetailActivity.class);
                                                         // 放入意图
                                                         intent.putExtra("id", entities.get(position).getID());
                                                         // 启动意图
                                                         startActivity(intent);
                                                         // Slide transition matching the other forward
                                                         // navigations on this screen.
                                                         getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                                                     }
                                                 }

                                                 /**
                                                  * getItem and getItemId both return the position
                                                  * instead of the entity. getView reads rows straight
                                                  * from entities.
                                                  */
                                                 private class ListAdapter extends BaseAdapter
                                                 {

                                                     @Override
                                                     public int getCount()
                                                     {
                                                         return entities.size();
                                                     }

                                                     @Override
                                                     public Object getItem(int position)
                                                     {
                                                         return position;
                                                     }

                                                     @Override
                                                     public long getItemId(int position)
                                                     {
                                                         return position;
                                                     }

                                                     @SuppressLint("InflateParams")
                                                     @Override
                                                     public View getView(int position, View convertView, ViewGroup parent)
                                                     {
                                                         if (convertView == null)
                                                         {
                                                             convertView = View.inflate(getActivity(), R.layout.fragment_qiugou_item, null);
                                                         }
                                                         // The click listener is replaced on every bind, so a
                                                         // reused row opens the request it now shows.
                                                         convertView.setOnClickListener(new ItemClickListener(position));
                                                         TextView title = (TextView) convertView.findViewById(R.id.title);
                                                         TextView company = (TextView) convertView.findViewById(R.id.company);
                                                         TextView left = (TextView) convertView.findViewById(R.id.left);
                                                         TextView right = (TextView) convertView.findViewById(R.id.right);
                                                         // Title and company come straight from the entity.
                                                         title.setText(entities.get(position).getTitle());
                                                         company.setText(entities.get(position).getCompanyName());

                                                         // The left column has three labelled lines joined
                                                         // with newlines. A null field prints as "null",
                                                         // because Java string concatenation turns null into
                                                         // that text.
                                                         left.setText("求购品牌：" + entities.get(position).getBrandName() + "\n" + "商家地点：" + entities.get(position).getAddress() + "\n" + "求购排量：" + entities.get(position).getDisplacement());
                                                         // The right column ends with the creation time,
                                                         // passed with the input pattern "yyyy-MM-dd
                                                         // HH:mm:ss" and the output pattern "yyyy-MM-dd".
                                                         right.setText("求购车款：" + entities.get(position).getType() + "\n" + "求购车系：" + entities.get(position).getModelName() + "\n" + "发布时间：" + Utils.getTimeMonthAndDay(entities.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                                                         return convertView;
                                                     }
                                                 }

                                                 // 车系
                                                 private class ModelAdapter extends BaseAdapter
                                                 {
                                                     @Override
                                                     public int getCount()
                                                     {
                                                         return childData.size();
                                                     }

                                                     @Override
                                                     public Object getItem(int position)
                                                     {
                                                         return position;
                                                     }

                                                     @Override
                                                     public long getItemId(int position)
                                                     {
                                                         return position;
                                                     }

                                                     @Override
                                                     public View getView(int position, View convertView, ViewGroup parent)
                                                     {
                                                         if (convertView == null)
                                                         {
                                                             convertView = View.inflate(getActivity(), R.layout.groupitem, null);
                                                         }
                                                         TextView content = (TextView) convertView.findViewById(R.id.content_001);
                                                         // Reads the current childData on each bind, so a
                                                         // redraw after getModelList shows the new brand's
                                                         // models.
                                                         content.setText(childData.get(position).getModelName());
                                                         View view = convertView.findViewById(R.id.view);
                                                         // The indicator is set in both branches because a
                                                         // reused row may still show the mark of the row it
                                                         // held before.
                                                         if (modelPosition == position)
                                                         {
                                                             view.setVisibility(View.VISIBLE);
                                                         }
                                                         else
                                                         {
                                                             view.setVisibility(View.INVISIBLE);
                                                         }
                                                         convertView.setOnClickListener(new ModelClick(position));
                                                         return convertView;
                                                     }
                                                 }

                                                 // 车系
                                                 private class ModelClick implements OnClickListener
                                                 {
                                                     int position;

                                                     public ModelClick(int position)
                                                     {
                                                         this.position = position;
                                                     }

                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         modelPosition = position;
                                                         // Redraws the models so the indicator moves to the
                                                         // picked row.
                                                         handler.sendEmptyMessage(100);
                                                         // brandID is read from brandPosition, the row last
                                                         // clicked in the brand list, not from the brand the
                                                         // models were fetched for.
                                                         brandID = pinPaiEntities.get(brandPosition).getID();
                                                         modelID = childData.get(position).getID();
                                                         searchOneDialog.dismiss();
                                                         // Reset before the load so getList asks for page 1
                                                         // and replaces the list.
                                                         pageIndex = 1;
                                                         // The label shows the model name, or the brand name
                                                         // when the model's ID is "0". getModelList builds
                                                         // its "全部车系" row with "0" as the first constructor
                                                         // argument. An ID of "0" is still sent as modelID,
                                                         // because getList skips only empty values.
                                                         if (!childData.get(position).getID().equals("0"))
                                                         {
                                                             pinpai_tv.setText(childData.get(position).getModelName());
                                                         }
                                                         else
                                                         {
                                                             pinpai_tv.setText(pinPaiEntities.get(brandPosition).getBrandName());
                                                         }
                                                         new getList().execute();
                                                     }
                                                 }

                                                 /**
                                                  * Index into pinPaiEntities of the highlighted
                                                  * brand, where 0 is the "全部品牌" row. BrandAdapter
                                                  * draws from it, and ModelClick reads it to choose
                                                  * brandID.
                                                  */
                                                 int         brandPosition = 0;

                                                 /**
                                                  * Handles a brand row. The highlight moves at once.
                                                  * Row 0 clears both filters and reloads. Any other
                                                  * row only fetches that brand's models and leaves
                                                  * the popup open so a model can be picked.
                                                  */
                                                 public class MyOnClickListener implements OnClickListener
                                                 {

                                                     private int position;

                                                     public MyOnClickListener(int position)
                                                     {
                                                         this.position = position;
                                                     }

                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         brandPosition = position;
                                                         // Redraws the brand list so the highlight follows
                                                         // the click before any network work starts.
                                                         handler.sendEmptyMessage(50);
                                                         if (position == 0)
                                                         {
                                                             brandID = "";
                                                             modelID = "";
                                                             // Emptying childData and redrawing leaves the model
                                                             // list blank under "全部品牌", since that row has no
                                                             // models to choose from.
                                                             childData.clear();
                                                             handler.sendEmptyMessage(100);
                                                             searchOneDialog.dismiss();
                                                             pageIndex = 1;
                                                             // The tab label is reset together with the filters,
                                                             // so it matches what the next request sends.
                                                             pinpai_tv.setText("全部品牌");
                                                             new getList().execute();
                                                         }
                                                         else
                                                         {
                                                             // The brand ID is the task's only parameter, read as
                                                             // params[0] in doInBackground.
                                                             new getModelList().execute(pinPaiEntities.get(position).getID());
                                                         }
                                                     }
                                                 }

                                                 // 车系
                                                 int                 modelPosition = 0;
                                                 /**
                                                  * Models of the brand last fetched, led by a "全部车系"
                                                  * row after a successful fetch. It is replaced only
                                                  * in getModelList.onPostExecute and emptied by the
                                                  * "全部品牌" row. modelPosition, declared above, indexes
                                                  * into it.
                                                  */
                                                 ArrayList<CheXiEntity> childData     = new ArrayList<CheXiEntity>();

                                                 // 排序
                                                 private class PaiXuAdapter extends BaseAdapter
                                                 {
                                                     public int getCount()
                                                     {
                                                         // Always the four labels added in onActivityCreated.
                                                         return paixu.size();
                                                     }

                                                     public Object getItem(int position)
                                                     {
                                                         return position;
                                                     }

                                                     public long getItemId(int position)
                                                     {
                                                         return position;
                                                     }

                                                     /**
                                                      * Sort rows carry no selection mark. The chosen sort
                                                      * shows only in the tab label set by the click.
                                                      */
                                                     public View getView(int position, View convertView, ViewGroup parent)
                                                     {

                                                         if (convertView == null)
                                                         {
                                                             convertView = View.inflate(getActivity(), R.layout.groupitem, null);
                                                         }
                                                         TextView content = (TextView) convertView.findViewById(R.id.content_001);
                                                         content.setText(paixu.get(position));
                                                         // A fresh listener on each bind ties the reused row
                                                         // to the label it now shows.
                                                         convertView.setOnClickListener(new PaiXuClickListener(position));
                                                         return convertView;
                                                     }
                                                 }

                                                 /**
                                                  * Applying a sort: the tab shows the label, sortID
                                                  * becomes the row index as text ("0" to "3"), and
                                                  * page 1 reloads with the brand and model filters
                                                  * kept.
                                                  */
                                                 private class PaiXuClickListener implements OnClickListener
                                                 {
                                                     private int position;

                                                     public PaiXuClickListener(int position)
                                                     {
                                                         this.position = position;
                                                     }

                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         searchTwoDialog.dismiss();
                                                         paixu_tv.setText(paixu.get(position));
                                                         // Index 1, "同城优先", becomes "1", the value for which
                                                         // getList also sends Common.city.
                                                         sortID = position + "";
                                                         pageIndex = 1;
                                                         new getList().execute();
                                                     }
                                                 }

                                                 // 获取车系列表
                                                 private class getModelList extends AsyncTask<String, String, String>
                                                 {
                                                     /**
                                                      * Default failure text, replaced by the server's
                                                      * "message" when "ret" is not "0".
                                                      */
                                                     private String msg = "获取车系失败";
                                                     /**
                                                      * Filled on the background thread and copied into
                                                      * childData only in onPostExecute, so the adapter's
                                                      * list is changed only on the UI thread.
                                                      */
                                                     private ArrayList<CheXiEntity> loaded = new ArrayList<CheXiEntity>();

                                                     @Override
                                                     protected void onPreExecute()
                                                     {
                                                         super.onPreExecute();
                                                     }

                                                     @Override
                                                     protected String doInBackground(String... params)
                                                     {
                                                         HashMap<String, String> map = new HashMap<String, String>();
                                                         // The request posts action "modellist" with the
                                                         // brand ID, to a different endpoint from the list
                                                         // request.
                                                         map.put("action", "modellist");
                                                         map.put("brandID", params[0]);
                                                         try
                                                         {
                                                             String json = HttpTool.postHttp("/App/Product/Supply.aspx", map);
                                                             LogUtil.i(json);
                                                             JSONObject ob = new JSONObject(json);
                                                             String status = ob.getString("ret");

                                                             // A "ret" of "0" means success here and in getList.
                                                             // The "全部车系" row goes in before the server's models,
                                                             // so after a success childData starts with that row.
                                                             if ("0".equals(status))
                                                             {
                                                                 JSONArray array = ob.getJSONArray("result");
                                                                 loaded.add(new CheXiEntity("0", "1", "全部车系", "", "", ""));
                                                                 for (int i = 0; i < array.length(); i++)
                                                                 {
                                                                     loaded.add(CheXiEntity.getInstance(array.getJSONObject(i)));
                                                                 }
                                                                 return "y";
                                                             }
                                                             else
                                                             {
                                                                 // On a server failure loaded stays empty, so
                                                                 // onPostExecute leaves childData empty.
                                                                 msg = ob.getString("message");
                                                             }

                                                         }
                                                         catch (Exception e)
                                                         {
                                                             // Any network or JSON error is printed and falls
                                                             // through to the "n" result.
                                                             e.printStackTrace();
                                                         }
                                                         return "n";
                                                     }

                                                     @Override
                                                     protected void onPostExecute(String result)
                                                     {
                                                         super.onPostExecute(result);
                                                         // The old models are replaced here, on the UI thread,
                                                         // so the previous brand's models never show under the
                                                         // new brand. The model list is redrawn whatever the
                                                         // result, so a failed fetch shows the emptied list
                                                         // rather than the previous brand's models.
                                                         childData.clear();
                                                         // The copy happens before the redraw, so message 100
                                                         // draws the new list.
                                                         childData.addAll(loaded);
                                                         handler.sendEmptyMessage(100);
                                                         if ("y".equals(result))
                                                         {
                                                         }
                                                         else if ("n".equals(result))
                                                         {
                                                         }
                                                     }
                                                 }

                                                 /**
                                                  * Location result: stores the coordinates as strings
                                                  * and the city with every "市" removed, since
                                                  * String.replace replaces each occurrence. That bare
                                                  * city is what getList sends for sort "1".
                                                  */
                                                 private class callback implements InterfaceBDLocation
                                                 {

                                                     @Override
                                                     public void onLocationSuccess(BDLocation location)
                                                     {
                                                         Longitude = location.getLongitude() + "";
                                                         Latitude = location.getLatitude() + "";
                                                         // Written to the shared Common field, not to this
                                                         // fragment, so the next list request made under sort
                                                         // "1" picks it up.
                                                         Common.city = location.getCity().replace("市", "");
                                                     }

                                                 }

                                                 // 获取求购列表
                                                 private class getList extends AsyncTask<String, String, String>
                                                 {
                                                     private String msg     = "加载失败";
                                                     /**
                                                      * The result returned when onPreExecute finds no
                                                      * network, so onPostExecute can tell this case apart
                                                      * from "y" and "n".
                                                      */
                                                     private String NET_WORK = "network";
                                                     /**
                                                      * Set on the UI thread in onPreExecute and read in
                                                      * doInBackground. When true, the request is skipped
                                                      * entirely.
                                                      */
                                                     private boolean flag    = false;
                                                     /**
                                                      * Rows of this page only, merged into entities by
                                                      * onPostExecute.
                                                      */
                                                     private ArrayList<QiuGouEntity> loaded = new ArrayList<QiuGouEntity>();

                                                     @Override
                                                     protected void onPreExecute()
                                                     {
                                                         super.onPreExecute();
                                                         // The network check runs on the UI thread before
                                                         // doInBackground reads any parameter.
                                                         if (!Utils.isOpenNetwork(getActivity()))
                                                         {
                                                             flag = true;
                                                         }
                                                     }

                                                     @Override
                                                     protected String doInBackground(String... params)
                                                     {
                                                         if (flag)
                                                         {
                                                             // No request is made, and onPostExecute shows the
                                                             // no-network toast. Because the result is not "y", a
                                                             // page above 1 is stepped back.
                                                             return NET_WORK;
                                                         }

                                                         // 1.json串；2.请求数据；3.解析；4.刷新界面
                                                         HashMap<String, String> map = new HashMap<String, String>();
                                                         // Always sent: the action, the page size and the
                                                         // page number. The filters below are added only when
                                                         // set, so an unset filter is left out rather than
                                                         // sent empty.
                                                         map.put("action", "purchaselist");
                                                         map.put("pageSize", pageSize + "");
                                                         map.put("page", pageIndex + "");
                                                         // The search text is read when the request for page 1
                                                         // is built and kept for its later pages, and it is
                                                         // sent only when non-empty.
                                                         if (pageIndex == 1)
                                                         {
                                                             search = search_et.getText().toString();
                                                         }
                                                         if (!TextUtils.isEmpty(search))
                                                         {
                                                             map.put("search", search);
                                                         }
                                                         // brandID and modelID are sent together only after a
                                                         // model pick. The "全部品牌" row empties both, so
                                                         // neither is sent.
                                                         if (!TextUtils.isEmpty(brandID))
                                                         {
                                                             map.put("brandID", brandID);
                                                         }
                                                         if (!TextUtils.isEmpty(modelID))
                                                         {
                                                             map.put("modelID", modelID);
                                                         }
                                                         // With no sort chosen, no sortID is sent at all.
                                                         if (!TextUtils.isEmpty(sortID))
                                                         {
                                                             map.put("sortID", sortID);
                                                             // 同城优先时带上当前城市
                                                             if (sortID.equals("1") && !TextUtils.isEmpty(Common.city))
                                                             {
                                                                 // Without a located city the "同城优先" sort is still
                                                                 // sent, just with no city.
                                                                 map.put("city", Common.city);
                                                             }
                                                         }
                                                         String json;
                                                         try
                                                         {
                                                             // The response must be JSON with "ret" and, on
                                                             // success, "pageTotal" and a "result" array. A
                                                             // missing key throws and ends in "n".
                                                             json = HttpTool.postHttp("/App/Product/purchase.aspx", map);
                                                             LogUtil.i(json);

                                                             JSONObject ob = new JSONObject(json);
                                                             String status = ob.getString("ret");

                                                             if ("0".equals(status))
                                                             {
                                                                 // 获取总页数
                                                                 int total = ob.getInt("pageTotal");
                                                                 // Ceiling division of the server's "pageTotal" by
                                                                 // pageSize: 25 gives 24 / 10 + 1 = 3, 20 gives 2,
                                                                 // and 0 gives -1 / 10 + 1 = 1, because Java integer
                                                                 // division rounds toward zero.
                                                                 pageTotal = (total - 1) / pageSize + 1;

                                                                 JSONArray array = ob.getJSONArray("result");

                                                                 for (int i = 0; i < array.length(); i++)
                                                                 {
                                                                     // If any row fails to parse, the exception ends the
                                                                     // loop and the task returns "n".
                                                                     QiuGouEntity entity = QiuGouEntity.getInstance(array.getJSONObject(i));
                                                                     loaded.add(entity);
                                                                 }
                                                                 return "y";
                                                             }
                                                             else
                                                             {
                                                                 // On a server-side failure, the server's message
                                                                 // replaces the default toast text.
                                                                 msg = ob.getString("message");
                                                             }
                                                         }
                                                         catch (Exception e)
                                                         {
                                                             e.printStackTrace();
                                                         }

                                                         return "n";
                                                     }

                                                     @Override
                                                     protected void onPostExecute(String result)
                                                     {
                                                         super.onPostExecute(result);
                                                         // Page 1 replaces the list and every later page
                                                         // appends to it, here on the UI thread. Every caller
                                                         // that wants a fresh list sets pageIndex to 1 before
                                                         // executing, so the clear happens here rather than at
                                                         // each call site. The list is redrawn even on failure:
                                                         // a failed first page leaves the list empty, and a
                                                         // failed later page puts pageIndex back.
                                                         if (pageIndex == 1)
                                                         {
                                                             entities.clear();
                                                         }
                                                         // Appends this page's rows. After a clear on page 1
                                                         // this is the whole list.
                                                         entities.addAll(loaded);
                                                         if (!"y".equals(result) && pageIndex > 1)
                                                         {
                                                             pageIndex--;
                                                         }
                                                         // Message 0 attaches the adapter on the first load
                                                         // and only notifies it afterwards.
                                                         handler.sendEmptyMessage(0);
                                                         // The refresh indicator is ended only if one is
                                                         // running, because loads started by a search, a
                                                         // filter or a sort are not pull-triggered.
                                                         if (pull_list_view.isRefreshing())
                                                         {
                                                             pull_list_view.onRefreshComplete();
                                                         }
                                                         // The search box is emptied after every load,
                                                         // whatever the result. The search term therefore
                                                         // applies only to the list just asked for and its
                                                         // later pull-up pages. Later refreshes and filter or
                                                         // sort changes are sent without it.
                                                         if (!TextUtils.isEmpty(search_et.getText().toString()))
                                                         {
                                                             search_et.setText("");
                                                         }
                                                         // One toast per outcome: no network, or failure with
                                                         // msg. Success shows nothing.
                                                         if (NET_WORK.equals(result))
                                                         {
                                                             MyToast.show(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT);
                                                         }
                                                         else if ("y".equals(result))
                                                         {
                                                         }
                                                         else if ("n".equals(result))
                                                         {
                                                             MyToast.show(getActivity(), msg, Toast.LENGTH_SHORT);
                                                         }
                                                     }

                                                 }
                                             }
