/*
 * Registers a new account with a phone number, a password and an SMS verification code. getCode
 * checks the phone number, starts a countdown through the handler and launches the code request.
 * clickRegiste validates the form in a fixed order and compares the typed code with Common.SMSNUM
 * before it starts the Registe task. That task posts the form to the server, saves the user
 * locally on success and closes the screen. The countdown and the registration check share
 * Common.SMSNUM, which this class clears before each code request and again when the countdown
 * runs out.
 */
package com.garlelin.dangcheyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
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

public class RegisteActivity extends Activity {


    private ImageView dock_left_iv;
    private TextView dock_center_tv;
    private TextView dock_right_tv;
    private EditText username_et;
    private EditText password_et;
    private EditText password_again_et;
    private EditText tuijianren_et;
    private EditText code_et;
    private TextView code_button;
    private LinearLayout common_progressbar;
    private ImageView common_progress_iv;
    private TextView common_progress_tv;
    private Animation shake;
    private AnimationDrawable animationDrawable;
    /**
     * Filled from the int extra "type" in onCreate; -1 means no such extra was passed, and in that
     * case the name and id extras are not read.
     */
    private int type = -1;

    private String assetname;
    private String assetid;

    private CheckBox yonghuxieyi;

    private int SEND_CODE = 10;
    private int BIJIAO_CODE = 11;

    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        type = getIntent().getIntExtra("type", -1);

        if (type != -1) {
            assetname = getIntent().getStringExtra("name");
            assetid = getIntent().getStringExtra("id");
        }

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        dock_left_iv = (ImageView) findViewById(R.id.dock_left_iv);
        dock_left_iv.setImageResource(R.drawable.back);
        dock_left_iv.setVisibility(View.VISIBLE);

        dock_center_tv = (TextView) findViewById(R.id.dock_center_tv);
        dock_center_tv.setText("注册");

        dock_right_tv = (TextView) findViewById(R.id.dock_right_tv);
        dock_right_tv.setText("登录");

    }

    private void initView() {
        username_et = (EditText) findViewById(R.id.et_activity_registe_username);
        password_et = (EditText) findViewById(R.id.et_activity_registe_password);
        password_again_et = (EditText) findViewById(R.id.querenmima);
        tuijianren_et = (EditText) findViewById(R.id.tuijianren);
        code_et = (EditText) findViewById(R.id.et_activity_registe_code);
        code_button = (TextView) findViewById(R.id.code_button);
        common_progressbar = (LinearLayout) findViewById(R.id.common_progressbar);
        common_progress_iv = (ImageView) findViewById(R.id.common_progress_iv);
        common_progress_tv = (TextView) findViewById(R.id.common_progress_tv);
        common_progress_iv.setBackgroundResource(R.anim.loading_image);
        animationDrawable = (AnimationDrawable) common_progress_iv.getBackground();
        // Shake animation played on whichever empty field stops validation; empty fields get this
        // instead of a toast.
        shake = AnimationUtils.loadAnimation(this, R.anim.edittext_null_anim);

        yonghuxieyi = (CheckBox) findViewById(R.id.yonghuxieyi);
    }

    /**
     * Opens the user agreement in the web view screen, passing its title and a URL built from
     * Common.HOST.
     */
    public void YongHuXieYi(View v) {
        Intent i = new Intent(this, WebViewContantTitleActivity.class);
        i.putExtra("title", "用户协议");
        i.putExtra("url", Common.HOST + "StaticPage/agreement.aspx");
        startActivity(i);
        overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler stops rescheduling itself and no longer
        // updates the button after the screen is gone.
        handler.removeMessages(1);
    }

    public void getCode(View v) {

        String num = username_et.getText().toString().trim();

        if (TextUtils.isEmpty(num)) {
            username_et.startAnimation(shake);
        } else if (!Utils.isMobileNO(num)) {
            MyToast.show(RegisteActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT);

        } else {

            if (Utils.isOpenNetwork(this.getApplicationContext())) {
                // Resets the counter and locks the button before the first tick. The immediate
                // message drops time to 59, so the button shows 59 seconds first and unlocks after
                // 59 more one-second ticks.
                time = 60;
                code_button.setClickable(false);
                handler.sendEmptyMessage(1);
                // Clears the previous code and its expiry so that a code from an earlier request
                // cannot pass the check in clickRegiste.
                Common.SMSNUM = "";
                Common.SMSOVERTIME = "";
                new Utils.sendMsg(this).execute(num);
            } else {
                MyToast.show(RegisteActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Checks run in this order and stop at the first failure: phone present, phone format,
     * password, confirmation, passwords equal, code present, agreement ticked, code matches. Empty
     * fields shake, and every other failure shows a toast. Unlike getCode, this method does not
     * trim the phone number.
     */
    public void clickRegiste(View v) {

        String num = username_et.getText().toString();
        if (TextUtils.isEmpty(num)) {
            username_et.startAnimation(shake);
        } else if (!Utils.isMobileNO(num)) {
            MyToast.show(RegisteActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT);
        } else {
            String password = password_et.getText().toString();

            if (TextUtils.isEmpty(password)) {
                password_et.startAnimation(shake);
            } else {

                String password_again = password_again_et.getText().toString();

                if (TextUtils.isEmpty(password_again)) {
                    password_again_et.startAnimation(shake);
                } else {

                    if (!password.equals(password_again)) {
                        MyToast.show(RegisteActivity.this, "两次密码不一致", Toast.LENGTH_SHORT);
                    } else {

                        String code = code_et.getText().toString();
                        if (TextUtils.isEmpty(code)) {
                            code_et.startAnimation(shake);
                        } else {

                            if (!yonghuxieyi.isChecked()) {
                                MyToast.show(RegisteActivity.this, "请先阅读用户协议", Toast.LENGTH_SHORT);
                                return;
                            }

                            // The typed code, trimmed, must equal Common.SMSNUM exactly. The
                            // handler empties that value when the countdown reaches 0, so a real
                            // code stops matching once its countdown ends.
                            if (code.trim().equals(Common.SMSNUM)) {
                                Utils.hindKey(this, code_et);
                                // The fields are read again and passed as params[0] (phone) and
                                // params[1] (plain password).
                                new Registe().execute(username_et.getText().toString(), password_et.getText().toString());
                            } else {
                                MyToast.show(RegisteActivity.this, "验证码错误", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        }

    }


    public void clickLeft(View v) {
        finish();
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);

    }

    public void clickRight(View v) {
        clickLeft(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_out_back, R.anim.translate_in_back);
    }

    /**
     * Background registration call. It returns "network" when offline, "y" on success, and "n" on
     * a server rejection or any exception; msg carries the text to show.
     */
    private class Registe extends AsyncTask<String, String, String> {

        private String msg = "注册失败";
        private String NET_WORK = "network";
        private boolean flag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            common_progressbar.setVisibility(View.VISIBLE);
            common_progress_tv.setText("正在注册...");
            animationDrawable.start();

            // The network check runs on the UI thread before the work starts, and doInBackground
            // then returns the "network" sentinel without making a request.
            if (!Utils.isOpenNetwork(RegisteActivity.this)) {
                flag = true;
            }

        }

        @Override
        protected String doInBackground(String... params) {

            if (flag) {
                return NET_WORK;

            } else {

                HashMap<String, String> maps = new HashMap<>();
                maps.put("action", "reg");
                maps.put("Agree", "1");

                // Sends the stored code rather than the typed one; the task only starts after
                // clickRegiste found the two equal.
                maps.put("MobileVerifyCode", Common.SMSNUM);
                maps.put("Mobile", params[0]);
                // The password and its confirmation both go out as the first 16 characters of the
                // MD5 string of the plain password.
                maps.put("Password", MD5.getMD5(params[1]).substring(0, 16));
                maps.put("RePassword", MD5.getMD5(params[1]).substring(0, 16));
                maps.put("IntroducerNumber", tuijianren_et.getText().toString());

                // The three Open fields are added only when the intent carries a non-empty string
                // extra under "type".
                if (!TextUtils.isEmpty(RegisteActivity.this.getIntent().getStringExtra("type"))) {
                    maps.put("OpenType", RegisteActivity.this.getIntent().getStringExtra("type"));
                    maps.put("OpenID", RegisteActivity.this.getIntent().getStringExtra("id"));
                    maps.put("OpenName", RegisteActivity.this.getIntent().getStringExtra("name"));
                }

                try {
                    String result = HttpTool.postHttp("/App/User/User.aspx", maps);
                    LogUtil.i(result);
                    JSONObject ob;
                    ob = new JSONObject(result);
                    String status = ob.getString("ret");
                    // A ret of "0" means success, and any other value takes the server's "Msg"
                    // text as the message. A missing key or a non-JSON reply throws into the
                    // catch, which leaves the default failure text in msg.
                    if ("0".equals(status)) {
                        msg = "注册成功";

                        UserEntity user = new UserEntity();

                        user.setUserName(params[0]);
                        // The locally saved user gets the plain password from params[1], not the
                        // hashed form sent to the server.
                        user.setPassword(params[1]);
                        UserEntity.saveToLocal(user);

                        return "y";
                    } else {
                        msg = ob.getString("Msg");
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
            // Stopping the animation and hiding the panel are tied together; both happen only
            // while the animation is still running.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                common_progressbar.setVisibility(View.GONE);
            }
            if (NET_WORK.equals(result)) {
                MyToast.show(RegisteActivity.this, "当前网络不可用", Toast.LENGTH_SHORT);
            } else if ("y".equals(result)) {
                MyToast.show(RegisteActivity.this, msg, Toast.LENGTH_SHORT);


                RegisteActivity.this.clickLeft(null);

            } else if ("n".equals(result)) {
                MyToast.show(RegisteActivity.this, msg, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Drives the countdown. Each message 1 lowers time, and while time stays above 0 it relabels
     * the button and posts the next message one second later. At 0 it clears Common.SMSNUM,
     * restores the label and re-enables the button, and posts nothing more, so the chain stops.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message message) {

            if (message.what == 1) {

                time--;

                if (time > 0) {
                    code_button.setText(time + "秒后重新获取");
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else if (time == 0) {
                    Common.SMSNUM = "";
                    code_button.setText("获取验证码");
                    code_button.setClickable(true);

                }
            }
        }

    };


}
