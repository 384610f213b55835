/*
 * Shows four fragment pages in a pager, kept in step with four dock radio buttons, and starts
 * several background tasks when it is created. These tasks load the city list into
 * Common.areaList, log in again with a saved user, check for a new version and fetch the service
 * phone into Common.tel. Three seconds after creation, a delayed message runs an authorization
 * check that may open AuthorizeActivity. When the version check finds a newer build, it opens an
 * update dialog. Confirming the dialog downloads the APK on a plain thread, which reports progress
 * to handler1 through the shared fields length and downloadedLength, and then starts the
 * installer.
 */
package com.garlelin.dangcheyuan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.fragment.GuideFourFragment;
import com.garlelin.dangcheyuan.fragment.GuideOneFragment;
import com.garlelin.dangcheyuan.fragment.GuideThreeFragment;
import com.garlelin.dangcheyuan.fragment.GuideTwoFragment;
import com.garlelin.dangcheyuan.ui.NoTouchViewPager;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MD5;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    public NoTouchViewPager viewPager;

    private RadioButton[] radios;
    /**
     * The order is fixed as pages 0 to 3, matching radios and pager positions. instantiateItem
     * replaces entries so that fragments.get(i) is the instance the FragmentManager really shows,
     * which the casts in flushOneFragment and clickTab depend on.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public View main_bg;

    /**
     * Runs on the main thread. Message 100 is sent only from onCreate, 3000 ms after creation, and
     * it starts LoadAuthorize. onBackPressed also uses this handler to post its reset runnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 获取范围
                    new LoadAuthorize().execute();
                    break;
            }
        }
    };
    /**
     * Stays true only during the 3000 ms window after a first back press.
     */
    private boolean isBack = false; // 是否点击过返回键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        // 获取市级地区列表
        new getCityList().execute();

        // 获取最新用户信息
        Common.currUser = UserEntity.toRead();
        if (Common.currUser != null && Common.currUser.isLogin()) {
            new AutoLogin().execute();
        }

        new loadUpdateInfo().execute(); // 检查新版本
        new LoadContact().execute(); // 服务电话

        // Delays the authorization check by 3000 ms, so it runs after the other start-up tasks
        // have been launched.
        handler.sendEmptyMessageDelayed(100, 3000);
    }

    /**
     * 初始化View
     */
    private void initView() {
        main_bg = findViewById(R.id.main_bg);
        radios = new RadioButton[4];
        radios[0] = (RadioButton) findViewById(R.id.dock_main_iv_1);
        radios[1] = (RadioButton) findViewById(R.id.dock_main_iv_2);
        radios[2] = (RadioButton) findViewById(R.id.dock_main_iv_3);
        radios[3] = (RadioButton) findViewById(R.id.dock_main_iv_4);
        viewPager = (NoTouchViewPager) this.findViewById(R.id.mViewPager);
        // With only four pages, a limit of 4 keeps every page created, so switching tabs never
        // rebuilds a fragment.
        viewPager.setOffscreenPageLimit(4);
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideTwoFragment());
        fragments.add(new GuideThreeFragment());
        fragments.add(new GuideFourFragment());
        //注意使用fragment的嵌套，一定要用上FragmentManager
        viewPager.setAdapter(new pageAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new pageChangeListener());
    }

    /**
     * ViewPager的Fragment适配器
     */
    private class pageAdapter extends FragmentPagerAdapter {

        public pageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView. FragmentPagerAdapter calls this only when
            // its manager has no fragment stored for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 重建后取回FragmentManager恢复的fragment
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // When the activity is recreated, the manager restores its own fragments and super
            // returns those without calling getItem. Writing them back keeps the list in sync. For
            // example, the restored GuideTwoFragment replaces the fresh one from initView, so
            // clickTab reaches the visible page.
            fragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * viewPageChange控制
     */
    private class pageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Checks only the radio at the selected position and unchecks the rest. For example,
            // position 2 checks radios[2], and radios 0, 1 and 3 become unchecked.
            for (int i = 0; i < radios.length; i++) {
                if (position == i) {
                    radios[i].setChecked(true);
                } else {
                    radios[i].setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新第一 个页面
     */
    public void flushOneFragment() {
        // The cast succeeds because index 0 always holds a GuideOneFragment, either built in
        // initView or restored by the manager.
        GuideOneFragment one = (GuideOneFragment) fragments.get(0);
        one.flushList();
    }


    /**
     * 点击导航菜单事件
     *
     * @param view
     */
    @SuppressLint("NewApi")
    public void clickDock(View view) {
        // The view tag must be a numeric string from 1 to 4; any other text makes parseInt throw.
        // Tag "3" selects page 2 without smooth scrolling and checks radios[2].
        int tag = Integer.parseInt(view.getTag().toString());
        viewPager.setCurrentItem(tag - 1, false);
        for (int i = 0; i < radios.length; i++) {
            if (tag - 1 == i) {
                radios[i].setChecked(true);
            } else {
                radios[i].setChecked(false);
            }
        }
    }

    public void clickTab(View view) {
        // Forwards the tab click to the page at index 1, which is always a GuideTwoFragment.
        GuideTwoFragment fragment = (GuideTwoFragment) fragments.get(1);
        fragment.clickTab(view);
    }

    public void FragmentHomeClickTab(View view) {

    }

    /**
     * 返回某个fragment
     *
     * @param index
     */
    public void back(int index) {
        // Indices above 3 fall back to the first page, so back(5) shows page 0. Any other value is
        // passed to the pager unchanged.
        if (index > 3) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * 双击退出程序
     */
    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets isBack. A second press within 3000 ms reaches
        // super, which finishes the activity. Otherwise the posted runnable clears the flag and
        // the cycle starts over.
        if (isBack) {
            super.onBackPressed();
        } else {
            MyToast.show(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            isBack = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBack = false;
                }
            }, 3000);
        }
    }


    /**
     * Posts with no parameters and reads the integer "IsOk" from the JSON reply. Only the value 0
     * opens AuthorizeActivity. Network or parse errors are printed and nothing else happens. The
     * result is always null.
     */
    private class LoadAuthorize extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                String json = HttpTool.msmPostHttp("http://www.app.example/appapi/dcy", null);
                JSONObject ob = new JSONObject(json);
                int flag = ob.getInt("IsOk");
                if (flag == 0) {
                    Intent intent = new Intent(MainActivity.this, AuthorizeActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads the top-level area list with parentId 1. The network check runs on the UI thread in
     * onPreExecute, and doInBackground reads its flag afterwards.
     */
    private class getCityList extends AsyncTask<String, String, String> {

        private String msg = "加载失败";
        private String NET_WORK = "network";
        private boolean flag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isOpenNetwork(MainActivity.this)) {
                flag = true;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 判断网络状态
            if (flag) {
                // When no network is available, the task returns "network" at once and makes no
                // request.
                return NET_WORK;
            }
            // 联网下载
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "arealist");
            map.put("parentId", "1");
            try {
                String json = HttpTool.postHttp("/App/Product/Area.aspx", map);
                LogUtil.i(json);
                JSONArray ja = new JSONArray(json);
                // The list is cleared only after the reply has parsed as a JSON array, so a failed
                // request or malformed reply leaves the previous list in place. A failure inside
                // the loop leaves only the entries added so far.
                Common.areaList.clear();
                for (int i = 0; i < ja.length(); i++) {
                    // Each array element becomes one CityEntity, in server order.
                    Common.areaList.add(CityEntity.getInstance(ja.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "y";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (NET_WORK.equals(result)) {
            } else if ("y".equals(result)) {
            } else if ("n".equals(result)) {
            }
        }
    }

    private class getPhone extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String json = HttpTool.postHttp("AppApi/UserCenter/GetServerTel", null);
                JSONObject ob = new JSONObject(json);
                String status = ob.getString("Status");
                if ("y".equals(status)) {
                    Common.phone = ob.getString("Data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the service phone number. Only a "ret" of 0 stores the "result" string in
     * Common.tel; errors are printed and leave the old value.
     */
    private class LoadContact extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                String json = HttpTool.postHttp("/App/User/User.aspx?action=service", null);
                JSONObject ob = new JSONObject(json);
                int status = ob.getInt("ret");
                if (status == 0) {
                    Common.tel = ob.getString("result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class getShareURL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String json = HttpTool.postHttp("AppApi/UserCenter/GetShare", null);
                JSONObject ob = new JSONObject(json);
                String status = ob.getString("Status");
                if ("y".equals(status)) {
                    Common.ShareURL = ob.getString("Data");
                    Common.ShareText = ob.getString("DataA");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Re-authenticates the saved user on start-up. "network", "y" or "n" tells onPostExecute which
     * toast to show.
     */
    private class AutoLogin extends AsyncTask<String, String, String> {

        private String msg = "登陆失败";
        private String NET_WORK = "network";
        private boolean flag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isOpenNetwork(MainActivity.this)) {
                flag = true;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 判断网络状态
            if (flag) {
                return NET_WORK;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "login");
            map.put("UserName", Common.currUser.getUserName());
            // The password is sent as the first 16 characters of MD5.getMD5 applied to the stored
            // password.
            map.put("Password", (MD5.getMD5(Common.currUser.getPassword())).substring(0, 16));
            map.put("DeviceType", "android");
            // Sends the push registration ID so the server can link this device to the account.
            map.put("DeviceID", JPushInterface.getRegistrationID(MainActivity.this));
            try {
                String json = HttpTool.postHttp("/App/User/User.aspx", map);
                JSONObject ob = new JSONObject(json);
                String status = ob.getString("ret");
                // A "ret" of "0" means success. A new UserEntity copies the user name and the
                // stored password, takes the id from result.id and is marked logged in. It is then
                // saved locally and replaces Common.currUser.
                if ("0".equals(status)) {
                    UserEntity currUser = new UserEntity();
                    currUser.setUserName(map.get("UserName"));
                    currUser.setPassword(Common.currUser.getPassword());
                    currUser.setID(ob.getJSONObject("result").getString("id"));
                    currUser.setLogin(true);
                    UserEntity.saveToLocal(currUser);
                    Common.currUser = currUser;
                    // 设置推送别名
                    JPushInterface.setAlias(MainActivity.this, currUser.getUserName(),
                            new TagAliasCallback() {
                                @Override
                                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                }
                            });
                    return "y";
                } else {
                    // Keeps the server's "Msg" text so that onPostExecute can show it in the
                    // failure toast.
                    msg = ob.getString("Msg");
                    return "n";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exceptions also end here as "n", and the toast then shows the default text held in
            // msg.
            return "n";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (NET_WORK.equals(result)) {
                MyToast.show(MainActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            } else if ("n".equals(result)) {
                // Marks only the in-memory user as logged out; the copy saved locally is not
                // rewritten here.
                Common.currUser.setLogin(false);
                MyToast.show(MainActivity.this, msg, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Asks the server for the newest version. It returns true only when the reported versionNo
     * differs from Common.versionCode, and in that case it stores the download url and the
     * summary.
     */
    public class loadUpdateInfo extends AsyncTask<String, String, Boolean> {
        String summary = "";
        boolean flag = true;
        String msg = "获取资源失败";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isOpenNetwork(MainActivity.this)) {
                msg = "当前网络不可用";
                flag = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // flag was cleared in onPreExecute when no network is available, so no request is
            // made.
            if (!flag) {
                return false;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action", "getnewversion");
            try {
                String json = HttpTool.postHttp("/App/Download/AppDownload.aspx", map);
                LogUtil.i(json);
                JSONObject obj = new JSONObject(json);
                String status = obj.getString("ret");
                if ("0".equals(status)) {
                    JSONObject ob = obj.getJSONObject("result");
                    // Matching version strings mean no update is needed. Any other value, higher
                    // or lower, counts as new.
                    if (Common.versionCode.equals(ob.getString("versionNo"))) {
                        msg = "已是最新版本";
                        return false;
                    }
                    // rootPath is the outer activity field. It is set here before the dialog is
                    // shown, and downloadStart reads it.
                    rootPath = ob.getString("url");
                    summary = ob.getString("summary");
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // '#' in the summary marks a line break. For example, "fix#speed" is shown as two
                // lines.
                agreementUpdate(summary.replaceAll("#", "\n"));
            }
        }
    }

    /**
     * These dialog views are assigned in agreementUpdate and used afterwards by handler1.
     */
    private Dialog dialog;
    private TextView dialog_textview_content;
    private ProgressBar numberProgressBar;
    private ImageView dialog_image_refresh;
    String downloadPath;//下载地址
    private String rootPath;
    /**
     * downloadedLength and length are written by the download thread and read on the main thread
     * by handler1 when it updates progress.
     */
    double downloadedLength;
    double length;

    /**
     * Shows a dialog that the back key cannot dismiss. Cancel only closes it. Confirm switches the
     * dialog to progress mode, hides the buttons and divider lines, starts the spinning icon and
     * begins the download.
     */
    public void agreementUpdate(String summary) {
        dialog = new Dialog(this, R.style.Theme_dialog);
        View view = View.inflate(this, R.layout.dialog_notice_update, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView dialog_textview_title = (TextView) view.findViewById(R.id.dialog_textview_title);
        dialog_textview_content = (TextView) view.findViewById(R.id.dialog_textview_content);
        TextView dialog_textview_cancel = (TextView) view.findViewById(R.id.dialog_textview_cancel);
        TextView dialog_textview_enter = (TextView) view.findViewById(R.id.dialog_textview_enter);
        numberProgressBar = (ProgressBar) view.findViewById(R.id.numberProgressBar);
        dialog_image_refresh = (ImageView) view.findViewById(R.id.dialog_image_refresh);
        final LinearLayout dialog_bottom_ll1 = (LinearLayout) view.findViewById(R.id.dialog_bottom_ll1);
        final View dialog_bottom_line1 = view.findViewById(R.id.dialog_bottom_line1);
        final View dialog_bottom_line2 = view.findViewById(R.id.dialog_bottom_line2);
        dialog_textview_content.setText(summary);
        dialog_textview_title.setText("更新");
        dialog_textview_enter.setText("更新");
        dialog_textview_cancel.setText("取消");

        dialog_textview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_textview_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_textview_content.setText("正在下载中...");
                numberProgressBar.setVisibility(View.VISIBLE);
                dialog_bottom_line1.setVisibility(View.INVISIBLE);
                dialog_bottom_line2.setVisibility(View.INVISIBLE);
                dialog_bottom_ll1.setVisibility(View.GONE);
                handler1.sendEmptyMessage(ROTATE_IMAGE);
                downloadStart();
            }
        });
    }

    //初始化
    private static final int INIT_BAR = 0;
    //更新
    private static final int UPDATE_BAR = 1;
    //旋转
    private static final int ROTATE_IMAGE = 2;
    //下载失败
    private static final int DOWNLOAD_FAIL = 3;

    /**
     * Runs on the main thread and receives every progress and result message from the download
     * thread. All dialog changes during the download happen here.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_BAR:
                    // length must already be set before INIT_BAR is sent, which the download
                    // thread does. The value is cast to int for the bar.
                    numberProgressBar.setMax((int) length);
                    break;
                case UPDATE_BAR:
                    //小数点后保留两位即##
                    DecimalFormat df = new DecimalFormat(".##");
                    //arg1为1：下载线程已读完并关闭文件
                    if (msg.arg1 == 1) {
                        //下载完毕，取消对话框，安装APK
                        MyToast.show(MainActivity.this, "下载完成", Toast.LENGTH_SHORT);
                        // The installer starts before the dialog is dismissed, and the code then
                        // falls through to set the final progress and percentage text.
                        installApk(downloadPath + "/temp.apk");
                        dialog.dismiss();
                    }
                    numberProgressBar.setProgress((int) downloadedLength);
                    // For example, 1 of 3 bytes gives 33.333, which the ".##" pattern formats as
                    // "33.33", followed by "%".
                    dialog_textview_content.setText("已完成：" + df.format(downloadedLength / length * 100) + "%");
                    break;
                case ROTATE_IMAGE:

                    Animation rotate = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_update_image);
                    // The linear interpolator keeps the rotation at a constant speed.
                    rotate.setInterpolator(new LinearInterpolator());
                    dialog_image_refresh.setAnimation(rotate);
                    break;
                case DOWNLOAD_FAIL:
                    MyToast.show(MainActivity.this, "下载失败", Toast.LENGTH_SHORT);
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Saves the APK as temp.apk in Common.DIR_CACHE. mkdir creates only the last directory level.
     * An existing temp.apk is deleted first, so the new download starts from an empty file.
     */
    public void downloadStart() {

        //下载保存位置
        downloadPath = Common.DIR_CACHE;
        //SD卡中的文件夹是否存在，不存在就创建一个
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdir();
        } else {
            File temp = new File(downloadPath + "/temp.apk");
            if (temp.exists()) {
                temp.delete();
            }
        }
        //开始下载
        new Thread() {
            // Downloads rootPath with a GET request. Only status 200 is written to disk; any other
            // status, or any exception, sends DOWNLOAD_FAIL.
            public void run() {
                HttpGet httpGet = new HttpGet(rootPath);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse;
                try {
                    httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        // length is set before INIT_BAR is sent so that the handler reads the real
                        // size.
                        length = httpResponse.getEntity().getContentLength();
                        handler1.sendEmptyMessage(INIT_BAR);
                        FileOutputStream fileOutputStream = new FileOutputStream(downloadPath + "/temp.apk");
                        try {
                            byte[] buf = new byte[8192];
                            int ch = -1;
                            // Reads in chunks of up to 8192 bytes. Each chunk is added to
                            // downloadedLength and triggers one UPDATE_BAR message.
                            while ((ch = inputStream.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                downloadedLength += ch;
                                handler1.sendEmptyMessage(UPDATE_BAR);
                            }
                        } finally {
                            // The finally block closes both streams, even when a read or write
                            // fails.
                            fileOutputStream.close();
                            inputStream.close();
                        }
                        //下载完毕
                        handler1.obtainMessage(UPDATE_BAR, 1, 0).sendToTarget();
                    } else {
                        handler1.sendEmptyMessage(DOWNLOAD_FAIL);
                    }
                } catch (Exception e) {
                    handler1.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }.start();
    }

    /**
     * 安装APK文件
     *
     * @param filename
     */
    private void installApk(String filename) {
        // Opens the file with a VIEW intent and the package-archive MIME type, so the system
        // offers to install it. FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
        File file1 = new File(filename);
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        i.setDataAndType(Uri.fromFile(file1), type);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
