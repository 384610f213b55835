/*
 * Holds one record's fields as strings and builds it from a JSONObject through one of two
 * factories that differ only in the last constructor argument. getInstance reads all 25 keys
 * including CompanyName, while getMyInstance reads the first 24 and passes "" for CompanyName, so
 * it also accepts objects that lack that key. Both fill the 25-argument constructor by position,
 * so key order, parameter order and assignments must stay in step. Text getters turn null, empty
 * and "null" into "", while the ID, flag and sort getters return the stored value as it is.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QiuGouEntity {
    private String ID;
    private String UserID;
    private String Title;
    private String Summary;
    private String Contents;
    private String BrandID;
    private String ModelID;
    private String Type;
    private String AuditStatus;
    private String IsDelete;
    private String EndTime;
    private String Price;
    private String Mileage;
    private String Displacement;
    private String CreateTime;
    private String UpdateTime;
    private String Hits;
    private String SortID;
    private String ProvinceID;
    private String CityID;
    private String AreaID;
    private String Address;

    private String BrandName;
    private String ModelName;
    private String CompanyName;

    /**
     * Unlike getID in the detail class, this returns ID unchanged, so a missing or JSON-null ID
     * reaches the caller as null or "null" rather than "".
     */
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * Same fallback rule as the other text getters: null, "" and the text "null" all return "",
     * and anything else, including whitespace, is returned as is.
     */
    public String getTitle() {
        if(TextUtils.isEmpty(Title) || "null".equals(Title)) return "";
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSummary() {
        if(TextUtils.isEmpty(Summary) || "null".equals(Summary)) return "";
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getContents() {
        if(TextUtils.isEmpty(Contents) || "null".equals(Contents)) return "";
        return Contents;
    }

    public void setContents(String contents) {
        Contents = contents;
    }

    /**
     * Brand and model IDs are not normalized, while getBrandName and getModelName are. Code that
     * needs both must null-check the IDs separately.
     */
    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String brandID) {
        BrandID = brandID;
    }

    public String getModelID() {
        return ModelID;
    }

    public void setModelID(String modelID) {
        ModelID = modelID;
    }

    public String getType() {
        if(TextUtils.isEmpty(Type) || "null".equals(Type)) return "";
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getAuditStatus() {
        if(TextUtils.isEmpty(AuditStatus) || "null".equals(AuditStatus)) return "";
        return AuditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        AuditStatus = auditStatus;
    }

    /**
     * Raw flag text with no fallback; a caller comparing it with a literal should put the literal
     * first so a null field does not throw.
     */
    public String getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(String isDelete) {
        IsDelete = isDelete;
    }

    public String getEndTime() {
        if(TextUtils.isEmpty(EndTime) || "null".equals(EndTime)) return "";
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    /**
     * Price, mileage and displacement stay as received text, so "" is the only marker for a
     * missing value and no unit or number format is enforced here.
     */
    public String getPrice() {
        if(TextUtils.isEmpty(Price) || "null".equals(Price)) return "";
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getMileage() {
        if(TextUtils.isEmpty(Mileage) || "null".equals(Mileage)) return "";
        return Mileage;
    }

    public void setMileage(String mileage) {
        Mileage = mileage;
    }

    public String getDisplacement() {
        if(TextUtils.isEmpty(Displacement) || "null".equals(Displacement)) return "";
        return Displacement;
    }

    public void setDisplacement(String displacement) {
        Displacement = displacement;
    }

    public String getCreateTime() {
        if(TextUtils.isEmpty(CreateTime) || "null".equals(CreateTime)) return "";
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getUpdateTime() {
        if(TextUtils.isEmpty(UpdateTime) || "null".equals(UpdateTime)) return "";
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getHits() {
        if(TextUtils.isEmpty(Hits) || "null".equals(Hits)) return "";
        return Hits;
    }

    public void setHits(String hits) {
        Hits = hits;
    }

    public String getSortID() {
        return SortID;
    }

    public void setSortID(String sortID) {
        SortID = sortID;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(String provinceID) {
        ProvinceID = provinceID;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public String getAreaID() {
        return AreaID;
    }

    public void setAreaID(String areaID) {
        AreaID = areaID;
    }

    /**
     * Address sits in the place where the detail class keeps ProvinceName, and both getInstance
     * and getMyInstance require the Address key to be present.
     */
    public String getAddress() {
        if(TextUtils.isEmpty(Address) || "null".equals(Address)) return "";
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getBrandName() {
        if(TextUtils.isEmpty(BrandName) || "null".equals(BrandName)) return "";
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getModelName() {
        if(TextUtils.isEmpty(ModelName) || "null".equals(ModelName)) return "";
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    /**
     * Returns "" for every object built by getMyInstance, because that factory stores "" here, and
     * also when getInstance read a JSON null.
     */
    public String getCompanyName() {
        if(TextUtils.isEmpty(CompanyName) || "null".equals(CompanyName)) return "";
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }


    /**
     * All fields start null. Normalizing getters give "" and raw ones give null until setters run.
     */
    public QiuGouEntity() {
    }

    /**
     * Stores the 25 arguments in order with no checks. companyName is last, which is why
     * getMyInstance can swap only that argument for "".
     */
    public QiuGouEntity(String iD, String userID, String title, String summary, String contents, String brandID, String modelID, String type, String auditStatus, String isDelete, String endTime, String price, String mileage, String displacement, String createTime, String updateTime, String hits, String sortID, String provinceID, String cityID, String areaID, String address, String brandName, String modelName, String companyName) {
        ID = iD;
        UserID = userID;
        Title = title;
        Summary = summary;
        Contents = contents;
        BrandID = brandID;
        ModelID = modelID;
        Type = type;
        AuditStatus = auditStatus;
        IsDelete = isDelete;
        EndTime = endTime;
        Price = price;
        Mileage = mileage;
        Displacement = displacement;
        CreateTime = createTime;
        UpdateTime = updateTime;
        Hits = hits;
        SortID = sortID;
        ProvinceID = provinceID;
        CityID = cityID;
        AreaID = areaID;
        Address = address;
        BrandName = brandName;
        ModelName = modelName;
        CompanyName = companyName;
    }

    /**
     * Reads all 25 keys, including CompanyName. getString throws JSONException on any absent key,
     * so objects without CompanyName must go through getMyInstance instead.
     */
    public static QiuGouEntity getInstance(JSONObject ob) throws JSONException {
        return new QiuGouEntity(ob.getString("ID"), ob.getString("UserID"), ob.getString("Title"),
                ob.getString("Summary"), ob.getString("Contents"), ob.getString("BrandID"),
                ob.getString("ModelID"), ob.getString("Type"), ob.getString("AuditStatus"),
                ob.getString("IsDelete"), ob.getString("EndTime"), ob.getString("Price"),
                ob.getString("Mileage"), ob.getString("Displacement"), ob.getString("CreateTime"),
                ob.getString("UpdateTime"), ob.getString("Hits"), ob.getString("SortID"),
                ob.getString("ProvinceID"), ob.getString("CityID"), ob.getString("AreaID"),
                ob.getString("Address"), ob.getString("BrandName"), ob.getString("ModelName"), ob.getString("CompanyName"));
    }

    /**
     * Same as getInstance except that CompanyName is never read and is set to "". An object that
     * has a CompanyName key still ends up with "" here.
     */
    public static QiuGouEntity getMyInstance(JSONObject ob) throws JSONException {
        return new QiuGouEntity(ob.getString("ID"), ob.getString("UserID"), ob.getString("Title"),
                ob.getString("Summary"), ob.getString("Contents"), ob.getString("BrandID"),
                ob.getString("ModelID"), ob.getString("Type"), ob.getString("AuditStatus"),
                ob.getString("IsDelete"), ob.getString("EndTime"), ob.getString("Price"),
                ob.getString("Mileage"), ob.getString("Displacement"), ob.getString("CreateTime"),
                ob.getString("UpdateTime"), ob.getString("Hits"), ob.getString("SortID"),
                ob.getString("ProvinceID"), ob.getString("CityID"), ob.getString("AreaID"),
                ob.getString("Address"), ob.getString("BrandName"), ob.getString("ModelName"), "");
    }


}
