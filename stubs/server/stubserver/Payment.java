// Stand-in for the app's server: a payment started through WeChat or Alipay (never completes by itself).
package stubserver;

public class Payment {
    public String TradeNo = "", OrderNo = "", Channel = "", Stage = "", Amount = "0", CreateTime = "";
    public boolean Paid;
}
