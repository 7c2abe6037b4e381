// Replacement for the Baidu map SDK's SuggestionSearch, whose service we can't reach: filters a
// small built-in list of places by keyword and city and hands the result to the listener on the
// main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final String[][] PLACES = {
            {"天安门广场", "北京市", "东城区", "39.915", "116.404"},
            {"王府井步行街", "北京市", "东城区", "39.920", "116.418"},
            {"西单大悦城", "北京市", "西城区", "39.917", "116.379"},
            {"北京大学", "北京市", "海淀区", "39.999", "116.316"},
            {"清华大学", "北京市", "海淀区", "40.010", "116.333"},
            {"中关村大街", "北京市", "海淀区", "39.983", "116.323"},
            {"五道口", "北京市", "海淀区", "39.999", "116.344"},
            {"国贸商城", "北京市", "朝阳区", "39.915", "116.466"},
            {"三里屯太古里", "北京市", "朝阳区", "39.938", "116.461"},
            {"望京SOHO", "北京市", "朝阳区", "40.002", "116.487"},
            {"北京西站", "北京市", "丰台区", "39.901", "116.329"},
            {"北京南站", "北京市", "丰台区", "39.871", "116.385"},
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matching happens locally, where the Baidu SDK asks its online service. A blank keyword finds
     * nothing, and the city need only be a prefix of a place's city, so a null or empty city
     * accepts every place.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        String city = option.city == null ? "" : option.city;
        final List<SuggestionInfo> found = new ArrayList<SuggestionInfo>();
        for (String[] p : PLACES) {
            boolean inCity = p[1].startsWith(city);
            boolean matches = keyword.length() > 0
                    && (p[0].contains(keyword) || keyword.contains(p[0]) || (p[1] + p[2]).contains(keyword));
            if (inCity && matches) {
                found.add(new SuggestionInfo(p[0], p[1], p[2],
                        new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))));
            }
        }
        final OnGetSuggestionResultListener l = listener;
        if (l == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onGetSuggestionResult(new SuggestionResult(found));
            }
        });
        return true;
    }
}
