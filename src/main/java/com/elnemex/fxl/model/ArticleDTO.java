/*
 * Serializable record for one article entry, with comment and like counts and a local love flag
 * that starts false.
 */
package com.elnemex.fxl.model;

import java.io.Serializable;

public class ArticleDTO implements Serializable {
    public String articleId;//: 文章id
    public String imageUrl;//: 图片url
    public String title;//: 标题
    public String createTime;//: 上架时间
    public int typeColor;//: 分类类型颜色值
    public int comment;//: 评论量
    public int recommend;//: 点赞量
    public boolean love = false;
    public String detailHtmlUrl;
    public String type;
    public String brief;

}
