/*
 * Holds a category reply: ReturnCode, Msg and TotalCount, plus a list of nested CategoryListBean
 * entries. Each entry has Id, NameEN, NameCN and Sequence, and all are read and written only
 * through plain getters and setters.
 */
package com.zendarel.wzdq.db.bean;

import java.util.List;

/**
 *  新闻类别
 */
public class NewsCategoryBean {

    private int ReturnCode;
    private String Msg;
    private int TotalCount;
    /**
     * Null until setCategoryList is called; the getter returns this same list object, so a caller
     * that changes it changes the bean.
     */
    private List<CategoryListBean> CategoryList;

    public int getReturnCode() {
        return ReturnCode;
    }

    public void setReturnCode(int ReturnCode) {
        this.ReturnCode = ReturnCode;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    /**
     * Stored as given and never compared with the size of CategoryList.
     */
    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public List<CategoryListBean> getCategoryList() {
        return CategoryList;
    }

    public void setCategoryList(List<CategoryListBean> CategoryList) {
        this.CategoryList = CategoryList;
    }

    /**
     * Static nested class, so entries can be created without an enclosing NewsCategoryBean
     * instance.
     */
    public static class CategoryListBean {

        private int Id;
        private String NameEN;
        private String NameCN;
        private int Sequence;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getNameEN() {
            return NameEN;
        }

        public void setNameEN(String NameEN) {
            this.NameEN = NameEN;
        }

        public String getNameCN() {
            return NameCN;
        }

        public void setNameCN(String NameCN) {
            this.NameCN = NameCN;
        }

        public int getSequence() {
            return Sequence;
        }

        public void setSequence(int Sequence) {
            this.Sequence = Sequence;
        }
    }
}
