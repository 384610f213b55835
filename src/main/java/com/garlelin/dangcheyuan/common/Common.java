/*
 * Holds process-wide settings and mutable static state shared between screens. This covers server
 * and gateway addresses, directories filled in at startup, the signed-in user, cached brand and
 * area lists, the selections screens hand to each other, and the image viewer's parameters. Values
 * here are plain static fields with no synchronization, read and written by whichever screen is
 * running.
 */
package com.garlelin.dangcheyuan.common;

import java.util.ArrayList;
import java.util.List;

import com.garlelin.dangcheyuan.entity.CheXiEntity;
import com.garlelin.dangcheyuan.entity.CityEntity;
import com.garlelin.dangcheyuan.entity.PinPaiEntity;
import com.garlelin.dangcheyuan.entity.UserEntity;

/**
 * 全局配置与共享状态
 */
public class Common {
	// 服务器地址，以"/"结尾：拼接"/App/..."与"StaticPage/..."两种路径都能到达服务器
	public static final String HOST = "http://payments.example/";
	// 短信网关
	public static final String SMS_URL = "http://sms.example/send";
	// 当前版本号，与服务器的 versionNo 比较
	public static final String versionCode = "1.0";

	// 缓存目录，由 Application 启动时创建
	public static String DIR_CACHE;
	/**
	 * Like DIR_CACHE, this field and DIR_AUDIO are null until MyApplication.onCreate sets them.
	 * DIR_IMAGES also serves as the image loader's disk cache.
	 */
	public static String DIR_IMAGES;
	public static String DIR_AUDIO;

	// 当前用户
	public static UserEntity currUser;

	// 短信验证码及其过期时间
	public static String SMSNUM = "";
	public static String SMSOVERTIME = "";

	// 客服电话
	public static String tel;
	public static String phone;
	// 分享
	public static String ShareURL;
	public static String ShareText;

	// 未读消息数
	public static int msCount;
	// 定位城市（不带"市"）
	public static String city;

	// 品牌
	public static List<PinPaiEntity> pinPaiEntities = new ArrayList<PinPaiEntity>();
	// 省份列表，地区筛选的各区域省份
	public static List<CityEntity> areaList = new ArrayList<CityEntity>();
	public static List<ArrayList<CityEntity>> cityArrayList = new ArrayList<ArrayList<CityEntity>>();
	// 所选地区：个人资料、求购位置、卖车位置
	public static CityEntity cityEntity;
	public static CityEntity qiugouCityEntity;
	public static CityEntity diquEntity;
	// 所选车系：卖车、求购
	public static CheXiEntity cheXiEntity;
	public static CheXiEntity qiugouCheXiEntity;

	// 看大图：图片地址、起始位置，是否可保存、可删除
	public static List<String> imageToSeeList = new ArrayList<String>();
	/**
	 * The image viewer resets this to 0 when it closes, and an out-of-range value opens the first
	 * image.
	 */
	public static int selectIndex;
	public static boolean imageToSeeIshowSave;
	/**
	 * The viewer's onDestroy clears both flags, so a caller sets them again before each launch.
	 */
	public static boolean imageToSeeIshowDetele;

	// 商户配置：商户自己的值在此不可得，以下为替代值
	public static final String WXPAY_APP_ID = "wx-app-id-stand-in";
	public static final String WXPAY_MCH_ID = "wx-mch-id-stand-in";
	public static final String ZFB_PARTNER = "alipay-partner-stand-in";
	public static final String ZFB_SELLER = "alipay-seller-stand-in";
	// 本构建生成的 RSA 私钥（PKCS#8），代替商户私钥
	public static final String ZFB_PRIVATE = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgBKAiNNTXJ9UnBnkMi3zYKlPxTzCy3gLPY+WAZRiSvRaNtjEanhUDoMp1pRwakErbAZzdXSFGiL4DaQHYKXuchh6XjAneHHSkVrPDnedC0Y5HZmAQ356zjJ15D3+PBO8vFy0O2dXgWYq5qSs+Nqy3JSO91KdVfhaHV/b9qd1r8Sx6qTKfcQFzTIOTUPoWJGAqPXYtu75QNclROKRfdCN7W6QNd5o1XJW9M6G8TStZIqhupfNMLvdmGb1h8rQLqF4o4UkUatsgT0l7f/mqR9kspiOFDocmYAPpFO3SdhRh+exbWl8xijfrCffSQtagDW1zW7GBcf5F9WkEgcTU3Ik431HqvVNHN3c8LX5MSrmOGRULa21VQfQ+ZvTEWHBf4zXjctZ4GiDgzLvwQT4JrgoPozRD7gVOvb5z1e1jrxIZ4F2YzWAv3gcn5kG4i1N6GnfvhNZTQQscPg/K1IN3aPaN549kKwng2ZjL7hg7hI3TV2HazJtbR95j8rWC0sFlXsON3HImJncy6vdrfK24Vsamo8bnKxAxDVqDpfurG3lYW/9hgyp3PEMo54dBI8DH8512FHfH2Xt0lLAz7/Q7DiXJAm0Pm1ZrO+JBCH/c0Qbj3iYS1iy2FPOKIFZB4gl1uFGlVVakK8PPHCyZG7bLi7nWJktoxqJ4mS+jRV/xDcJ3r1Us+78wbI5CTbn2PphLXWTN3yKhdi2I6p8mGINHFyAJYKUFZSZ9ZcMtlwrhSqgOejRMJWDAV4vqVtAVkLTEN5dRPlmsy+Qg6Lh9XuX+FcNrOQg6+VNFFQ15vSTZ3z";
}
