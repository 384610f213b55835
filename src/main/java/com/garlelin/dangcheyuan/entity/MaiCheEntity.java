/*
 * Holds one car listing as plain strings, filled either through the setters or through one of
 * three static factories that read a JSONObject key by key with getString. The factory you call
 * decides which fields are set. getInstance fills 31 fields, ending with CompanyName and
 * LevelName. getShangPuInstance fills 29 fields, stopping at AreaID. getMaiCheDetailEntity fills
 * all 36 fields but passes "" for LevelName. Many getters turn a null, empty or literal "null"
 * value into "", so screens can show them without null checks. The other getters return the stored
 * value unchanged. Every factory reads its keys before constructing, so one missing key throws
 * JSONException and no half-built entity is returned.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手车信息实体
 */

public class MaiCheEntity {
    /**
     * Every field is stored as the JSON text, including prices, counts, flags and IDs. Nothing is
     * parsed or validated here. Android's JSONObject.getString turns a JSON null into the
     * four-letter string "null", which is why many getters test for that text as well as for
     * empty.
     */
    private String ID;
    private String UserID;
    private String ImgUrl;
    private String Title;
    private String Summary;
    private String Contents;
    private String BrandID;
    private String ModelID;
    private String Type;
    private String AuditStatus;
    private String Status;
    private String IsRecommand;
    private String IsHot;
    private String IsDelete;
    private String OriginalPrice;
    private String NowPrice;
    private String Mileage;
    private String Displacement;
    private String GetLicenseTime;
    private String CarAge;
    private String CreateTime;
    private String UpdateTime;
    private String EndTime;
    private String FavNumber;
    private String Hits;
    private String SortID;
    private String ProvinceID;
    private String CityID;
    private String AreaID;
    private String CompanyName;
    private String LevelName;
    private String Address;
    private String BrandName;
    private String ModelName;
    private String Mobile;
    /**
     * Only the 36-argument constructor or setFavStatus sets this field. Objects from getInstance
     * or getShangPuInstance keep it null.
     */
    private String FavStatus;


    /**
     * Returns the raw value with no normalizing, so it can be null or "null".
     */
    public String getFavStatus() {
        return FavStatus;
    }

    public void setFavStatus(String favStatus) {
        FavStatus = favStatus;
    }

    /**
     * This is the normalizing pattern used by many getters here. Null, "" and "null" all return
     * "", and anything else is returned unchanged. For example, {"Address": null} is read by
     * getString as "null", so this returns "". Only the 36-argument constructor or setAddress
     * fills this field.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(Address) || "null".equals(Address)) {
            return "";
        }
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getBrandName() {
        if (TextUtils.isEmpty(BrandName) || "null".equals(BrandName)) {
            return "";
        }
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getModelName() {
        if (TextUtils.isEmpty(ModelName) || "null".equals(ModelName)) {
            return "";
        }
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getMobile() {
        if (TextUtils.isEmpty(Mobile) || "null".equals(Mobile)) {
            return "";
        }
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * ID is normalized like the display fields. A record whose ID is JSON null therefore yields ""
     * rather than null, and callers that compare IDs must treat "" as having no ID.
     */
    public String getID() {
        if (TextUtils.isEmpty(ID) || "null".equals(ID)) {
            return "";
        }
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Unlike getID, this returns the raw value, which may be null or "null".
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * Raw value with no normalizing. An absent image comes back as null or "null", not "".
     */
    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(Title) || "null".equals(Title)) {
            return "";
        }
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getSummary() {
        if (TextUtils.isEmpty(Summary) || "null".equals(Summary)) {
            return "";
        }
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public String getContents() {
        if (TextUtils.isEmpty(Contents) || "null".equals(Contents)) {
            return "";
        }
        return Contents;
    }

    public void setContents(String Contents) {
        this.Contents = Contents;
    }

    /**
     * Raw value. BrandID and ModelID are not normalized, while getBrandName and getModelName are.
     */
    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String BrandID) {
        this.BrandID = BrandID;
    }

    public String getModelID() {
        return ModelID;
    }

    public void setModelID(String ModelID) {
        this.ModelID = ModelID;
    }

    public String getType() {
        if (TextUtils.isEmpty(Type) || "null".equals(Type)) {
            return "";
        }
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getAuditStatus() {
        if (TextUtils.isEmpty(AuditStatus) || "null".equals(AuditStatus)) {
            return "";
        }
        return AuditStatus;
    }

    public void setAuditStatus(String AuditStatus) {
        this.AuditStatus = AuditStatus;
    }

    public String getStatus() {
        if (TextUtils.isEmpty(Status) || "null".equals(Status)) {
            return "";
        }
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    /**
     * These flag getters return the stored text unchanged, so comparisons must allow for null and
     * for the string "null".
     */
    public String getIsRecommand() {
        return IsRecommand;
    }

    public void setIsRecommand(String IsRecommand) {
        this.IsRecommand = IsRecommand;
    }

    public String getIsHot() {
        return IsHot;
    }

    public void setIsHot(String IsHot) {
        this.IsHot = IsHot;
    }

    public String getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(String IsDelete) {
        this.IsDelete = IsDelete;
    }

    /**
     * The price stays text. An absent value gives "", so any caller that parses it as a number
     * must handle "" before parsing.
     */
    public String getOriginalPrice() {
        if (TextUtils.isEmpty(OriginalPrice) || "null".equals(OriginalPrice)) {
            return "";
        }
        return OriginalPrice;
    }

    public void setOriginalPrice(String OriginalPrice) {
        this.OriginalPrice = OriginalPrice;
    }

    public String getNowPrice() {
        if (TextUtils.isEmpty(NowPrice) || "null".equals(NowPrice)) {
            return "";
        }
        return NowPrice;
    }

    public void setNowPrice(String NowPrice) {
        this.NowPrice = NowPrice;
    }

    public String getMileage() {
        if (TextUtils.isEmpty(Mileage) || "null".equals(Mileage)) {
            return "";
        }
        return Mileage;
    }

    public void setMileage(String Mileage) {
        this.Mileage = Mileage;
    }

    public String getDisplacement() {
        if (TextUtils.isEmpty(Displacement) || "null".equals(Displacement)) {
            return "";
        }
        return Displacement;
    }

    public void setDisplacement(String Displacement) {
        this.Displacement = Displacement;
    }

        /**
         * Normalized like the other display fields. The value is returned exactly as the JSON gave
         * it, with no date parsing.
         */
        public String getGetLicenseTime() {
        if (TextUtils.isEmpty(GetLicenseTime) || "null".equals(GetLicenseTime)) {
            return "";
        }
        return GetLicenseTime;
    }

    public void setGetLicenseTime(String GetLicenseTime) {
        this.GetLicenseTime = GetLicenseTime;
    }

        public String getCarAge() {
        if (TextUtils.isEmpty(CarAge) || "null".equals(CarAge)) {
            return "";
        }
        return CarAge;
    }

    public void setCarAge(String CarAge) {
        this.CarAge = CarAge;
    }

    public String getCreateTime() {
        if (TextUtils.isEmpty(CreateTime) || "null".equals(CreateTime)) {
            return "";
        }
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getUpdateTime() {
        if (TextUtils.isEmpty(UpdateTime) || "null".equals(UpdateTime)) {
            return "";
        }
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public String getEndTime() {
        if (TextUtils.isEmpty(EndTime) || "null".equals(EndTime)) {
            return "";
        }
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getFavNumber() {
        if (TextUtils.isEmpty(FavNumber) || "null".equals(FavNumber)) {
            return "";
        }
        return FavNumber;
    }

    public void setFavNumber(String FavNumber) {
        this.FavNumber = FavNumber;
    }

    /**
     * Hits and FavNumber are counts kept as text. An absent count gives "", not "0".
     */
    public String getHits() {
        if (TextUtils.isEmpty(Hits) || "null".equals(Hits)) {
            return "";
        }
        return Hits;
    }

    public void setHits(String Hits) {
        this.Hits = Hits;
    }

    /**
     * SortID and the three location IDs below return raw values that may be null or "null".
     */
    public String getSortID() {
        return SortID;
    }

    public void setSortID(String SortID) {
        this.SortID = SortID;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(String ProvinceID) {
        this.ProvinceID = ProvinceID;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public String getAreaID() {
        return AreaID;
    }

    public void setAreaID(String AreaID) {
        this.AreaID = AreaID;
    }

    public String getCompanyName() {
        if (TextUtils.isEmpty(CompanyName) || "null".equals(CompanyName)) {
            return "";
        }
        return CompanyName;
    }

    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the device language; "VIP"
     * becomes "vip" on any locale. Objects from getMaiCheDetailEntity always return "" here,
     * because that factory stores "" for LevelName.
     */
    public String getLevelName() {
        if (TextUtils.isEmpty(LevelName) || "null".equals(LevelName)) {
            return "";
        }
        return LevelName.toLowerCase(Locale.ROOT);
    }

    public void setLevelName(String LevelName) {
        this.LevelName = LevelName;
    }

    /**
     * Leaves every field null. Normalized getters then return "", and raw getters return null.
     */
    public MaiCheEntity() {
    }

    /**
     * Used by getInstance. Address, BrandName, ModelName, Mobile and FavStatus stay null.
     */
    public MaiCheEntity(String ID, String userID, String imgUrl, String title, String summary, String contents, String brandID, String modelID, String type, String auditStatus, String status, String isRecommand, String isHot, String isDelete, String originalPrice, String nowPrice, String mileage, String displacement, String getLicenseTime, String carAge, String createTime, String updateTime, String endTime, String favNumber, String hits, String sortID, String provinceID, String cityID, String areaID, String companyName, String levelName) {
        this.ID = ID;
        UserID = userID;
        ImgUrl = imgUrl;
        Title = title;
        Summary = summary;
        Contents = contents;
        BrandID = brandID;
        ModelID = modelID;
        Type = type;
        AuditStatus = auditStatus;
        Status = status;
        IsRecommand = isRecommand;
        IsHot = isHot;
        IsDelete = isDelete;
        OriginalPrice = originalPrice;
        NowPrice = nowPrice;
        Mileage = mileage;
        Displacement = displacement;
        GetLicenseTime = getLicenseTime;
        CarAge = carAge;
        CreateTime = createTime;
        UpdateTime = updateTime;
        EndTime = endTime;
        FavNumber = favNumber;
        Hits = hits;
        SortID = sortID;
        ProvinceID = provinceID;
        CityID = cityID;
        AreaID = areaID;
        CompanyName = companyName;
        LevelName = levelName;
    }

    /**
     * Used by getShangPuInstance. CompanyName and LevelName also stay null, so their getters
     * return "".
     */
    public MaiCheEntity(String ID, String userID, String imgUrl, String title, String summary, String contents, String brandID, String modelID, String type, String auditStatus, String status, String isRecommand, String isHot, String isDelete, String originalPrice, String nowPrice, String mileage, String displacement, String getLicenseTime, String carAge, String createTime, String updateTime, String endTime, String favNumber, String hits, String sortID, String provinceID, String cityID, String areaID) {
        this.ID = ID;
        UserID = userID;
        ImgUrl = imgUrl;
        Title = title;
        Summary = summary;
        Contents = contents;
        BrandID = brandID;
        ModelID = modelID;
        Type = type;
        AuditStatus = auditStatus;
        Status = status;
        IsRecommand = isRecommand;
        IsHot = isHot;
        IsDelete = isDelete;
        OriginalPrice = originalPrice;
        NowPrice = nowPrice;
        Mileage = mileage;
        Displacement = displacement;
        GetLicenseTime = getLicenseTime;
        CarAge = carAge;
        CreateTime = createTime;
        UpdateTime = updateTime;
        EndTime = endTime;
        FavNumber = favNumber;
        Hits = hits;
        SortID = sortID;
        ProvinceID = provinceID;
        CityID = cityID;
        AreaID = areaID;
    }

    /**
     * All arguments are Strings, so the order of the getString calls must match the constructor's
     * parameter order exactly. Swapping two of them still compiles and silently stores values in
     * the wrong fields. Any of the 31 keys missing throws JSONException.
     */
    public static MaiCheEntity getInstance(JSONObject ob) throws JSONException {
        return new MaiCheEntity(ob.getString("ID"),ob.getString("UserID"),ob.getString("ImgUrl"),ob.getString("Title"),ob.getString("Summary"),ob.getString("Contents"),ob.getString("BrandID"),ob.getString("ModelID"),ob.getString("Type"),ob.getString("AuditStatus"),ob.getString("Status"),ob.getString("IsRecommand"),ob.getString("IsHot"),ob.getString("IsDelete"),ob.getString("OriginalPrice"),ob.getString("NowPrice"),ob.getString("Mileage"),ob.getString("Displacement"),ob.getString("GetLicenseTime"),ob.getString("CarAge"),ob.getString("CreateTime"),ob.getString("UpdateTime"),ob.getString("EndTime"),ob.getString("FavNumber"),ob.getString("Hits"),ob.getString("SortID"),ob.getString("ProvinceID"),ob.getString("CityID"),ob.getString("AreaID"),ob.getString("CompanyName"),ob.getString("LevelName"));
    }

    /**
     * Reads only 29 keys. "CompanyName" and "LevelName" need not be in the JSON, and those fields
     * stay null.
     */
    public static MaiCheEntity getShangPuInstance(JSONObject ob) throws JSONException {
        return new MaiCheEntity(ob.getString("ID"),ob.getString("UserID"),ob.getString("ImgUrl"),ob.getString("Title"),ob.getString("Summary"),ob.getString("Contents"),ob.getString("BrandID"),ob.getString("ModelID"),ob.getString("Type"),ob.getString("AuditStatus"),ob.getString("Status"),ob.getString("IsRecommand"),ob.getString("IsHot"),ob.getString("IsDelete"),ob.getString("OriginalPrice"),ob.getString("NowPrice"),ob.getString("Mileage"),ob.getString("Displacement"),ob.getString("GetLicenseTime"),ob.getString("CarAge"),ob.getString("CreateTime"),ob.getString("UpdateTime"),ob.getString("EndTime"),ob.getString("FavNumber"),ob.getString("Hits"),ob.getString("SortID"),ob.getString("ProvinceID"),ob.getString("CityID"),ob.getString("AreaID"));
    }

    /**
     * Used by getMaiCheDetailEntity. It is the only constructor that sets Address, BrandName,
     * ModelName, Mobile and FavStatus.
     */
    public MaiCheEntity(String ID, String userID, String imgUrl, String title, String summary, String contents, String brandID, String modelID, String type, String auditStatus, String status, String isRecommand, String isHot, String isDelete, String originalPrice, String nowPrice, String mileage, String displacement, String getLicenseTime, String carAge, String createTime, String updateTime, String endTime, String favNumber, String hits, String sortID, String provinceID, String cityID, String areaID, String companyName, String levelName, String address, String brandName, String modelName, String mobile, String favStatus) {
        this.ID = ID;
        UserID = userID;
        ImgUrl = imgUrl;
        Title = title;
        Summary = summary;
        Contents = contents;
        BrandID = brandID;
        ModelID = modelID;
        Type = type;
        AuditStatus = auditStatus;
        Status = status;
        IsRecommand = isRecommand;
        IsHot = isHot;
        IsDelete = isDelete;
        OriginalPrice = originalPrice;
        NowPrice = nowPrice;
        Mileage = mileage;
        Displacement = displacement;
        GetLicenseTime = getLicenseTime;
        CarAge = carAge;
        CreateTime = createTime;
        UpdateTime = updateTime;
        EndTime = endTime;
        FavNumber = favNumber;
        Hits = hits;
        SortID = sortID;
        ProvinceID = provinceID;
        CityID = cityID;
        AreaID = areaID;
        CompanyName = companyName;
        LevelName = levelName;
        Address = address;
        BrandName = brandName;
        ModelName = modelName;
        Mobile = mobile;
        FavStatus = favStatus;
    }

    /**
     * Reads 35 keys and never reads "LevelName"; it passes "" in its place. As a result
     * getLevelName returns "" for objects built here. Like the other factories, any missing key
     * throws JSONException.
     */
    public static MaiCheEntity getMaiCheDetailEntity(JSONObject ob) throws JSONException {
        return new MaiCheEntity(ob.getString("ID"),ob.getString("UserID"),ob.getString("ImgUrl"),ob.getString("Title"),ob.getString("Summary"),ob.getString("Contents"),ob.getString("BrandID"),ob.getString("ModelID"),ob.getString("Type"),ob.getString("AuditStatus"),ob.getString("Status"),ob.getString("IsRecommand"),ob.getString("IsHot"),ob.getString("IsDelete"),ob.getString("OriginalPrice"),ob.getString("NowPrice"),ob.getString("Mileage"),ob.getString("Displacement"),ob.getString("GetLicenseTime"),ob.getString("CarAge"),ob.getString("CreateTime"),ob.getString("UpdateTime"),ob.getString("EndTime"),ob.getString("FavNumber"),ob.getString("Hits"),ob.getString("SortID"),ob.getString("ProvinceID"),ob.getString("CityID"),ob.getString("AreaID"),ob.getString("CompanyName"),"",ob.getString("Address"),ob.getString("BrandName"),ob.getString("ModelName"),ob.getString("Mobile"),ob.getString("FavStatus"));
    }

}
