// Stand-in for the app's server: a user account, which is also the user's shop.
package stubserver;

public class User {
    public String ID = "", UserName = "", Password = "", Mobile = "", IsMobileVerify = "1";
    public String HeadImg = StubServer.DEFAULT_HEAD, CreateTime = "", IP = "";
    public int Score;
    public String IsLock = "0", IsAdmin = "0", IsDelete = "0";
    public String CompanyName = "", ProvinceID = "", CityID = "", AreaID = "";
    public String ContactName = "", ContactMobile = "", Address = "";
    public String AccountBank = "", AccountName = "", AccountID = "";
    public String IsVerify = "0", IsRecommand = "0";
    public String WeixinID = "", QQID = "", SinaID = "", WeixinName = "", QQName = "", SinaName = "";
    public String IntroducerNumber = "", DeviceType = "", DeviceID = "";
    /** Date ("yyyy-MM-dd") of the last daily sign-in (getscore). */
    public String LastSignDate = "";
}
