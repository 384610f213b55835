// Stand-in for the app's server: an order for a car.
// Status: 1 deposit due, 2 deposit paid (seller's earnest money due), 3 earnest money paid (balance due),
// 4 full payment due, 5 fully paid, 6 car received (evaluation due), 0 evaluated/finished, 7 closed.
package stubserver;

public class Order {
    public String ID = "", OrderNo = "", UserID = "", ProductID = "";
    public String ContactName = "", Mobile = "", Address = "";
    public String TotalPrice = "0", PayType = "1", Deposit = "0", EarnestMoney = "0", SellerID = "";
    public String Status = "1", RefundStatus = "0", RefundReason = "", SellRefundStatus = "0", Note = "";
    public String CreateTime = "", DepositTime = "", EarnestMoneyTime = "", FullMoneyTime = "";
    public String IsDelete = "0", IsFinish = "0", IsClock = "0";
    /** The buyer's evaluation and the seller's answer ("" = none yet). */
    public String EvalContents = "", EvalTime = "", EvalAnswer = "", AnswerTime = "";
}
