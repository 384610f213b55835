/*
 * Changes the signed-in user's password. SubmitClick checks that the old, new and confirmation
 * fields are filled and that the new two match, then starts the submit task. That task posts the
 * hashed values along with Common.currUser's ID to the server. On success the current user is
 * marked logged out with an empty password and saved, and the activity sets result code 100 and
 * closes.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelin.dangcheyuan.R;
import com.garlelin.dangcheyuan.common.Common;
import com.garlelin.dangcheyuan.entity.UserEntity;
import com.garlelin.dangcheyuan.util.HttpTool;
import com.garlelin.dangcheyuan.util.LogUtil;
import com.garlelin.dangcheyuan.util.MD5;
import com.garlelin.dangcheyuan.util.MyToast;
import com.garlelin.dangcheyuan.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {

    private ImageView dock_left_iv;
    private TextView dock_center_tv;
    private EditText yuanmima;
    private EditText xinmima;
    private EditText querenmima;
    private LinearLayout common_progressbar;
    private ImageView common_progress_iv;
    private TextView common_progress_tv;
    private AnimationDrawable animationDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_result);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
        dock_left_iv.setImageResource(R.drawable.back);
        dock_left_iv.setVisibility(View.VISIBLE);

        dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
        dock_center_tv.setText("密码重置");


    }

    private void initView() {
        yuanmima = (EditText) findViewById(R.id.yuanmima);
        xinmima = (EditText) findViewById(R.id.xinmima);
        querenmima = (EditText) findViewById(R.id.querenmima);

        common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
        common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
        common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
        common_progress_iv.setBackgroundResource(R.anim.loading_image);
        animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();

    }

    /**
     * Checks run in order and stop at the first failure with a toast; the empty-confirmation case
     * reuses the new-password message.
     */
    public void SubmitClick(View view) {
        if (TextUtils.isEmpty(yuanmima.getText().toString())) {
            MyToast.show(this, "原密码不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(xinmima.getText().toString())) {
            MyToast.show(this, "新密码不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(querenmima.getText().toString())) {
            MyToast.show(this, "新密码不能为空", Toast.LENGTH_SHORT);
        } else if (!xinmima.getText().toString().equals(querenmima.getText().toString())) {
            MyToast.show(this, "两次密码不一致", Toast.LENGTH_SHORT);
        } else {
            Utils.hindKey(this, querenmima);
            // Runs with no arguments; the task reads the three fields itself in doInBackground.
            new submit().execute();
        }

    }

    public void clickLeft(View v) {
        finish();
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
    }

    /**
     * Returns "network" when offline, "y" when the server replies with ret "0", and "n" for any
     * other reply or exception, with msg holding the text to show.
     */
    private class submit extends AsyncTask<String, String, String> {

        private String msg = "加载失败";
        private String NET_WORK = "network";
        private boolean flag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checked on the UI thread before the request; doInBackground then returns the
            // sentinel without calling the server.
            if (!Utils.isOpenNetwork(ResetPasswordActivity.this)) {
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

            } else {

                HashMap<String, String> maps = new HashMap<>();
                maps.put("action", "resetpass");
                maps.put("UserID", Common.currUser.getID() + "");
                // Each password goes out as the first 16 characters of its MD5 string, the same
                // form the registration screen sends.
                maps.put("Password", MD5.getMD5(yuanmima.getText().toString()).substring(0, 16));
                maps.put("NewPassword", MD5.getMD5(xinmima.getText().toString()).substring(0, 16));
                maps.put("ReNewPassword", MD5.getMD5(querenmima.getText().toString()).substring(0, 16));

                try {
                    String result = HttpTool.postHttp("/App/User/User.aspx", maps);
                    LogUtil.i(result);
                    JSONObject ob;
                    ob = new JSONObject(result);
                    String state = ob.getString("ret");
                    if ("0".equals(state)) {


                        return "y";
                    } else {
                        // The failure text here is read from the "message" key; if that key is
                        // missing, the call throws into the catch and the default text remains.
                        msg = ob.getString("message");
                        return "n";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "n";
                }

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                common_progressbar.setVisibility(View.GONE);
            }


            if ("y".equals(result)) {
                MyToast.show(ResetPasswordActivity.this, "修改成功，请重新登录", Toast.LENGTH_SHORT);
                // The user is set to logged out and its password emptied before saving, so the
                // saved copy carries neither the login state nor the old password.
                Common.currUser.setLogin(false);
                Common.currUser.setPassword("");
                UserEntity.saveToLocal(Common.currUser);
                // Result code 100 is set before closing so the screen that started this one for a
                // result receives it.
                setResult(100);
                ResetPasswordActivity.this.clickLeft(null);
            } else if ("n".equals(result)) {
                MyToast.show(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT);
            } else if (NET_WORK.equals(result)) {
                MyToast.show(ResetPasswordActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            }

        }

    }

}
