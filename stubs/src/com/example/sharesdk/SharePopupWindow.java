// Stand-in for the share-sample library's com.example.sharesdk.SharePopupWindow (not available
// here). A bottom panel built in code: a row of platforms (微信, QQ, 新浪微博) and a 取消 button.
// Picking a platform shares through the ShareSDK platform stand-in (recorded in
// ShareSDK.shareLog), toasts "分享成功" and closes the panel. It holds its PopupWindow rather than
// extending it, so that showAtLocation(findViewById(...), ...) has one overload to pick.
package com.example.sharesdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class SharePopupWindow {
    private static final String[] NAMES = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
    private static final String[] LABELS = {"微信", "QQ", "新浪微博"};

    private final Activity activity;
    private final ProgressBar progressBar;
    private ShareModel model = new ShareModel();
    private final PopupWindow window;

    public SharePopupWindow(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
        ShareSDK.initSDK(activity);
        window = new PopupWindow(activity);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void initShareParams(ShareModel model) {
        if (model != null) {
            this.model = model;
        }
    }

    /** Builds the panel's content; show it with showAtLocation(...). */
    public void showShareWindow() {
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("分享到");
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            final String name = NAMES[i];
            TextView item = new TextView(activity);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(name);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);

        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        window.setContentView(root);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The share runs at once on the calling thread, and the panel always toasts success and
     * closes. The real ShareSDK shares asynchronously and reports the outcome through a
     * PlatformActionListener, which can also signal an error or a cancel.
     */
    private void share(String name) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Platform p = ShareSDK.getPlatform(name);
        String text = model.getText() != null ? model.getText() : model.getTitle();
        p.share(text, model.getUrl());
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        window.dismiss();
    }
}
