/*
 * Holds one record's fields as strings, filled through the setters, the 24-argument constructor,
 * or getInstance reading same-named keys from a JSONObject. getInstance passes every key straight
 * into the constructor by position, so the key list, the parameter list and the assignments must
 * stay in the same order. Most getters turn null, empty and the literal text "null" into "".
 * getUserID, getBrandID, getModelID, getIsDelete, getSortID, getProvinceID, getCityID and
 * getAreaID return the stored value untouched. Each instance keeps only its own fields, and no
 * call order is required.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QiuGouDetailEntity {
    private String ID;              //记录ID
    private String UserID;          //用户ID
    private String Title;           //标题
    private String Summary;         //简介
    private String Contents;        //内容
    private String BrandID;         //车系ID
    private String ModelID;     	//车型ID
    private String Type;			//发布类型
    private String AuditStatus;		//审核状态
    private String IsDelete;		//已删除
    private String EndTime;			//有效截止时间
    private String Price;			//价格
    private String Mileage;			//行驶里程
    private String Displacement;	//排量
    private String CreateTime;		//创建时间
    private String UpdateTime;		//更新时间
    private String Hits;			//查看次数
    private String SortID;			//排序
    private String ProvinceID;		//省份ID
    private String CityID;			//城市ID
    private String AreaID;			//地区ID

    private String ProvinceName;    //省份名称
    private String BrandName;       //车系名称
    private String ModelName;       //车型名称


    /**
     * Unlike the other ID getters in this class, null, "" and "null" all come back as "". For
     * example, a JSON null id read by getInstance arrives as the text "null" and is returned as
     * "", so callers can concatenate it without a null check.
     */
    public String getID() {
        if(TextUtils.isEmpty(ID) || "null".equals(ID)) return "";
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    /**
     * Returns the field unchanged: null on an instance made with the no-argument constructor, and
     * the text "null" if the JSON held null. Callers must handle both.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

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

    /**
     * The fallback to "" means an absent type and a blank one look the same to callers, so any
     * branch on the type has to treat "" as its own case.
     */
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
     * This flag is kept as raw text and not normalized, so a check on it must cope with null as
     * well as whatever text the JSON carried.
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
     * Price stays as text exactly as received, with no numeric parsing or formatting here. A value
     * such as "12.5" comes back unchanged, and "" stands for any missing price.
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

    /**
     * The view count is text too; "" rather than "0" is returned when it is missing, so code that
     * parses it as a number must guard against the empty string.
     */
    public String getHits() {
        if(TextUtils.isEmpty(Hits) || "null".equals(Hits)) return "";
        return Hits;
    }

    public void setHits(String hits) {
        Hits = hits;
    }

    /**
     * Sort and location IDs are returned as stored, with no "" fallback, unlike the name getters
     * below that pair with them.
     */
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
     * Province, brand and model names are normalized like the text fields, while their matching ID
     * getters are not, so a record can show "" for a name while the ID is null.
     */
    public String getProvinceName() {
        if(TextUtils.isEmpty(ProvinceName) || "null".equals(ProvinceName)) return "";
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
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
     * Leaves every field null. The normalizing getters then return "" while the raw ones return
     * null, which lets setters fill the object piece by piece.
     */
    public QiuGouDetailEntity() {
    }

    /**
     * Assigns each argument to the field of matching name with no checks or conversion, so the
     * argument order is the only link between a value and its field.
     */
    public QiuGouDetailEntity(String iD, String userID, String title, String summary, String contents, String brandID, String modelID, String type, String auditStatus, String isDelete, String endTime, String price, String mileage, String displacement, String createTime, String updateTime, String hits, String sortID, String provinceID, String cityID, String areaID, String provinceName, String brandName, String modelName) {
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
        ProvinceName = provinceName;
        BrandName = brandName;
        ModelName = modelName;
    }

    /**
     * Reads all 24 keys with getString, which throws JSONException when a key is absent, so one
     * missing key aborts the build and no partly filled object is returned. Numbers in the JSON
     * are turned into their text form.
     */
    public static QiuGouDetailEntity getInstance(JSONObject ob) throws JSONException {
        return new QiuGouDetailEntity(ob.getString("ID"), ob.getString("UserID"), ob.getString("Title"),
                ob.getString("Summary"), ob.getString("Contents"), ob.getString("BrandID"),
                ob.getString("ModelID"), ob.getString("Type"), ob.getString("AuditStatus"),
                ob.getString("IsDelete"), ob.getString("EndTime"), ob.getString("Price"),
                ob.getString("Mileage"), ob.getString("Displacement"), ob.getString("CreateTime"),
                ob.getString("UpdateTime"), ob.getString("Hits"), ob.getString("SortID"),
                ob.getString("ProvinceID"), ob.getString("CityID"), ob.getString("AreaID"),
                ob.getString("ProvinceName"), ob.getString("BrandName"), ob.getString("ModelName"));
    }
}
