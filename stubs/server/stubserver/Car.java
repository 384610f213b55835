// Stand-in for the app's server: a car offered for sale (Supply).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Car {
    public String ID = "", UserID = "", Title = "", Summary = "", Contents = "";
    public String BrandID = "", ModelID = "", Type = "";
    public String AuditStatus = "1";
    /** 0 on sale, 1 reserved by an order, 2 sold. */
    public String Status = "0";
    public String IsRecommand = "0", IsHot = "0", IsDelete = "0";
    public String OriginalPrice = "0", NowPrice = "0", Mileage = "", Displacement = "";
    public String GetLicenseTime = "", CreateTime = "", UpdateTime = "";
    /** "" = listed; a time = taken down. */
    public String EndTime = "";
    public int Hits;
    public String SortID = "0", ProvinceID = "", CityID = "", AreaID = "";
    /** Relative image paths, in order; the first is the list image. */
    public List<String> Images = new ArrayList<>();
}
