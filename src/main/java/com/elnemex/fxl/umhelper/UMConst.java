/*
 * Holds string constants whose values equal their own field names, grouped under three Javadoc
 * headings; nothing in the class computes or reads them.
 */
package com.elnemex.fxl.umhelper;

/**
 * Every member is a static final String, read through the class without needing an instance.
 */
public final class UMConst {

    /**
     * 首页
     */
    public static final String L1_H_H = "L1_H_H";//首页
    /**
     * Each *_Value constant directly follows the key that shares its prefix, pairing that key with
     * a companion key.
     */
    public static final String L1_H_Tab = "L1_H_Tab";//切换tab
    public static final String L1_H_Tab_Value = "L1_H_Tab_Value";
    public static final String L1_H_Focus = "L1_H_Focus";//切换焦点图
    public static final String L1_H_Focus_Value = "L1_H_Focus_Value";
    public static final String L1_H_Push = "L1_H_Push";//上拉加载更多
    public static final String L1_H_PD = "L1_H_PD";//商品详情页
    public static final String L1_H_Search = "L1_H_Search";//搜索
    public static final String L1_H_Find = "L1_H_Find";//发现
    public static final String L1_H_Mine = "L1_H_Mine";//我的
    public static final String L1_H_Left = "L1_H_Left";//左上角品牌图标
    public static final String L1_H_Right1 = "L1_H_Right1";//扫码
    public static final String L1_H_Right2 = "L1_H_Right2";//信息
    /**
     * The leading level number rises by one with each added segment: L2_H_I_Sequence carries one
     * more segment than L1_H_H, and L3_H_I_F_Confirm one more again.
     */
    public static final String L2_H_I_Sequence = "L2_H_I_Sequence";//排序
    public static final String L2_H_I_Category = "L2_H_I_Category";//类目
    public static final String L2_H_I_Filter = "L2_H_I_Filter";//筛选
    public static final String L3_H_I_F_Confirm = "L3_H_I_F_Confirm";//确定
    public static final String L1_H_icon = "L1_H_icon";//图标
    public static final String L1_H_Near = "L1_H_Near";//附近的门店

    /**
     * 商品详情
     */
    public static final String L1_Star = "L1_Star";//收藏
    /**
     * In this group L1_Star keeps level L1, while the rest use levels L2 to L4 with a PD segment
     * after the level.
     */
    public static final String L2_PD_Back = "L2_PD_Back";//返回首页
    public static final String L2_PD_Call = "L2_PD_Call";//联系电话
    public static final String L2_PD_Store = "L2_PD_Store";//门店
    public static final String L2_PD_Consult = "L2_PD_Consult";//咨询
    public static final String L2_PD_PD = "L2_PD_PD";//商品详情
    public static final String L2_PD_Review = "L2_PD_Review";//商品评论
    public static final String L2_PD_PlaceOrder = "L2_PD_PlaceOrder";//立即购买
    public static final String L3_PD_PlaceOrder_Next = "L3_PD_PlaceOrder_Next";//购买页跳转
    public static final String L3_PD_PlaceOrder_Back = "L3_PD_PlaceOrder_Back";//购买页返回
    public static final String L4_PD_PlaceOrder_Next_Pay = "L4_PD_PlaceOrder_Next_Pay";//支付跳转
    public static final String L4_PD_PlaceOrder_Next_Back = "L4_PD_PlaceOrder_Next_Back";//支付取消
    public static final String L2_PD_Share = "L2_PD_Share";//分享
    public static final String L2_PD_Ad = "L2_PD_Ad";//广告图片
    public static final String L2_PD_SI = "L2_PD_SI";//光圈区域
    public static final String L3_PD_PD_Back = "L3_PD_PD_Back";//大图跳转返回
    public static final String L2_PD_Glide = "L2_PD_Glide";//主图滑动

    /**
     * 发现
     */
    public static final String L2_S_Search = "L2_S_Search";//搜索框
    /**
     * Although they sit under the third heading, these order and login keys share the H_M segment
     * rather than the S segment used by L2_S_Search.
     */
    public static final String L3_H_M_Order_unpaid = "L3_H_M_Order_unpaid";//未完成订单详情页
    public static final String L3_H_M_Order_Paid = "L3_H_M_Order_Paid";//完成订单详情页
    public static final String L3_H_M_Order_Evaluation = "L3_H_M_Order_Evaluation";//完成订单评价保存
    public static final String L3_H_M_Login = "L3_H_M_Login";//登录点击
    public static final String L4_H_M_L_Success = "L4_H_M_L_Success";//登录成功
}
