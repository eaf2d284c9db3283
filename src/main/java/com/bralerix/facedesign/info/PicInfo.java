/*
 * Holds one listed picture's detail-page link and thumbnail address; getPicPath returns the link,
 * href, not the thumbnail.
 */
package com.bralerix.facedesign.info;

/**
 * 分类列表中的一张图片：详情页地址和缩略图地址
 */
public class PicInfo {

    public String href;

    public String imgSrc;

    public PicInfo(String href, String imgSrc) {
        this.href = href;
        this.imgSrc = imgSrc;
    }

    public String getPicPath() {
        return href;
    }
}
