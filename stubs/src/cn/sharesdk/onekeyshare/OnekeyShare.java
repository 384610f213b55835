// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare share menu (SDK not available here).
// Shows a plain list dialog of the platforms; picking one shares through the platform stand-in
// (recorded in ShareSDK.shareLog) and toasts "分享成功".
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private static final String[] NAMES = {Wechat.NAME, QQ.NAME, SinaWeibo.NAME};
    private static final String[] LABELS = {"微信", "QQ", "新浪微博"};

    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String url;

    /**
     * ShareSDK's version switches authorization from the platform app to a web page; this stub
     * only stores a flag that nothing reads.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(final Context context) {
        ShareSDK.initSDK(context);
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform p = ShareSDK.getPlatform(NAMES[which]);
                        p.share(text != null ? text : title, url != null ? url : titleUrl);
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
