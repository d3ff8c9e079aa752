/*
 * Stores an API response body as a string in shared preferences under a caller-chosen key, and
 * later rebuilds an Rpc.RpcResult from that string. holdResult writes only when both the key and
 * the body are non-empty. getHoldedResult fills the passed result only when something is stored
 * for the key, and otherwise returns it unchanged.
 */
package com.elnemex.fxl.protocol;

import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存接口返回的数据
 *
 */
public class ResultHolder
{
	public static boolean holdResult(String key, String responseJo)
	{
		if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(responseJo))
		{
			SharedPreferencesUtil.setString(key, responseJo);
		}
		return false;
	}

	public static Rpc.RpcResult getHoldedResult(Rpc.RpcResult rr, String key)
	{
		String resp = SharedPreferencesUtil.getString(key);
		if (!StringUtil.isEmpty(resp))
		{
			rr.succeed = true;
			rr.httperrcode = 0;
			JSONObject jo;
			try
			{
				jo = new JSONObject(resp);

				rr.responseJo = jo;
				rr.header = Rpc.Header.fromJo(jo);
				// The data object and the pager read from data.page are set only when data is
				// present; without it, those fields keep whatever the caller passed in.
				if (jo.optJSONObject("data") != null)
				{
					rr.data = jo.optJSONObject("data");
					rr.pager = JsonMapper.nonEmptyMapper().fromJo(rr.data.optJSONObject("page"), PageDTO.class);
				}
			} catch (JSONException e)
			{
				rr.header = new Rpc.Header();
				rr.header.success = false;
				rr.header.msg = "解析失败";
				rr.header.statusCode = 404;
			}
		}
		return rr;
	}
}
