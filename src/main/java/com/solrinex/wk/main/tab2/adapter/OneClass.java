/*
 * Plain data holder of eight String fields, among them id, msgtypeCode, msgtypeName and iconUrl,
 * plus a single TwoClass reference. Each is read and written through a getter and setter with no
 * checks.
 */
package com.solrinex.wk.main.tab2.adapter;

public class OneClass {
    /**
     * The fields have package access, so code in this package can set them without the setters.
     */
    String belongType;
    String createDate;
    String higherType;
    String iconUrl;
    String id;
    String isDelete;
    String msgtypeCode;
    String msgtypeName;
    /**
     * Holds one TwoClass, not a list. It stays null until setTwoClass is called, and the setter
     * stores whatever is passed, null included.
     */
    TwoClass twoClass;

    public TwoClass getTwoClass() {
        return twoClass;
    }

    public void setTwoClass(TwoClass twoClass) {
        this.twoClass = twoClass;
    }

    public String getBelongType() {
        return belongType;
    }

    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getHigherType() {
        return higherType;
    }

    public void setHigherType(String higherType) {
        this.higherType = higherType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getMsgtypeName() {
        return msgtypeName;
    }

    public void setMsgtypeName(String msgtypeName) {
        this.msgtypeName = msgtypeName;
    }

    public String getMsgtypeCode() {
        return msgtypeCode;
    }

    public void setMsgtypeCode(String msgtypeCode) {
        this.msgtypeCode = msgtypeCode;
    }
}
