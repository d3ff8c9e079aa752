package com.elnemex.fxl.model;

import com.elnemex.fxl.protocol.JsonMapper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import renneren.com.o2o.util.StringUtil;

import org.json.JSONArray;

/**
 * Order draft and summary. Money fields are BigDecimal so amounts are not rounded.
 */
public class BuyInfo implements Serializable {
    public String sessionId;////场次ID 结尾
    public String sessionTitle;//:场次名称，不超过50字

    public String specTitle;//: 规格名称 结尾
    public String specId;//: 规格ID 结尾
    public int specPerson;//: 几人规格
    public BigDecimal total;//  原价
    public BigDecimal deal;//   成交价
    public int count;//         购买数量

    public String recipient;//(string, optional):收货人姓名，最多12字,
    public String address;// (string, optional):收货地址，最多120字,
    public String phone;//(string, optional):电话,
    public String eventId;//():活动ID, 指限时抢购, ,
    public String eventTitle;//():活动名称, 指限时抢购, ,
    public String couponDeliveryId;//:优惠券ID,
    public String insuranceInfo;//:[string], optional):(保险选择,
    //订单类型 LBOrderType {10:图文(不使用，使用deliverytype 10时为图文) 20:外卖(deliverytype=30) 30:第三方活动类订单 31:平台活动类订单 40:闪惠（deliverytype=40）}
    // （客户端需要处理不同类型的订单跳转处理不同，如：待使用，可以使用二维码核验，外卖可以联系外卖抽，这需要区分当前订单类型）
    public int orderType;

    public BigDecimal price;//: 订单实付,
    public BigDecimal amount;//: 总共节省,优惠金额合计(次数)
    public BigDecimal postage;//: 包邮费,
    public BigDecimal receivableTotal;//: 优惠前总金额,

    /**
     * Returns null, not an empty list, when insuranceInfo is empty or is not a JSON array of
     * strings. Parse errors are swallowed.
     */
    public ArrayList<String> getInsurances() {
        ArrayList<String> insurances = null;
        if (!StringUtil.isEmpty(insuranceInfo)) {
            try {
                JSONArray array = new JSONArray(insuranceInfo);
                JsonMapper nonDefaultMapper = JsonMapper.nonDefaultMapper();
                insurances = nonDefaultMapper.getArray(array, String.class);
            } catch (Exception e) {
            }
        }
        return insurances;
    }

    /**
     * Stores the raw JSON text as given. It is only parsed when getInsurances is called.
     */
    public void setInsurances(String insurances) {
        insuranceInfo = insurances;
    }

}
