/*
 * Holds one message between a sender and a receiver as strings, built from a JSONObject by
 * getInstance or through the setters. Identity rests only on ID. equals compares IDs with
 * TextUtils.equals, hashCode hashes the ID, and toString returns it. So sets, maps and list
 * lookups treat two messages with the same ID as the same object even if other fields differ.
 * Title, Contents and both company names normalize null, empty or "null" to "". All other getters
 * return raw values.
 */
package com.garlelin.dangcheyuan.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, so the default Java serialization of this class writes all thirteen
 * fields.
 */
public class MessageEntity implements Serializable {

    private String ID;
    private String Priority;
    private String FromID;
    private String ToID;
    private String Title;
    private String Contents;
    private String CreateTime;
    private String IsRead;
    private String IsDelete;
    private String FromCompanyName;
    private String FromHeadImg;
    private String ToCompanyName;
    private String ToHeadImg;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String Priority) {
        this.Priority = Priority;
    }

    public String getFromID() {
        return FromID;
    }

    public void setFromID(String FromID) {
        this.FromID = FromID;
    }

    public String getToID() {
        return ToID;
    }

    public void setToID(String ToID) {
        this.ToID = ToID;
    }

    /**
     * Null, "" and the text "null" (what getString gives for a JSON null) all return "".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(Title) || "null".equals(Title)) {
            return "";
        }
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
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
     * Raw value. The time is kept as the JSON text and may be null or "null".
     */
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    /**
     * Raw flag text with no normalizing. Callers comparing it must allow for null.
     */
    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String IsRead) {
        this.IsRead = IsRead;
    }

    public String getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(String IsDelete) {
        this.IsDelete = IsDelete;
    }

    public String getFromCompanyName() {
        if (TextUtils.isEmpty(FromCompanyName) || "null".equals(FromCompanyName)) {
            return "";
        }
        return FromCompanyName;
    }

    public void setFromCompanyName(String FromCompanyName) {
        this.FromCompanyName = FromCompanyName;
    }

    public String getFromHeadImg() {
        return FromHeadImg;
    }

    public void setFromHeadImg(String FromHeadImg) {
        this.FromHeadImg = FromHeadImg;
    }

    public String getToCompanyName() {
        if (TextUtils.isEmpty(ToCompanyName) || "null".equals(ToCompanyName)) {
            return "";
        }
        return ToCompanyName;
    }

    public void setToCompanyName(String ToCompanyName) {
        this.ToCompanyName = ToCompanyName;
    }

    public String getToHeadImg() {
        return ToHeadImg;
    }

    public void setToHeadImg(String ToHeadImg) {
        this.ToHeadImg = ToHeadImg;
    }

    public MessageEntity() {
    }

    /**
     * The sender and receiver company names and head images stay null with this constructor.
     */
    public MessageEntity(String ID, String priority, String fromID, String toID, String title, String contents, String createTime, String isRead, String isDelete) {
        this.ID = ID;
        Priority = priority;
        FromID = fromID;
        ToID = toID;
        Title = title;
        Contents = contents;
        CreateTime = createTime;
        IsRead = isRead;
        IsDelete = isDelete;
    }

    public MessageEntity(String ID, String priority, String fromID, String toID, String title, String contents, String createTime, String isRead, String isDelete, String fromCompanyName, String fromHeadImg, String toCompanyName, String toHeadImg) {
        this.ID = ID;
        Priority = priority;
        FromID = fromID;
        ToID = toID;
        Title = title;
        Contents = contents;
        CreateTime = createTime;
        IsRead = isRead;
        IsDelete = isDelete;
        FromCompanyName = fromCompanyName;
        FromHeadImg = fromHeadImg;
        ToCompanyName = toCompanyName;
        ToHeadImg = toHeadImg;
    }

    /**
     * Requires all 13 keys. A missing key throws JSONException before any object is built.
     */
    public static MessageEntity getInstance(JSONObject ob) throws JSONException {
        return new MessageEntity(ob.getString("ID"),ob.getString("Priority"),ob.getString("FromID"),ob.getString("ToID"),ob.getString("Title"),ob.getString("Contents"),ob.getString("CreateTime"),ob.getString("IsRead"),ob.getString("IsDelete"),ob.getString("FromCompanyName"),ob.getString("FromHeadImg"),ob.getString("ToCompanyName"),ob.getString("ToHeadImg"));
    }

    /**
     * A null argument or a non-MessageEntity fails the instanceof test, so entity stays null and
     * the result is false. TextUtils.equals also counts two null IDs as equal, so two messages
     * without IDs compare as equal.
     */
    @Override
    public boolean equals(Object obj) {
        MessageEntity entity=null;
        if (obj instanceof MessageEntity) {
            entity = (MessageEntity) obj;
        }
        if (entity == null) {
            return false;
        }
        return TextUtils.equals(getID(), entity.getID());
    }

    /**
     * Returns the ID itself, which is null when no ID was set.
     */
    @Override
    public String toString() {
        return getID();
    }

    /**
     * Matches equals: equal IDs, including two nulls, give equal hashes, and a null ID hashes to
     * 0. Calling setID on a message already stored in a HashSet or HashMap changes its hash, and
     * later lookups for it will fail.
     */
    @Override
    public int hashCode() {
        return getID() == null ? 0 : getID().hashCode();
    }
}
