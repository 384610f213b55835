// Stand-in for the app's server: a completed trade shown in the home ticker.
package stubserver;

public class Trade {
    public String Buyer = "", Seller = "", CarModel = "", TotalAmount = "0", CreateTime = "";
}
