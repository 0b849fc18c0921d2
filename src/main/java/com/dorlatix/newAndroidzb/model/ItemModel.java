/*
 * Plain data holder for a list row: an Integer id, a resource id, a description and lastImg.
 * Constructors that skip a field leave the defaults, a null id and zero for the ints.
 */
package com.dorlatix.newAndroidzb.model;

/**
 * 自定义列表id中间件
 */
public class ItemModel {
    public Integer id;
    public int resId;
    public String desc;

    public int lastImg;

    public ItemModel(Integer id, int resId, String desc) {
        this.id = id;
        this.resId = resId;
        this.desc = desc;
    }

    public ItemModel(String desc) {
        this.desc = desc;
    }

    public ItemModel() {
    }

    public ItemModel(Integer id, int resId, String desc, int lastImg) {
        this.id = id;
        this.resId = resId;
        this.desc = desc;
        this.lastImg = lastImg;
    }
}
