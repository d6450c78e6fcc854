/*
 * Wraps a server JSON reply: ret equal to 1 means success, message holds the error text, data
 * carries the payload, and any server_time is handed to MDS_Util.checkServerTime on construction.
 */
package com.telbevia.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** 负责解析Json格式数据。
 */
public class MDS_JSONObject{
	private JSONObject m_jsonObject;
	public MDS_JSONObject(String jsonContent) {
		m_jsonObject = new JSONObject(jsonContent);
		if(m_jsonObject != null && !m_jsonObject.isNull("server_time")) {
			MDS_Util.checkServerTime(m_jsonObject.getLong("server_time"));
		}
	}
	boolean getResultSucceed() {
		return m_jsonObject != null ? m_jsonObject.getInt("ret") == 1 : false;
	}
	String getResultDescription() {
		return m_jsonObject == null ? "m_jsonObject为null" : m_jsonObject.getString("message");
	}
	JSONObject getDataObject() {
		if(m_jsonObject != null && !m_jsonObject.isNull("data")) {
			return m_jsonObject.getJSONObject("data");
		}
		return null;
	}
	/**
	 * A data value of boolean false yields null; any other value must be an array, or getJSONArray
	 * throws.
	 */
	JSONArray getDataArray() {
		if(m_jsonObject != null) {
			final Object o = m_jsonObject.get("data");
			if(!o.equals(false)) {
				return m_jsonObject.getJSONArray("data");
			}
		}
		return null;
	}
	long getServerTime() {
		return m_jsonObject == null ? 0 : m_jsonObject.getLong("server_time");
	}
}
