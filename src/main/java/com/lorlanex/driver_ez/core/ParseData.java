/*
 * Turns a raw server reply into a ResultData for the Request that produced it. parse() first cuts
 * a JSON envelope out of the reply text, then checks its "rs" status code: any non-empty code
 * other than "01" yields a failed result that carries the envelope. On success it switches on the
 * request type. Most types return the whole envelope as data, while notices, driver positions,
 * orders, order detail, last call, account data, monthly order lists and partners are read from
 * the "fs" field into data objects. Null comes back for empty or malformed replies, unknown
 * request types and branches whose JSON reading fails.
 */
package com.lorlanex.driver_ez.core;

import android.text.TextUtils;

import com.lorlanex.driver_ez.data.AccountBase;
import com.lorlanex.driver_ez.data.DriverStatus;
import com.lorlanex.driver_ez.data.LastCall;
import com.lorlanex.driver_ez.data.Notice;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.data.OrderMonthDetailList;
import com.lorlanex.driver_ez.data.OrderMonthList;
import com.lorlanex.driver_ez.data.Partner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseData {
	/**
	 * Reads one reply for the given request and chooses the result's payload type from
	 * request.getRequestType(), so raw ResultData constructors are used and their warnings are
	 * suppressed.
	 */
	@SuppressWarnings("all")
	public static ResultData<?> parse(Request request, String jsonString) {
		// Stays null unless a branch below assigns it, so an empty reply, an unknown request type
		// or a failed branch all return null.
		ResultData resultData = null;

		// TextUtils.isEmpty is true for both null and "", so neither value reaches the substring
		// calls.
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject;
			try {
				// Drops the first three characters and keeps everything before the first "</K>",
				// so "XYZ{"rs":"01"}</K>" becomes {"rs":"01"}. A reply shorter than three
				// characters, or one without "</K>" (indexOf gives -1), makes substring throw, and
				// the catch below turns that into a null result.
				jsonString = jsonString.substring(3);
				jsonString = jsonString.substring(0, jsonString.indexOf("</K>"));
				jsonObject = new JSONObject(jsonString);

				// getString throws when "rs" is absent, so a reply without a status code also ends
				// in the catch and returns null. An empty code is treated as success.
				String rs = jsonObject.getString("rs");
				// Any other non-empty code stops here for every request type and gives a failed
				// result that still carries the envelope, so callers can read its other keys.
				if (!TextUtils.isEmpty(rs) && !"01".equals(rs)) {
					return new ResultData(false, jsonObject);
				}
			} catch (Exception e) {
				// The catch takes Exception rather than only JSONException, so the substring
				// errors above are covered as well.
				e.printStackTrace();
				return resultData;
			}
			// Up to this point jsonObject is the envelope. Branches that read "fs" reassign it, so
			// inside those branches it no longer refers to the envelope.
			switch (request.getRequestType()) {
				// Types that need no field mapping hand back the whole envelope with success true,
				// and the caller reads its keys itself.
				case RequestFactory.REQ_LOGIN:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_MODIFY_PASSWORD:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_NOTIFY:
					try {
						// "fs" is read as text and parsed again as an array. A missing "fs", or
						// text that is not an array, throws JSONException and the result becomes
						// null.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						List<Notice> noticeList = new ArrayList<Notice>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Null entries are skipped, so the list can be shorter than the array.
							// Each absent key leaves that Notice field unset.
							if (!jsonArray.isNull(i)) {
								jsonObject = jsonArray.getJSONObject(i);
								Notice notice = new Notice();
								if(jsonObject.has("at"))
								{
									notice.setAt(jsonObject.getString("at"));
								}
								if(jsonObject.has("ti"))
								{
									notice.setTi(jsonObject.getString("ti"));
								}
								if(jsonObject.has("cd"))
								{
									notice.setCd(jsonObject.getString("cd"));
								}
								if(jsonObject.has("cr"))
								{
									notice.setCr(jsonObject.getString("cr"));
								}
								if(jsonObject.has("url"))
								{
									notice.setUrl(jsonObject.getString("url"));
								}
								if(jsonObject.has("ct"))
								{
									notice.setCt(jsonObject.getString("ct"));
								}
								noticeList.add(notice);
							}
						}
						resultData = new ResultData<List<Notice>>(true, noticeList);
					} catch (JSONException e) {
						resultData = null;
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_DRIVER_STATUS:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_CAR:
					try {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						List<DriverStatus> driverList = new ArrayList<DriverStatus>();
						// Each non-null entry becomes one DriverStatus, and null entries are
						// skipped, as in the notice list.
						for (int i = 0; i < jsonArray.length(); i++) {
							if (!jsonArray.isNull(i)) {
								jsonObject = jsonArray.getJSONObject(i);
								DriverStatus driverStatus = new DriverStatus();
								if(jsonObject.has("ln"))
								{
									driverStatus.setLn(jsonObject.getString("ln"));
								}
								if(jsonObject.has("km"))
								{
									driverStatus.setKm(jsonObject.getString("km"));
								}
								if(jsonObject.has("gs"))
								{
									// "gs" holds longitude first, then latitude: "121.5,25.03"
									// splits into two parts and sets longitude 121.5 and latitude
									// 25.03. Any other part count leaves both coordinates unset.
									String longitude_latitude = jsonObject.getString("gs");
									String[] ll = longitude_latitude.split(",");
									if(ll.length == 2)
									{
										driverStatus.setLongitude(Double.parseDouble(ll[0]));
										driverStatus.setLatitude(Double.parseDouble(ll[1]));
									}
								}
								if(jsonObject.has("gt"))
								{
									driverStatus.setGt(jsonObject.getString("gt"));
								}
								if(jsonObject.has("cn"))
								{
									driverStatus.setCn(jsonObject.getString("cn"));
								}
								if(jsonObject.has("rm"))
								{
									driverStatus.setRm(jsonObject.getString("rm"));
								}
								if(jsonObject.has("rt"))
								{
									driverStatus.setRt(jsonObject.getString("rt"));
								}
								if(jsonObject.has("ss"))
								{
									driverStatus.setSs(jsonObject.getString("ss"));
								}
								driverList.add(driverStatus);
							}
						}
						resultData = new ResultData<List<DriverStatus>>(true, driverList);
					} catch (JSONException e) {
						resultData = null;
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_ADD_ORDER:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_GET_ORDER_LIST:
					try {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						List<Order> orderList = new ArrayList<Order>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// This uses the same pattern as the notice list. This list reads fewer
							// keys than the order detail branch below; for example, "nt" and "de"
							// are read only there.
							if (!jsonArray.isNull(i)) {
								jsonObject = jsonArray.getJSONObject(i);
								Order order = new Order();
								if(jsonObject.has("on"))
								{
									order.setOn(jsonObject.getString("on"));
								}
								if(jsonObject.has("os"))
								{
									order.setOs(jsonObject.getString("os"));
								}
								if(jsonObject.has("ss"))
								{
									order.setSs(jsonObject.getString("ss"));
								}
								if(jsonObject.has("ti"))
								{
									order.setTi(jsonObject.getString("ti"));
								}
								if(jsonObject.has("ot"))
								{
									order.setOt(jsonObject.getString("ot"));
								}
								if(jsonObject.has("mr"))
								{
									order.setMr(jsonObject.getString("mr"));
								}
								if(jsonObject.has("mn"))
								{
									order.setMn(jsonObject.getString("mn"));
								}
								if(jsonObject.has("mt"))
								{
									order.setMt(jsonObject.getString("mt"));
								}
								if(jsonObject.has("dn"))
								{
									order.setDn(jsonObject.getString("dn"));
								}
								if(jsonObject.has("dr"))
								{
									order.setDr(jsonObject.getString("dr"));
								}
								if(jsonObject.has("sa"))
								{
									order.setSa(jsonObject.getString("sa"));
								}
								orderList.add(order);
							}
						}
						resultData = new ResultData<List<Order>>(true, orderList);
						System.out.println("loadMore in ParseData size:"	+ orderList.size());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_MODIFY_DRIVER_STATUS:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ADD_CALL_RECORD:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_CONFIRM_ORDER:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_CALL_CLIENT:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_MARK_ARRIVAL:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_DRIVE_START:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_DRIVE_END:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_TAXATION_FORM:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_DETAIL:
					try {
						// Here "fs" holds a single object rather than an array, and it is parsed
						// into one Order.
						jsonObject = new JSONObject(jsonObject.getString("fs"));
						Order order = new Order();
						if (jsonObject.has("on")) {
							order.setOn(jsonObject.getString("on"));
						}
						if (jsonObject.has("os")) {
							order.setOs(jsonObject.getString("os"));
						}
						if (jsonObject.has("ss")) {
							order.setSs(jsonObject.getString("ss"));
						}
						if (jsonObject.has("ti")) {
							order.setTi(jsonObject.getString("ti"));
						}
						if (jsonObject.has("ot")) {
							order.setOt(jsonObject.getString("ot"));
						}
						if (jsonObject.has("nt")) {
							order.setNt(jsonObject.getString("nt"));
						}
						if (jsonObject.has("mr")) {
							order.setMr(jsonObject.getString("mr"));
						}
						if (jsonObject.has("mn")) {
							order.setMn(jsonObject.getString("mn"));
						}
						if (jsonObject.has("mt")) {
							order.setMt(jsonObject.getString("mt"));
						}
						if (jsonObject.has("dn")) {
							order.setDn(jsonObject.getString("dn"));
						}
						if (jsonObject.has("dr")) {
							order.setDr(jsonObject.getString("dr"));
						}
						if (jsonObject.has("sa")) {
							order.setSa(jsonObject.getString("sa"));
						}
						if (jsonObject.has("de")) {
							order.setDe(jsonObject.getString("de"));
						}
						if (jsonObject.has("ue")) {
							order.setUe(jsonObject.getString("ue"));
						}
						if (jsonObject.has("tm")) {
							order.setTm(jsonObject.getString("tm"));
						}
						if (jsonObject.has("pm")) {
							order.setPm(jsonObject.getString("pm"));
						}
						if (jsonObject.has("jm")) {
							order.setJm(jsonObject.getString("jm"));
						}
						if (jsonObject.has("oe")) {
							order.setOe(jsonObject.getString("oe"));
						}
						// "sg" is longitude then latitude, like "gs" elsewhere. However, a value
						// that does not split into exactly two parts sets both coordinates to 0
						// instead of leaving them unset: "1.0" and "1.0,2.0,3.0" both give 0, 0.
						if (jsonObject.has("sg")) {
							String[] sg = jsonObject.getString("sg")
									.split(",");
							if (sg.length == 2) {
								order.setSa_longitude(Double.parseDouble(sg[0]));
								order.setSa_latitude(Double.parseDouble(sg[1]));
							} else {
								order.setSa_longitude(0);
								order.setSa_latitude(0);
							}
						}
						if (jsonObject.has("fa")) {
							order.setFa(jsonObject.getString("fa"));
						}
						if (jsonObject.has("ct")) {
							order.setCt(jsonObject.getString("ct"));
						}
						if (jsonObject.has("cl")) {
							order.setCl(jsonObject.getString("cl"));
						}
						if (jsonObject.has("rt")) {
							order.setRt(jsonObject.getString("rt"));
						}
						if (jsonObject.has("st")) {
							order.setSt(jsonObject.getString("st"));
						}
						if (jsonObject.has("bt")) {
							order.setBt(jsonObject.getString("bt"));
						}
						if (jsonObject.has("cm")) {
							order.setCm(jsonObject.getString("cm"));
						}
						if (jsonObject.has("ch")) {
							order.setCh(jsonObject.getString("ch"));
						}
						if (jsonObject.has("cw")) {
							order.setCw(jsonObject.getString("cw"));
						}
						if (jsonObject.has("ce")) {
							order.setCe(jsonObject.getString("ce"));
						}
						if (jsonObject.has("eh")) {
							order.setEh(jsonObject.getString("eh"));
						}
						if (jsonObject.has("pe")) {
							order.setPe(jsonObject.getString("pe"));
						}
						if (jsonObject.has("ee")) {
							order.setEe(jsonObject.getString("ee"));
						}
						if (jsonObject.has("re")) {
							order.setRe(jsonObject.getString("re"));
						}
						if (jsonObject.has("ea")) {
							order.setEa(jsonObject.getString("ea"));
						}
						if (jsonObject.has("py")) {
							order.setPy(jsonObject.getString("py"));
						}
						if (jsonObject.has("mc")) {
							order.setMc(jsonObject.getString("mc"));
						}
						if (jsonObject.has("cn")) {
							order.setCn(jsonObject.getString("cn"));
						}
						if (jsonObject.has("cs")) {
							order.setCs(jsonObject.getString("cs"));
						}
						if (jsonObject.has("pt")) {
							order.setPt(jsonObject.getString("pt"));
						}
						if (jsonObject.has("pc")) {
							order.setPc(jsonObject.getString("pc"));
						}
						if (jsonObject.has("rn")) {
							order.setRn(jsonObject.getString("rn"));
						}
						if (jsonObject.has("rr")) {
							order.setRr(jsonObject.getString("rr"));
						}
						if (jsonObject.has("ul")) {
							order.setUl(jsonObject.getString("ul"));
						}
						if (jsonObject.has("pl")) {
							order.setPl(jsonObject.getString("pl"));
						}
						if (jsonObject.has("ym")) {
							order.setYm(jsonObject.getString("ym"));
						}
						if (jsonObject.has("yf")) {
							order.setYf(jsonObject.getString("yf"));
						}

						resultData = new ResultData<Order>(true, order);
					} catch (JSONException e) {
						resultData = null;
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_UPDATE_COORDINATE:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ROUTE:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_CANCEL_ORDER:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_LAST_CALL:
					try {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						// Only the first element is used. An empty array makes getJSONObject(0)
						// throw, and the result becomes null.
						jsonObject = jsonArray.getJSONObject(0);
						// Unlike the other branches, this one requires "na", "mn" and "ln" without
						// a has() check. getString throws on a missing key, so a single absent key
						// fails the whole result.
						LastCall lastCall = new LastCall(jsonObject.getString("na"), 
								jsonObject.getString("mn"), jsonObject.getString("ln"));
						resultData = new ResultData<LastCall>(true, lastCall);
					} catch (JSONException e) {
						resultData = null;
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_MY_ACCOUNT_MSG:
					try {
						// "fs" is a single object here. Keys that are absent leave the matching
						// AccountBase field unset.
						jsonObject = new JSONObject(jsonObject.getString("fs"));
						AccountBase accountBase = new AccountBase();
						if (jsonObject.has("se")) {
							accountBase.setSe(jsonObject.getString("se"));
						}
						if (jsonObject.has("fc")) {
							accountBase.setFc(jsonObject.getString("fc"));
						}
						if (jsonObject.has("dc")) {
							accountBase.setDc(jsonObject.getString("dc"));
						}
						if (jsonObject.has("ie")) {
							accountBase.setIe(jsonObject.getString("ie"));
						}
						if (jsonObject.has("sn")) {
							accountBase.setSn(jsonObject.getString("sn"));
						}
						if (jsonObject.has("oc")) {
							accountBase.setOc(jsonObject.getString("oc"));
						}
						if (jsonObject.has("jf")) {
							accountBase.setJf(jsonObject.getString("jf"));
						}
						
						resultData = new ResultData<AccountBase>(true, accountBase);
					} catch (JSONException e) {
						e.printStackTrace();
						resultData = null;
					}
					break;
				case RequestFactory.REQ_MONTH_ORDER_LIST:
					try {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						List<OrderMonthList> orderMonthList = new ArrayList<OrderMonthList>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Entries are not checked with isNull here, so a null entry makes
							// getJSONObject throw and the whole list result becomes null.
							jsonObject = jsonArray.getJSONObject(i);
							OrderMonthList order = new OrderMonthList();
							if (jsonObject.has("ye")) {
								order.setYe(jsonObject.getString("ye"));
							}
							if (jsonObject.has("in")) {
								order.setIn(jsonObject.getString("in"));
							}
							if (jsonObject.has("ot")) {
								order.setOt(jsonObject.getString("ot"));
							}
							if (jsonObject.has("oc")) {
								order.setOc(jsonObject.getString("oc"));
							}
							orderMonthList.add(order);
						}
						resultData = new ResultData<List<OrderMonthList>>(true, orderMonthList);
					} catch (JSONException e) {
						e.printStackTrace();
						resultData = null;
					}
					break;
				case RequestFactory.REQ_MONTH_ORDER_DETAIL_LIST:
					try {
						JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
						List<OrderMonthDetailList> orderMonthDetailList = new ArrayList<OrderMonthDetailList>();
						// This follows the same rule as the monthly list above: every entry must
						// be an object, or the whole result becomes null.
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							OrderMonthDetailList orderMonthDetail = new OrderMonthDetailList();
							if (jsonObject.has("ye")) {
								orderMonthDetail.setYe(jsonObject.getString("ye"));
							}
							if (jsonObject.has("on")) {
								orderMonthDetail.setOn(jsonObject.getString("on"));
							}
							if (jsonObject.has("in")) {
								orderMonthDetail.setIn(jsonObject.getString("in"));
							}
							if (jsonObject.has("ot")) {
								orderMonthDetail.setOt(jsonObject.getString("ot"));
							}
							orderMonthDetailList.add(orderMonthDetail);
						}
						resultData = new ResultData<List<OrderMonthDetailList>>(true, orderMonthDetailList);
					} catch (JSONException e) {
						e.printStackTrace();
						resultData = null;
					}
					break;
				case RequestFactory.REQ_MSG:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_FEEDBACK:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_FIND_PARTNER:
					try {
						List<Partner> partnerList = new ArrayList<Partner>();
						// A reply without "fs" still succeeds, with an empty partner list.
						if(jsonObject.has("fs")) {
							JSONArray jsonArray = new JSONArray(jsonObject.getString("fs"));
							for (int i = 0; i < jsonArray.length(); i++) {
								// A separate variable is used here, so jsonObject keeps pointing
								// at the envelope while the entries are read.
								JSONObject dataObject = jsonArray.getJSONObject(i);
								Partner partner = new Partner();
								if(dataObject.has("dn"))
								{
									partner.setDn(dataObject.getString("dn"));
								}
								if(dataObject.has("na"))
								{
									partner.setNa(dataObject.getString("na"));
								}
								if(dataObject.has("pn"))
								{
									partner.setPn(dataObject.getString("pn"));
								}
								if(dataObject.has("ln"))
								{
									partner.setLn(dataObject.getString("ln"));
								}
								if(dataObject.has("km"))
								{
									partner.setKm(dataObject.getString("km"));
								}
								if(dataObject.has("gs"))
								{
									// This uses the same longitude,latitude split as the driver
									// list. A value without exactly two parts leaves both
									// coordinates unset.
									String longitude_latitude = dataObject.getString("gs");
									String[] sg = longitude_latitude.split(",");
									if(sg.length == 2)
									{
										partner.setLongitude(Double.parseDouble(sg[0]));
										partner.setLatitude(Double.parseDouble(sg[1]));
									}
								}
								if(dataObject.has("gt"))
								{
									partner.setGt(dataObject.getString("gt"));
								}
								partnerList.add(partner);
							}
						}
						resultData = new ResultData<List<Partner>>(true, partnerList);
					} catch (JSONException e) {
						e.printStackTrace();
						resultData = null;
					}
					break;
				case RequestFactory.REQ_FIND_DRIVER_ROAD:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_PRICE:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_DIVIDE_PRICE:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_ACCOUNT_PRICE:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_GET_BEGIN:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_ORDER_UPDATE_END:
					resultData = new ResultData(true, jsonObject);
					break;
				case RequestFactory.REQ_JITUANYUE:
					resultData = new ResultData(true, jsonObject);
					break;
				// An unlisted request type returns null even when the status code reported
				// success.
				default:
					resultData = null;
			}
		}
		// Null means there was no usable reply. A ResultData whose flag is false means the server
		// returned a status other than "01".
		return resultData;
	}

}
