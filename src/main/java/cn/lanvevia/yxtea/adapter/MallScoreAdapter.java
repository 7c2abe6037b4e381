/*
 * Backs a list of points-history rows. Callers clear the rows and append pages of MallScoreEntity.
 * Each row shows the entry's info, score change and time.
 */
package cn.lanvevia.yxtea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.MallScoreEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录列表
 */
public class MallScoreAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owned by the adapter and starts empty. addListData copies the given elements in, so adding
     * to the caller's list later is not shown here.
     */
    private List<MallScoreEntity> mList = new ArrayList<MallScoreEntity>();

    public MallScoreAdapter(Context context) {
        mContext = context;
    }

    public void clearItem() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so paging calls this once per page and calls clearItem
     * before a refresh. A null list makes addAll throw NullPointerException.
     */
    public void addListData(List<MallScoreEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public MallScoreEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across clearItem and reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and all three texts are overwritten every time, so no value
        // from an earlier item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mall_score, parent, false);
        }
        MallScoreEntity item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_score_info)).setText(item.getInfo());
        ((TextView) convertView.findViewById(R.id.tv_score_value)).setText(item.getScore());
        ((TextView) convertView.findViewById(R.id.tv_score_time)).setText(item.getCtime());
        return convertView;
    }
}
