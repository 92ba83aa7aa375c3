/*
 * Mutable holder that pairs a drawable resource id with a title for one goods-type grid cell;
 * SoFragment builds these and SoGoodsTypeAdapter shows them.
 */
package com.project.sosee.module.so.model;

/**
 * @desc : 物品类型实体
 */
public class GoodsTypeGridEntity {

    private int imageId;//图片ID
    private String titleName;//标题名

    public GoodsTypeGridEntity(int imageId, String titleName) {
        this.imageId = imageId;
        this.titleName = titleName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
