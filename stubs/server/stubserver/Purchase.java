// Stand-in for the app's server: a purchase request (求购).
package stubserver;

public class Purchase {
    public String ID = "", UserID = "", Title = "", Summary = "", Contents = "";
    public String BrandID = "", ModelID = "", Type = "", AuditStatus = "1", IsDelete = "0", EndTime = "";
    public String Price = "0", Mileage = "", Displacement = "", GetLicenseTime = "";
    public String CreateTime = "", UpdateTime = "";
    public int Hits;
    public String SortID = "0", ProvinceID = "", CityID = "", AreaID = "";
}
