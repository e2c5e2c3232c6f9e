// Stand-in for Baidu's place suggestion service: matches the keyword and city against the small
// place list below (BD-09 lat/lng) and delivers the result on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearch {

	/** name, city, district, lat, lng */
	private static final String[] PLACES = {
			"江汉路步行街,武汉市,江汉区,30.5853,114.3002",
			"吉庆街,武汉市,江岸区,30.5921,114.3025",
			"汉口江滩,武汉市,江岸区,30.5962,114.3117",
			"循礼门,武汉市,江汉区,30.5941,114.2930",
			"武汉天地,武汉市,江岸区,30.6133,114.3125",
			"协和医院,武汉市,江汉区,30.5931,114.2835",
			"武汉广场,武汉市,江汉区,30.5905,114.2765",
			"武汉国际广场,武汉市,江汉区,30.5912,114.2790",
			"中山公园,武汉市,江汉区,30.5955,114.2715",
			"西北湖广场,武汉市,江汉区,30.6023,114.2755",
			"汉口火车站,武汉市,江汉区,30.6250,114.2627",
			"黄鹤楼,武汉市,武昌区,30.5506,114.3087",
			"天安门广场,北京市,东城区,39.9087,116.4041",
			"王府井大街,北京市,东城区,39.9155,116.4175",
			"北京西站,北京市,丰台区,39.9014,116.3277",
	};

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult();
		String city = option.city.replace("市", "");
		// Only this fixed list is searched, offline; the real service queries Baidu's servers, so
		// most keywords find nothing here.
		for (String place : PLACES) {
			String[] f = place.split(",");
			if (f[0].contains(option.keyword) && f[1].startsWith(city)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = f[0];
				info.city = f[1];
				info.district = f[2];
				info.pt = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				result.suggestions.add(info);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}
}
