/*
 * Loads one order from the server and shows its details, its payment record rows and the actions
 * open to the viewer. onResume runs getDetail, which posts action "detail" with the order id,
 * stores the parsed order in detailEntity and its evaluation in pingjiaEntity, fills the header
 * views, and then calls one of zhuangtai0 to zhuangtai7 according to the numeric status. Each of
 * those methods hides the three action panels, rebuilds jiLuEntities and shows a panel whose
 * buttons depend on index, which is 1 or 2. Handler message 0 then binds or refreshes the list.
 * The refund, receipt and review buttons run TuiKuanTask, ShouHuoTask or PingLunTask, and each of
 * these runs getDetail again on success so that the screen follows the new server state.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.JiLuEntity;
import com.garlelin.dangcheyuan.entity.OrderDetailEntity;
import com.garlelin.dangcheyuan.entity.OrderPingJiaEntity;
import com.garlelin.dangcheyuan.ui.MyListView;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.ToolPhone;
import com.garlelin.dangcheyuan.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends Activity {

	/**
	 * Loading overlay shared by all four AsyncTasks. Each onPreExecute shows it and starts the
	 * animation, and each onPostExecute stops and hides it only if the animation is still running.
	 */
	private LinearLayout common_progressbar;
	private ImageView common_progress_iv;
	private AnimationDrawable animationDrawable;
	private TextView common_progress_tv;
	private String id;//订单id
	/**
	 * Comes from the "index" intent extra and defaults to 0. The status methods and the refund and
	 * review tasks branch only on 1 or 2, so any other value shows no side-specific controls.
	 */
	private int index;
	/**
	 * MyListAdapter is created lazily on the first message 0. Later loads only notify it, because
	 * it reads jiLuEntities and that list is refilled in place.
	 */
	private MyListView myListView;
	private MyListAdapter adapter;
	private TextView name1;
	private TextView name2;
	private ImageView dengji1;
	private ImageView dengji2;
	private TextView fukuanfangshi;
	private TextView chengjiaojine;
	/**
	 * The statu0, statu1 and statu2 groups are the three action panels. statu0 has two buttons,
	 * statu1 has a text input with a submit button, and statu2 has one text and one button. Every
	 * status method hides all three and then makes the one it needs visible.
	 */
	private LinearLayout statu0_ll;
	private TextView statu0_tv1;
	private TextView statu0_tv2;
	private TextView statu0_but1;
	
	private TextView statu0_but2;
	private LinearLayout statu1_ll;
	private TextView statu1_tv;
	private EditText statu1_et;
	private TextView statu1_but;
	private LinearLayout statu2_ll;
	private TextView statu2_tv;
	private TextView statu2_but;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_money;
	private ImageView iv_pic;
	private TextView dock_center_tv;
	private ImageView dock_left_iv;
	/**
	 * Shared ImageLoader instance used for the car photo. It is displayed with the options built
	 * in initView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Created on the main thread, so every message below runs there together with the AsyncTask
	 * callbacks. Code 0 binds the list, 31, 32, 41 and 42 are countdowns, and 100 shows the
	 * empty-reason toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The first load creates and attaches the adapter. A reload only calls
				// notifyDataSetChanged, because the adapter already holds a reference to the same
				// jiLuEntities list.
				if (adapter == null) {
					adapter = new MyListAdapter();
					myListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			// Messages 31, 32, 41 and 42 each redraw a countdown and then post themselves again
			// one second later. Each one keeps running until a reload or onDestroy removes it. 31
			// writes into the status-0 panel and 32 into the status-2 panel, both counting from the
			// earnest money time. 41 and 42 count from the create time and write into statu2_tv.
			case 31://交易剩余时间倒计时
				try {
					// sdf expects the earnest money time in the pattern yyyy-MM-dd HH:mm:ss. If
					// that text does not parse, only the stack trace is printed and the label
					// keeps its previous text.
					statu0_tv1.setText("剩余交易时间："+Utils.getShiJianCha(sdf.parse(detailEntity.getEarnestMoneyTime())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The message is posted again whether or not parsing worked, so a bad time string
				// still makes this case run once every second.
				handler.sendEmptyMessageDelayed(31, 1000);
				break;
			case 32://交易剩余时间倒计时
				try {
					statu2_tv.setText("剩余交易时间："+Utils.getShiJianCha(sdf.parse(detailEntity.getEarnestMoneyTime()))+"\n\n友   情  提  示：请您于交易时间截止前完成交易，否则定金可能无法退回");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(32, 1000);
				break;
			case 41://交易剩余时间倒计时
				
				// Unlike cases 31 and 32, this case catches any Exception, not only
				// ParseException, before it posts itself again.
				try {
					statu2_tv.setText("剩余交易时间："+Utils.getShiJianCha(sdf.parse(detailEntity.getCreateTime()))+"\n\n友   情  提  示：请您于交易时间截止前完成交易");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(41, 1000);
				break;
			case 42://交易剩余时间倒计时
				
				try {
					statu2_tv.setText("剩余交易时间："+Utils.getShiJianCha(sdf.parse(detailEntity.getCreateTime()))+"\n\n友   情  提  示：请您于交易时间截止前完成交易");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(42, 1000);
				break;
			// Sent by the refund dialog when the reason field is empty. The dialog stays open so
			// that the user can type a reason.
			case 100://退款原因不能为空
				MyToast.show(OrderDetailActivity.this, "退款原因不能为空", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Stays null until the first successful load, and each later successful load replaces it.
	 * BoDaDianHua and ZhanNeiXin check it for null; the status methods, the adapter and the
	 * countdowns use it directly.
	 */
	private OrderDetailEntity detailEntity;
	/**
	 * Record rows shown by MyListAdapter. Each status method clears the list and then adds between
	 * one and three rows, depending on the status, the pay type and the times that are present.
	 */
	private ArrayList<JiLuEntity> jiLuEntities = new ArrayList<JiLuEntity>();
	/**
	 * Filled from the "Evalution" object of the detail result. Only zhuangtai0 reads it, to choose
	 * between a seller reply, a buyer comment and the review input.
	 */
	private OrderPingJiaEntity pingjiaEntity;
	/**
	 * Parses the server's timestamps for the countdown messages. It is only used inside handler
	 * messages, which run on the main thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Order id sent as "id" or "RequestOrder" in every request. It is also passed to
		// PaytypeActivity.
		id = getIntent().getStringExtra("id");
		index = getIntent().getIntExtra("index", 0);
		initTitleBar();
		initView();
	}
	private void initTitleBar() {
		dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
		dock_left_iv.setImageResource(R.drawable.back);
		dock_left_iv.setVisibility(View.VISIBLE);
		dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
		dock_center_tv.setText("订单详情");
	}
	private void initView() {
		// Stub, empty-URI and failure states all show the same small default drawable. RGB_565
		// with IN_SAMPLE_INT keeps the decoded photo smaller in memory, and both memory and disk
		// caching are on.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_img_small)
		.showImageForEmptyUri(R.drawable.default_img_small)
		.showImageOnFail(R.drawable.default_img_small)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
		common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
		common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
		// The background is set first so that getBackground returns the frame animation. The cast
		// on the next line works only if loading_image is an animation-list resource.
		common_progress_iv.setBackgroundResource(R.anim.loading_image);
		animationDrawable = (AnimationDrawable) common_progress_iv
				.getBackground();
		name1 = (TextView) findViewById(R.id.name1);
		name2 = (TextView) findViewById(R.id.name2);
		dengji1 = (ImageView) findViewById(R.id.dengji1);
		dengji2 = (ImageView) findViewById(R.id.dengji2);
		fukuanfangshi = (TextView) findViewById(R.id.fukuanfangshi);
		chengjiaojine = (TextView) findViewById(R.id.chengjiaojine);
		myListView = (MyListView) findViewById(R.id.myListView);
		
		// Corner badge for the order status. getDetail sets its drawable for each status from 0 to
		// 7.
		iv_yuding = (ImageView) findViewById(R.id.iv_yuding);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		statu0_ll = (LinearLayout) findViewById(R.id.status_ll0);
		statu1_ll = (LinearLayout) findViewById(R.id.status_ll1);
		statu2_ll = (LinearLayout) findViewById(R.id.status_ll2);
		// All panels start hidden until a load decides which one fits, so no action shows before
		// the status is known.
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		statu0_tv1 = (TextView) findViewById(R.id.status0_tv1);
		statu0_tv2 = (TextView) findViewById(R.id.status0_tv2);
		statu0_but1 = (TextView) findViewById(R.id.status0_but1);
		
		statu0_but2 = (TextView) findViewById(R.id.status0_but2);
		statu1_tv = (TextView) findViewById(R.id.status1_tv);
		statu1_et = (EditText) findViewById(R.id.status1_et);
		statu1_but = (TextView) findViewById(R.id.status1_but);
		statu2_tv = (TextView) findViewById(R.id.status2_tv);
		statu2_but = (TextView) findViewById(R.id.status2_but);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts a new detail request. Nothing cancels a request that is still
		// running, so two loads can overlap, and the one that finishes last decides what the
		// screen shows.
		new getDetail().execute();
	}
	@Override
	protected void onDestroy() {
		// The countdown messages post themselves again every second, so they are removed here to
		// stop them from updating views after the activity is gone.
		handler.removeMessages(31);
		handler.removeMessages(32);
		handler.removeMessages(41);
		handler.removeMessages(42);
		super.onDestroy();
	}
	/**
	 * Public method with a View parameter, used as a click handler. It does nothing before the
	 * first successful load. With index 1 it dials the seller's mobile, and with any other index
	 * it dials getMobile.
	 */
	public void BoDaDianHua(View v) {
		if (detailEntity!=null) {
			if (index==1) {
				ToolPhone.toCallPhoneActivity(this,
						detailEntity.getSellerMobile());
			}else{
				ToolPhone.toCallPhoneActivity(this,
						detailEntity.getMobile());
			}
		}
	}
	/**
	 * Logged-in users open the message screen addressed to the other side, as BoDaDianHua chooses:
	 * the seller when index is 1, the buyer for any other index; everyone else is sent to
	 * LoginActivity. A logged-in tap does nothing until details have loaded.
	 */
	public void ZhanNeiXin(View v) {
		if (Common.currUser != null && Common.currUser.isLogin()) {
			if (detailEntity == null) {
				return;
			}
			Intent intent = new Intent(OrderDetailActivity.this,
					ZhanNeiXinActivity.class);
			if (index==1) {
				intent.putExtra("ToName", detailEntity.getSeller());
				intent.putExtra("ToID", detailEntity.getSellerID());
			}else{
				intent.putExtra("ToName", detailEntity.getUser());
				intent.putExtra("ToID", detailEntity.getUserID());
			}
			startActivity(intent);
			overridePendingTransition(R.anim.translate_in,
					R.anim.translate_out);
		}else{
			Intent intent = new Intent(OrderDetailActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_out_back,
					R.anim.translate_in_back);
		}
	}
	@Override
	public void onBackPressed() {
		// The back transition is applied after super finishes the activity, so it replaces the
		// default exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}
	/**
	 * Back arrow in the title bar. It finishes with the same transition as the system back key.
	 */
	public void clickLeft(View v) {
		finish();
		overridePendingTransition(R.anim.translate_out_back,
				R.anim.translate_in_back);
	}
	
	private ImageView iv_yuding;
	
	/**
	 * Status 1: there is one row with the deposit still due. The locked branch, where isClock
	 * equals "1", only shows the locked text. getIsClock must not be null, because equals is
	 * called on it.
	 */
	private void zhuangtai1() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		JiLuEntity entity = new JiLuEntity();
		if (index==1) {
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiweifu1");
			entity.setType("应付金额：");
			// The deposit is shown as the server sent it, with 元 added and no numeric parsing.
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setBackgroundResource(R.drawable.button_selector_background);
				statu2_but.setText("支付定金");
				statu2_but.setClickable(true);
				statu2_but.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result of this launch comes back with request code 1000, and
						// onActivityResult then closes this screen. The extras pass index as the
						// string "1" and the total price as orderMoney.
						Intent intent = new Intent(OrderDetailActivity.this,PaytypeActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("index", "1");
						intent.putExtra("orderName", "买车定金");
						intent.putExtra("orderMoney", detailEntity.getTotalPrice());
						intent.putExtra("orderNumber", detailEntity.getOrderNo());
						startActivityForResult(intent, 1000);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
					}
				});
				// In this branch the countdown label shows fixed text. Status 1 starts no
				// countdown message.
				statu2_tv.setText("剩余交易时间：请支付买车订金\n\n友   情  提  示：卖方应当支付买方定金的50%作为诚意金");
				
			}
		}else if (index==2) {
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiweifu1");
			entity.setType("应付金额：");
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				// For index 2 the button uses the rounded background and is not clickable. It
				// shows the next step but has no listener in this status.
				statu2_but.setBackgroundResource(R.drawable.button_enable_round_circle_background);
				statu2_but.setText("支付诚意金");
				// The same 15 is passed through Utils.dip2px for all four sides, so the padding is
				// the same on each edge.
				statu2_but.setPadding(Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15),Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15));
				statu2_but.setClickable(false);
				statu2_tv.setText("剩余交易时间：等待买家支付订金\n\n友   情  提  示：你应当支付买方定金的50%作为诚意金");
			}
		}
		jiLuEntities.add(entity);
	}
	/**
	 * Status 2: there are two rows, the buyer's paid deposit and the seller's earnest money still
	 * due. The earnest money and its time are shown as raw strings, with no 元 added.
	 */
	private void zhuangtai2() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (index==1) {
			JiLuEntity entity = new JiLuEntity();
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiyifu1");
			entity.setType("已付金额：");
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime(detailEntity.getDepositTime());
			
			JiLuEntity entity1 = new JiLuEntity();
			entity1.setName("卖       方：");
			entity1.setImgName("zhuangtaichengyi1");
			entity1.setType("应付金额：");
			entity1.setMoney(detailEntity.getEarnestMoney());
			entity1.setTime(detailEntity.getEarnestMoneyTime());
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				// For index 1 the two-button panel appears. Refund is active, while the
				// final-payment button keeps the disabled background and is not clickable.
				statu0_ll.setVisibility(View.VISIBLE);
				statu0_but1.setBackgroundResource(R.drawable.button_selector_background);
				statu0_but1.setClickable(true);
				statu0_but1.setText("申请退款");
				statu0_but1.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAlterDialog();
						
					}
				});
				statu0_but2.setBackgroundResource(R.drawable.button_enable_round_circle_background);
				statu0_but2.setText("支付尾款");
				statu0_but2.setClickable(false);
				statu0_tv1.setText("剩余交易时间：等待卖家支付诚意金");
				statu0_tv2.setText("友   情  提  示：卖方应当支付买方定金的50%作为诚意金");
			}
			jiLuEntities.add(entity);
			jiLuEntities.add(entity1);
		}else if (index==2) {
			JiLuEntity entity = new JiLuEntity();
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiyifu1");
			entity.setType("已付金额：");
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime(detailEntity.getDepositTime());
			
			JiLuEntity entity1 = new JiLuEntity();
			entity1.setName("卖       方：");
			entity1.setImgName("zhuangtaichengyi1");
			entity1.setType("应付金额：");
			entity1.setMoney(detailEntity.getEarnestMoney());
			entity1.setTime(detailEntity.getEarnestMoneyTime());
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setBackgroundResource(R.drawable.button_selector_background);
				statu2_but.setText("支付诚意金");
				statu2_but.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The earnest money screen is started without asking for a result. Coming
						// back triggers onResume, which reloads the order and shows the new
						// status.
						Intent intent = new Intent(OrderDetailActivity.this,ChengYiJinPaymentActivity.class);
						intent.putExtra("tag", 1);
						intent.putExtra("money", detailEntity.getEarnestMoney());
						intent.putExtra("orderNumber", detailEntity.getOrderNo());
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
					}
				});
				statu2_but.setPadding(Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15),Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15));
				statu2_but.setClickable(true);
				statu2_tv.setText("剩余交易时间：请支付诚意金\n\n友   情  提  示：你应当支付买方定金的50%作为诚意金");
			}
			jiLuEntities.add(entity);
			jiLuEntities.add(entity1);
		}
	}
	/**
	 * Status 3: there are three rows, deposit paid, earnest paid and the remainder due. The
	 * remainder is the total price minus the deposit, so both must be numeric strings for
	 * Double.parseDouble.
	 */
	private void zhuangtai3() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (index==1) {
			JiLuEntity entity = new JiLuEntity();
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiyifu1");
			entity.setType("已付金额：");
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime(detailEntity.getDepositTime());
			JiLuEntity entity1 = new JiLuEntity();
			entity1.setName("卖       方：");
			entity1.setImgName("zhuangtaichengyi2");
			entity1.setType("已付金额：");
			entity1.setMoney(detailEntity.getEarnestMoney());
			entity1.setTime(detailEntity.getEarnestMoneyTime());
			JiLuEntity entity2 = new JiLuEntity();
			entity2.setName("买       方：");
			entity2.setImgName("zhuangtaiweikuan1");
			entity2.setType("应付金额：");
			// Worked example: a total of "200000" and a deposit of "20000" give 180000.0, which
			// shows as "180000.0元" because Double's string form always has a decimal part.
			entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
			entity2.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu0_ll.setVisibility(View.VISIBLE);
				statu0_but1.setBackgroundResource(R.drawable.button_selector_background);
				statu0_but1.setClickable(true);
				statu0_but1.setText("申请退款");
				statu0_but1.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAlterDialog();
					}
				});
				statu0_but2.setBackgroundResource(R.drawable.button_selector_background);
				statu0_but2.setText("支付尾款");
				statu0_but2.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tag 3 marks the final payment. The money extra is the same difference as
						// the row, but without 元; for example it is "180000.0".
						Intent intent = new Intent(OrderDetailActivity.this,ChengYiJinPaymentActivity.class);
						intent.putExtra("tag", 3);
						intent.putExtra("money", (Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"");
						intent.putExtra("orderNumber", detailEntity.getOrderNo());
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
					}
				});
				statu0_but2.setClickable(true);
				// Starts the status-0 countdown. getDetail removes it before the next status is
				// applied, so a reload never leaves two copies running.
				handler.sendEmptyMessage(31);
				statu0_tv2.setText("友   情  提  示：请您于交易时间截止前完成交易，否则定金可能无法退回");
			}
			jiLuEntities.add(entity);
			jiLuEntities.add(entity1);
			jiLuEntities.add(entity2);
		}else if (index==2) {
			JiLuEntity entity = new JiLuEntity();
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiyifu1");
			entity.setType("已付金额：");
			entity.setMoney(detailEntity.getDeposit()+"元");
			entity.setTime(detailEntity.getDepositTime());
			JiLuEntity entity1 = new JiLuEntity();
			entity1.setName("卖       方：");
			entity1.setImgName("zhuangtaichengyi2");
			entity1.setType("已付金额：");
			entity1.setMoney(detailEntity.getEarnestMoney());
			entity1.setTime(detailEntity.getEarnestMoneyTime());
			JiLuEntity entity2 = new JiLuEntity();
			entity2.setName("买       方：");
			entity2.setImgName("zhuangtaiweikuan1");
			entity2.setType("应付金额：");
			entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
			entity2.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setBackgroundResource(R.drawable.button_selector_background);
				// For index 2 the single button opens the same refund-reason dialog as the buyer's
				// refund button.
				statu2_but.setText("诚意金退款");
				statu2_but.setPadding(Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15),Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15));
				statu2_but.setClickable(true);
				statu2_but.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAlterDialog();
					}
				});
				// The status-2 countdown writes both the remaining time and the notice into
				// statu2_tv on every tick, so no static text is set here.
				handler.sendEmptyMessage(32);
			}
			jiLuEntities.add(entity);
			jiLuEntities.add(entity1);
			jiLuEntities.add(entity2);
		}
	}
	/**
	 * Status 4: there is one row with the full price due. Like zhuangtai1, it creates a single
	 * entity before branching and adds it after, so the row is added even when index is neither 1
	 * nor 2.
	 */
	private void zhuangtai4() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		JiLuEntity entity = new JiLuEntity();
		if (index==1) {
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiquankuan2");
			entity.setType("应付金额：");
			// Parsing and joining the total price again normalises its form; for example "150000"
			// shows as "150000.0元".
			entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
			entity.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setBackgroundResource(R.drawable.button_selector_background);
				statu2_but.setText("支付全款");
				statu2_but.setClickable(true);
				// The countdown for this status is based on the create time, not the earnest money
				// time. It starts before the listener is attached, but it first runs when the main
				// thread next handles messages.
				handler.sendEmptyMessage(41);
				statu2_but.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this,ChengYiJinPaymentActivity.class);
						intent.putExtra("tag", 2);
						// Tag 2 marks the full payment. The money extra is the parsed total price
						// as a plain string.
						intent.putExtra("money", Double.parseDouble(detailEntity.getTotalPrice())+"");
						intent.putExtra("orderNumber", detailEntity.getOrderNo());
						startActivity(intent);
						overridePendingTransition(R.anim.translate_in,
								R.anim.translate_out);
					}
				});
			}
		}else if (index==2) {
			entity.setName("买       方：");
			entity.setImgName("zhuangtaiquankuan2");
			entity.setType("应付金额：");
			entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
			entity.setTime("等待支付");
			if (detailEntity.getIsClock().equals("1")) {
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setVisibility(View.VISIBLE);
				statu2_but.setText("订单已锁定");
				statu2_tv.setVisibility(View.GONE);
			}else{
				statu2_ll.setVisibility(View.VISIBLE);
				statu2_but.setBackgroundResource(R.drawable.button_enable_round_circle_background);
				statu2_but.setText("支付诚意金");
				statu2_but.setPadding(Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15),Utils.dip2px(OrderDetailActivity.this, 15), Utils.dip2px(OrderDetailActivity.this, 15));
				statu2_but.setClickable(false);
				// For index 2 the button is styled and then hidden, so only the countdown text
				// started by message 42 shows in this panel.
				statu2_but.setVisibility(View.GONE);
				handler.sendEmptyMessage(42);
			}
		}
		jiLuEntities.add(entity);
	}
	/**
	 * Status 5: the payment is done. With the pay type 全款 there is one fully paid row. Any other
	 * pay type gives three paid rows: deposit, earnest money and the final amount. getPayType must
	 * not be null.
	 */
	private void zhuangtai5() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (detailEntity.getPayType().equals("全款")) {
			JiLuEntity entity = new JiLuEntity();
			if (index==1) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					// For index 1 the two-button panel offers a refund and confirming receipt of
					// the car. Both buttons are made clickable with new listeners.
					statu0_ll.setVisibility(View.VISIBLE);
					statu0_but1.setBackgroundResource(R.drawable.button_selector_background);
					statu0_but1.setText("申请退款");
					statu0_but1.setClickable(true);
					statu0_but1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAlterDialog();
						}
					});
					statu0_but2.setBackgroundResource(R.drawable.button_selector_background);
					statu0_but2.setText("确认收车");
					statu0_but2.setClickable(true);
					statu0_but2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirmation dialog. Only its confirm button calls ShouHuoTask.
							showAlterDialog2();
						}
					});
					statu0_tv1.setText("剩余交易时间：交易已经完成");
					statu0_tv2.setText("友   情  提  示：请尽快联系卖方进行车辆交接");
				}
			}else if (index==2) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					// For index 2 only the notice shows, and the button is hidden.
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.GONE);
					statu2_tv.setText("友   情  提  示：买方已经支付全款，请尽快联系买方进行车辆交接");
				}
			}
			jiLuEntities.add(entity);
		}else{
			if (index==1) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				// The final-amount row uses the same total-minus-deposit difference as status 3,
				// but is labelled as paid and carries the full money time.
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu0_ll.setVisibility(View.VISIBLE);
					statu0_but1.setBackgroundResource(R.drawable.button_selector_background);
					statu0_but1.setText("申请退款");
					statu0_but1.setClickable(true);
					statu0_but1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAlterDialog();
						}
					});
					statu0_but2.setBackgroundResource(R.drawable.button_selector_background);
					statu0_but2.setText("确认收车");
					statu0_but2.setClickable(true);
					statu0_but2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAlterDialog2();
						}
					});
					statu0_tv1.setText("剩余交易时间：交易已经完成");
					statu0_tv2.setText("友   情  提  示：请尽快联系卖方进行车辆交接");
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}else if (index==2) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.GONE);
					statu2_tv.setText("友   情  提  示：买方已经支付全款，请尽快联系买方进行车辆交接");
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}
		}
	}
	/**
	 * Status 6: the car has been received. The rows match status 5, but for index 1 the review
	 * panel appears instead of the refund and receipt buttons.
	 */
	private void zhuangtai6() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (detailEntity.getPayType().equals("全款")) {
			JiLuEntity entity = new JiLuEntity();
			if (index==1) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu1_ll.setVisibility(View.VISIBLE);
					statu1_but.setBackgroundResource(R.drawable.button_selector_background);
					statu1_but.setText("提交评价");
					statu1_but.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The review text is read when the button is tapped, not when the
							// panel is built. It is sent even when empty, because there is no
							// length check on this path.
							new PingLunTask().execute(statu1_et.getText().toString());
						}
					});
					statu1_but.setClickable(true);
					statu1_tv.setText("友   情  提  示：交易已完成，请您对本次交易进行评价。");
				}
			}else if (index==2) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					// For index 2 this status shows only the text that a review is being awaited,
					// and the button is hidden.
					statu2_tv.setText("温馨提示：交易已经完成，等待买家进行评价");
					statu2_but.setVisibility(View.GONE);
				}
			}
			jiLuEntities.add(entity);
		}else{
			if (index==1) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu1_ll.setVisibility(View.VISIBLE);
					statu1_but.setBackgroundResource(R.drawable.button_selector_background);
					statu1_but.setText("提交评价");
					statu1_but.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PingLunTask().execute(statu1_et.getText().toString());
						}
					});
					statu1_but.setClickable(true);
					statu1_tv.setText("友   情  提  示：交易已完成，请您对本次交易进行评价。");
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}else if (index==2) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_tv.setText("温馨提示：交易已经完成，等待买家进行评价");
					statu2_but.setVisibility(View.GONE);
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}
		}
	}
	/**
	 * Status 0 uses the loaded evaluation to choose what each side sees. pingjiaEntity must be
	 * non-null here, because its getters are called without a check.
	 */
	private void zhuangtai0() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (detailEntity.getPayType().equals("全款")) {
			JiLuEntity entity = new JiLuEntity();
			if (index==1) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.GONE);
					// An answer counts as present only if it is not empty and not the literal text
					// "null". A JSON null that was turned into that string therefore counts as no
					// reply.
					if (!TextUtils.isEmpty(pingjiaEntity.getAnswer())&&!"null".equals(pingjiaEntity.getAnswer())) {
						statu2_tv.setText("卖家回复："+pingjiaEntity.getAnswer());
					}else{
						statu2_tv.setText("卖家回复：等待卖家进行回复");
					}
				}
			}else if (index==2) {
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiquankuan1");
				entity.setType("已付金额：");
				entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
				entity.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					// For index 2 an existing answer shows the buyer's comment read-only. Without
					// one, the input panel opens, with the buyer's comment as its prompt, so that
					// a reply can be submitted.
					if (!TextUtils.isEmpty(pingjiaEntity.getAnswer())&&!"null".equals(pingjiaEntity.getAnswer())) {
						statu2_ll.setVisibility(View.VISIBLE);
						statu2_but.setVisibility(View.GONE);
						statu2_tv.setText("买家评论："+pingjiaEntity.getContents());
					}else{
						statu1_ll.setVisibility(View.VISIBLE);
						statu1_but.setVisibility(View.VISIBLE);
						statu1_et.setVisibility(View.VISIBLE);
						statu1_but.setBackgroundResource(R.drawable.button_selector_background);
						statu1_but.setText("提交评价");
						statu1_but.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// PingLunTask sends this text as "Answer" when index is 2, and as
								// "Contents" with the user id when index is 1.
								new PingLunTask().execute(statu1_et.getText().toString());
							}
						});
						statu1_but.setClickable(true);
						statu1_tv.setText("买家评论："+pingjiaEntity.getContents());
					}
				}
			}
			jiLuEntities.add(entity);
		}else{
			if (index==1) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(pingjiaEntity.getAnswer())&&!"null".equals(pingjiaEntity.getAnswer())) {
						statu2_tv.setText("卖家回复："+pingjiaEntity.getAnswer());
					}else{
						statu2_tv.setText("卖家回复：等待卖家进行回复");
					}
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}else if (index==2) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				entity.setImgName("zhuangtaiyifu1");
				entity.setType("已付金额：");
				entity.setMoney(detailEntity.getDeposit()+"元");
				entity.setTime(detailEntity.getDepositTime());
				JiLuEntity entity1 = new JiLuEntity();
				entity1.setName("卖       方：");
				entity1.setImgName("zhuangtaichengyi2");
				entity1.setType("已付金额：");
				entity1.setMoney(detailEntity.getEarnestMoney());
				entity1.setTime(detailEntity.getEarnestMoneyTime());
				JiLuEntity entity2 = new JiLuEntity();
				entity2.setName("买       方：");
				entity2.setImgName("zhuangtaiweikuan2");
				entity2.setType("已付金额：");
				entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
				entity2.setTime(detailEntity.getFullMoneyTime());
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					if (!TextUtils.isEmpty(pingjiaEntity.getAnswer())&&!"null".equals(pingjiaEntity.getAnswer())) {
						statu2_ll.setVisibility(View.VISIBLE);
						statu2_but.setVisibility(View.GONE);
						statu2_tv.setText("买家评论："+pingjiaEntity.getContents());
					}else{
						statu1_ll.setVisibility(View.VISIBLE);
						statu1_but.setVisibility(View.VISIBLE);
						statu1_et.setVisibility(View.VISIBLE);
						statu1_but.setBackgroundResource(R.drawable.button_selector_background);
						statu1_but.setText("提交评价");
						statu1_but.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new PingLunTask().execute(statu1_et.getText().toString());
							}
						});
						statu1_but.setClickable(true);
						statu1_tv.setText("买家评论："+pingjiaEntity.getContents());
					}
				}
				jiLuEntities.add(entity);
				jiLuEntities.add(entity1);
				jiLuEntities.add(entity2);
			}
		}
	}
	/**
	 * Status 7 builds its rows from whichever payment times are present. It does not assume which
	 * steps happened, so the list can hold one, two or three rows.
	 */
	private void zhuangtai7() {
		statu0_ll.setVisibility(View.GONE);
		statu1_ll.setVisibility(View.GONE);
		statu2_ll.setVisibility(View.GONE);
		jiLuEntities.clear();
		if (detailEntity.getPayType().equals("全款")) {
			JiLuEntity entity = new JiLuEntity();
			if (index==1) {
				entity.setName("买       方：");
				// An empty full money time means the total is still due. Any non-empty value is
				// shown as the payment time of a paid row.
				if (TextUtils.isEmpty(detailEntity.getFullMoneyTime())) {
					entity.setImgName("zhuangtaiquankuan2");
					entity.setType("应付金额：");
					entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
					entity.setTime("等待付款");
				}else{
					entity.setImgName("zhuangtaiquankuan1");
					entity.setType("已付金额：");
					entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
					entity.setTime(detailEntity.getFullMoneyTime());
				}
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					// This status shows the button and hides the text, but sets no text or
					// listener on the button in either branch.
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_tv.setVisibility(View.GONE);
				} 
			}else if (index==2) {
				entity.setName("买       方：");
				if (TextUtils.isEmpty(detailEntity.getFullMoneyTime())) {
					entity.setImgName("zhuangtaiquankuan2");
					entity.setType("应付金额：");
					entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
					entity.setTime("等待付款");
				}else{
					entity.setImgName("zhuangtaiquankuan1");
					entity.setType("已付金额：");
					entity.setMoney(Double.parseDouble(detailEntity.getTotalPrice())+"元");
					entity.setTime(detailEntity.getFullMoneyTime());
				}
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_tv.setVisibility(View.GONE);
				}
			}
			jiLuEntities.add(entity);
		}else{
			if (index==1) {
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				// Without a deposit time only the due-deposit row is added and the deeper checks
				// are skipped. For example, an empty deposit time gives exactly one row.
				if (TextUtils.isEmpty(detailEntity.getDepositTime())) {
					entity.setImgName("zhuangtaiweifu1");
					entity.setType("应付金额：");
					entity.setMoney(detailEntity.getDeposit()+"元");
					entity.setTime("等待付款");
					jiLuEntities.add(entity);
				}else{
					entity.setImgName("zhuangtaiyifu1");
					entity.setType("已付金额：");
					entity.setMoney(detailEntity.getDeposit()+"元");
					entity.setTime(detailEntity.getDepositTime());
					jiLuEntities.add(entity);
					JiLuEntity entity1 = new JiLuEntity();
					// The earnest money time holds the literal text 等待支付 when it is still unpaid.
					// In that case the list stops at two rows, and the final-amount row is not
					// added.
					if (detailEntity.getEarnestMoneyTime().equals("等待支付")) {
						entity1.setName("卖       方：");
						entity1.setImgName("zhuangtaichengyi1");
						entity1.setType("应付金额：");
						entity1.setMoney(detailEntity.getEarnestMoney());
						entity1.setTime(detailEntity.getEarnestMoneyTime());
						jiLuEntities.add(entity1);
					}else{
						entity1.setName("卖       方：");
						entity1.setImgName("zhuangtaichengyi2");
						entity1.setType("已付金额：");
						entity1.setMoney(detailEntity.getEarnestMoney());
						entity1.setTime(detailEntity.getEarnestMoneyTime());
						jiLuEntities.add(entity1);
						JiLuEntity entity2 = new JiLuEntity();
						// Worked example: a deposit time set, an earnest time that is a date, and
						// an empty full money time give three rows, the last one the remainder due
						// with 等待支付 as its time.
						if (TextUtils.isEmpty(detailEntity.getFullMoneyTime())) {
							entity2.setName("买       方：");
							entity2.setImgName("zhuangtaiweikuan1");
							entity2.setType("应付金额：");
							entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
							entity2.setTime("等待支付");
							jiLuEntities.add(entity2);
						}else{
							entity2.setName("买       方：");
							entity2.setImgName("zhuangtaiweikuan2");
							entity2.setType("已付金额：");
							entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
							entity2.setTime(detailEntity.getFullMoneyTime());
							jiLuEntities.add(entity2);
						}
					}
				}
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_tv.setVisibility(View.GONE);
				}
			}else if (index==2) {
				// Same row logic as the index 1 branch above, including the checks for a deposit
				// time, the earnest money time text and the full money time.
				JiLuEntity entity = new JiLuEntity();
				entity.setName("买       方：");
				if (TextUtils.isEmpty(detailEntity.getDepositTime())) {
					entity.setImgName("zhuangtaiweifu1");
					entity.setType("应付金额：");
					entity.setMoney(detailEntity.getDeposit()+"元");
					entity.setTime("等待付款");
					jiLuEntities.add(entity);
				}else{
					entity.setImgName("zhuangtaiyifu1");
					entity.setType("已付金额：");
					entity.setMoney(detailEntity.getDeposit()+"元");
					entity.setTime(detailEntity.getDepositTime());
					jiLuEntities.add(entity);
					JiLuEntity entity1 = new JiLuEntity();
					if (detailEntity.getEarnestMoneyTime().equals("等待支付")) {
						entity1.setName("卖       方：");
						entity1.setImgName("zhuangtaichengyi1");
						entity1.setType("应付金额：");
						entity1.setMoney(detailEntity.getEarnestMoney());
						entity1.setTime(detailEntity.getEarnestMoneyTime());
						jiLuEntities.add(entity1);
					}else{
						entity1.setName("卖       方：");
						entity1.setImgName("zhuangtaichengyi2");
						entity1.setType("已付金额：");
						entity1.setMoney(detailEntity.getEarnestMoney());
						entity1.setTime(detailEntity.getEarnestMoneyTime());
						jiLuEntities.add(entity1);
						JiLuEntity entity2 = new JiLuEntity();
						if (TextUtils.isEmpty(detailEntity.getFullMoneyTime())) {
							entity2.setName("买       方：");
							entity2.setImgName("zhuangtaiweikuan1");
							entity2.setType("应付金额：");
							entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
							entity2.setTime("等待支付");
							jiLuEntities.add(entity2);
						}else{
							entity2.setName("买       方：");
							entity2.setImgName("zhuangtaiweikuan2");
							entity2.setType("已付金额：");
							entity2.setMoney((Double.parseDouble(detailEntity.getTotalPrice())-Double.parseDouble(detailEntity.getDeposit()))+"元");
							entity2.setTime(detailEntity.getFullMoneyTime());
							jiLuEntities.add(entity2);
						}
					}
				}
				if (detailEntity.getIsClock().equals("1")) {
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_but.setText("订单已锁定");
					statu2_tv.setVisibility(View.GONE);
				}else{
					statu2_ll.setVisibility(View.VISIBLE);
					statu2_but.setVisibility(View.VISIBLE);
					statu2_tv.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Refund-reason dialog. The reason is typed into the input with id content, and confirm only
	 * starts TuiKuanTask when the input has at least one character.
	 */
	private void showAlterDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		View view = View.inflate(this, R.layout.dialog_input, null);
		TextView view1 = (TextView) view.findViewById(R.id.content);
		final TextView quxiao = (TextView) view.findViewById(R.id.left);
		quxiao.setText("取消");
		final TextView queren = (TextView) view.findViewById(R.id.right);
		queren.setText("退款");
		// view1 and content are both looked up by R.id.content. Only content is used, and it is
		// read as the reason text.
		final EditText content = (EditText) view.findViewById(R.id.content);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only triggers message 100. The dialog is not dismissed, so the user
				// can type a reason and tap again.
				if (content.getText().length()<=0) {
					handler.sendEmptyMessage(100);
					
				}else{
					// The task is created with the reason, and the dialog is dismissed without
					// waiting for the request. The task's result is shown later as a reload or a
					// toast.
					new TuiKuanTask(content.getText().toString()).execute();
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		// A touch outside closes the dialog just like cancel, and no refund is sent.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Confirm-receipt dialog with a fixed question. Confirm runs ShouHuoTask and closes the dialog
	 * at once, and cancel only closes it.
	 */
	private void showAlterDialog2() {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		View view = View.inflate(this, R.layout.dialog_alert, null);
		TextView title = (TextView) view.findViewById(R.id.content);
		final TextView quxiao = (TextView) view.findViewById(R.id.left);
		quxiao.setText("取消");
		final TextView queren = (TextView) view.findViewById(R.id.right);
		queren.setText("确定");
		title.setText("确定要进行收车吗？");
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShouHuoTask().execute();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is used only for the PaytypeActivity launch. Because either condition
		// is enough, any return from that screen, including a cancel, closes this activity.
		if (requestCode ==1000||resultCode==1000) {
			finish();
		}
	}
	/**
	 * Renders jiLuEntities. Every row also shows the order number from detailEntity, so the
	 * adapter must not be asked to draw before a successful load.
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jiLuEntities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the JiLuEntity. Callers that want row data
			// must index jiLuEntities themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, but its child views are looked up again on each call,
			// because no holder is stored.
			if (convertView == null) {
				convertView = View.inflate(OrderDetailActivity.this,
						R.layout.activity_order_detail_item, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.zhuangtai_tv);
			ImageView zhuangtai = (ImageView) convertView
					.findViewById(R.id.zhuangtai_iv);
			TextView type = (TextView) convertView.findViewById(R.id.type);
			TextView money = (TextView) convertView.findViewById(R.id.money);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView tv_ordernumber = (TextView) convertView.findViewById(R.id.tv_ordernumber);
		
			// The image is chosen by resource name at run time. The entity's imgName, for example
			// "zhuangtaiyifu1", must match a drawable in this package.
			zhuangtai.setImageResource(getResources().getIdentifier(
					jiLuEntities.get(position).getImgName(), "drawable",
					getPackageName()));
			name.setText(jiLuEntities.get(position).getName());
			type.setText(jiLuEntities.get(position).getType());
			money.setText(jiLuEntities.get(position).getMoney());
			time.setText(jiLuEntities.get(position).getTime());
			tv_ordernumber.setText(detailEntity.getOrderNo());
			return convertView;
		}
	}

	/**
	 * Fetches the order and applies it to the screen. The result string is "network" when offline,
	 * "y" when parsing succeeds and "n" when the server reports a failure or any exception occurs.
	 */
	private class getDetail extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The network check runs in onPreExecute on the main thread. AsyncTask runs
			// onPreExecute before doInBackground, so flag is set before the background step reads
			// it.
			if (!Utils.isOpenNetwork(OrderDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "detail");
			map.put("id", id);
			try {
				// The detail request is a POST to the order endpoint with only action and id, so
				// it needs no logged-in user.
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					// detailEntity is assigned before the evaluation is parsed. If "Evalution" is
					// missing, the exception path returns "n", but detailEntity already holds the
					// new order.
					detailEntity = OrderDetailEntity.getInstance(ob
							.getJSONObject("result"));
					pingjiaEntity = OrderPingJiaEntity.getInstance(ob
							.getJSONObject("result").getJSONObject("Evalution"));
					return "y";
				} else {
					// On a nonzero ret the failure text is read from "Msg". If that key is
					// missing, the JSONException is caught and the default 加载失败 is shown instead.
					msg = ob.getString("Msg");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden only inside this check, so it is hidden only when the
			// animation is still running.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(OrderDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				tv_title.setText(detailEntity.getTitle());
				tv_content.setText("行驶里程："+detailEntity.getMileage()+"公里\n上牌时间："+Utils.getTimeMonthAndDay(detailEntity.getGetLicenseTime(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
				// The price is divided by 10000 and shown in bold with the 万 suffix. For example,
				// "158000" becomes 15.8, and Html.fromHtml renders 出售价格<b>15.8</b>万.
				String money = "出售价格<b>"+Double.parseDouble(detailEntity.getTotalPrice())/10000+"</b>万";
				tv_money.setText(Html.fromHtml(money));
				imageLoader.displayImage(Common.HOST+detailEntity.getImgUrl(),
						iv_pic, options);
				// The countdown of the last load stops here; the status method below starts the one
				// the order still needs. statu2_tv shows again unless the status hides it.
				handler.removeMessages(31);
				handler.removeMessages(32);
				handler.removeMessages(41);
				handler.removeMessages(42);
				// The label is made visible again because locked branches hide it on earlier
				// loads. Without this, a reload into an unlocked status would leave its text
				// hidden.
				statu2_tv.setVisibility(View.VISIBLE);
				// The status must be an integer string, or parseInt throws on the main thread. A
				// value outside 0 to 7 matches no case, so the panels and rows from the previous
				// load stay as they were.
				int type = Integer.parseInt(detailEntity.getStatus());
				switch (type) {
				case 0:
					iv_yuding.setImageResource(R.drawable.jiaobiaowancheng);
					zhuangtai0();
					break;
				case 1:
					iv_yuding.setImageResource(R.drawable.yiyuding);
					zhuangtai1();
					break;
				case 2:
					iv_yuding.setImageResource(R.drawable.jiaobiaochengyijin);
					zhuangtai2();
					break;
				case 3:
					iv_yuding.setImageResource(R.drawable.daifuweikuan);
					zhuangtai3();
					break;
				case 4:
					iv_yuding.setImageResource(R.drawable.daifuquankuan);
					zhuangtai4();
					break;
				case 5:
					iv_yuding.setImageResource(R.drawable.jiaobiaoquankuan);
					zhuangtai5();
					break;
				case 6:
					iv_yuding.setImageResource(R.drawable.yishouche);
					zhuangtai6();
					break;
				case 7:
					iv_yuding.setImageResource(R.drawable.jiaobiaoguanbi);
					zhuangtai7();
					break;
				default:
					break;
				}
				name1.setText("卖       方："+detailEntity.getSeller());
				name2.setText("买       方："+detailEntity.getUser());
				// The level string is lower-cased with Locale.ROOT to give a drawable name, so a
				// level "ABC" loads the drawable named abc. Locale.ROOT keeps the result the same
				// on any device locale.
				dengji1.setImageResource(getResources().getIdentifier(detailEntity.getSellerLevel().toLowerCase(Locale.ROOT), "drawable",
						getPackageName()));
				dengji2.setImageResource(getResources().getIdentifier(detailEntity.getUserLevel().toLowerCase(Locale.ROOT), "drawable",
						getPackageName()));
				fukuanfangshi.setText("付款方式："+detailEntity.getPayType());
				// Uses the same divide-by-10000 conversion as the header price, so 158000 shows as
				// 成交金额：15.8万.
				chengjiaojine.setText("成交金额："+Double.parseDouble(detailEntity.getTotalPrice())/10000+"万");
				// Sent after the status method has refilled jiLuEntities, so the list binds or
				// refreshes with the new rows.
				handler.sendEmptyMessage(0);
			} else if ("n".equals(result)) {
				MyToast.show(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Posts a refund request with the reason from the dialog. A success reloads the order, so the
	 * new status decides which buttons remain.
	 */
	private class TuiKuanTask extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		private String RefundReason;

		public TuiKuanTask(String RefundReason) {
			this.RefundReason = RefundReason;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(OrderDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "refund");
			// Needs Common.currUser to be set, because its id is read here before the try block.
			map.put("UserID", Common.currUser.getID());
			map.put("RefundReason", RefundReason);
			// The order id goes under userRefundOrder when index is 1 and under sellerRefundOrder
			// when index is 2. With any other index neither key is sent.
			if (index==1) {
				map.put("userRefundOrder", id);
			}else if (index==2) {
				map.put("sellerRefundOrder", id);
			}
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					return "y";
				} else {
					// Failures from this endpoint read their text from "message". If that key is
					// missing, the catch returns "n" with the default 加载失败.
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(OrderDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// A new getDetail call runs, so the status, the rows and the countdowns all come
				// from a fresh server response.
				new getDetail().execute();
			} else {
				MyToast.show(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Posts action editstatus for this order with the current user's id. It is started only from
	 * the confirm-receipt dialog, and it reloads the order on success.
	 */
	private class ShouHuoTask extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isOpenNetwork(OrderDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "editstatus");
			map.put("UserID", Common.currUser.getID());
			map.put("RequestOrder", id);
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					return "y";
				} else {
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(OrderDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// When the server accepts, the screen is rebuilt from a fresh load instead of
				// being changed locally.
				new getDetail().execute();
			} else {
				MyToast.show(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Posts a review or a reply for the order. The text arrives as params[0] from the statu1
	 * input, and a success reloads the order.
	 */
	private class PingLunTask extends AsyncTask<String, String, String> {
		private boolean flag;
		private String msg = "加载失败";
		private String NET_WORK = "network";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The keyboard is hidden before the overlay appears, so the loading view is not
			// covered by it.
			Utils.hindKey(OrderDetailActivity.this, statu1_et);
			if (!Utils.isOpenNetwork(OrderDetailActivity.this)) {
				flag = true;
			}
			common_progressbar.setVisibility(View.VISIBLE);
			common_progress_tv.setText("正在加载...");
			animationDrawable.start();
		}

		@Override
		protected String doInBackground(String... params) {
			if (flag) {
				return NET_WORK;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "recommand");
			map.put("id", id);
			// Index 1 sends the user id and the text as Contents. Index 2 sends only the text as
			// Answer, with no user id.
			if (index==1) {
				map.put("UserId", Common.currUser.getID());
				map.put("Contents", params[0]);
			}else if (index==2) {
				map.put("Answer", params[0]);
			}
			try {
				String json = HttpTool.postHttp("/App/Order/Order.aspx", map);
				LogUtil.i(json);
				JSONObject ob = new JSONObject(json);
				String status = ob.getString("ret");
				if ("0".equals(status)) {
					return "y";
				} else {
					msg = ob.getString("message");
					return "n";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "n";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				common_progressbar.setVisibility(View.GONE);
			}
			if (NET_WORK.equals(result)) {
				MyToast.show(OrderDetailActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
			} else if ("y".equals(result)) {
				// When the server accepts, the reload moves the screen to the next state, for
				// example from the input panel to the read-only comment in status 0.
				new getDetail().execute();
			} else {
				MyToast.show(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT);
			}
		}
	}
}
