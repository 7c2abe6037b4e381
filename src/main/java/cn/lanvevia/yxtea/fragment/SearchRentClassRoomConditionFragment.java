/*
 * Lets the user pick two filters for a classroom rental search, a major or category and a
 * floor-area range, and hands them back to the caller. Each choice is kept on its TextView: the
 * label goes in the text and the value to send goes in the tag. The category comes back through a
 * ClassroomCategoryFragment callback, and the area comes from a popup list. On save, both values
 * go to the RentCondition callback, then the list fragment's conditionBtnSure runs, and then this
 * screen pops itself off the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.core.YXApplication;
import cn.lanvevia.yxtea.core.YXBaseFragment;
import cn.lanvevia.yxtea.widget.PopupwindowWapper;

/**
 * 租教室筛选条件
 */
public class SearchRentClassRoomConditionFragment extends YXBaseFragment implements OnClickListener {

    public static final String TAG = SearchRentClassRoomConditionFragment.class.getSimpleName();
    private View view;

    private RelativeLayout rl_classroom_major;
    private RelativeLayout rl_classroom_area;
    private TextView tv_major;
    private TextView tv_area;
    private Button bt_save;

    private String area;
    private String major_ids;
    /**
     * Popup rows in display order; a row's position plus one becomes the area value sent on save.
     */
    private String[] areas = {"20㎡以下", "20㎡~50㎡", "50㎡~100㎡", "100㎡以上", "不限"};
    /**
     * Receives the chosen values on save; only the two-argument constructor sets this and
     * mClassRoomSearchListFragment, and both are used when saving.
     */
    private RentCondition mRentCondition;
    private ClassRoomSearchListFragment mClassRoomSearchListFragment;

    public SearchRentClassRoomConditionFragment() {
    }

    public SearchRentClassRoomConditionFragment(ClassRoomSearchListFragment mClassRoomSearchListFragment, RentCondition mRentCondition) {
        this.mRentCondition = mRentCondition;
        this.mClassRoomSearchListFragment = mClassRoomSearchListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_classroom_condition, null);
        rl_classroom_major = (RelativeLayout) view.findViewById(R.id.rl_classroom_major);
        rl_classroom_area = (RelativeLayout) view.findViewById(R.id.rl_classroom_area);
        tv_major = (TextView) view.findViewById(R.id.tv_major);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        bt_save = (Button) view.findViewById(R.id.bt_save);

        // Tapping this view leaves the screen by popping the back stack without reporting any
        // condition.
        view.findViewById(R.id.view_click).setOnClickListener(this);
        tv_area.setOnClickListener(this);
        rl_classroom_major.setOnClickListener(this);
        rl_classroom_area.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // Any click is ignored when NetWorkHelper.breakViewClick returns true for the view.
        if (NetWorkHelper.breakViewClick(v))
            return;
        switch (v.getId()) {
            case R.id.bt_save:
                // A label of 不限 sends an empty string; any other label sends the tag, so the tag
                // must already be set by a selection whenever the text is not 不限.
                String tv_major_str = tv_major.getText().toString();
                if ("不限".equals(tv_major_str)) {
                    tv_major_str = "";
                } else {
                    tv_major_str = tv_major.getTag().toString();
                }
                String tv_area_str = tv_area.getText().toString();
                if ("不限".equals(tv_area_str)) {
                    tv_area_str = "";
                } else {
                    // For example, picking 50㎡~100㎡ at index 2 set the tag to "3", and that string
                    // is sent here.
                    tv_area_str = tv_area.getTag().toString();
                }
                // The condition is reported before the list fragment is told to refresh and before
                // this screen is popped.
                mRentCondition.getCondition(tv_major_str, tv_area_str);
                conditionBtnSureChild();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.view_click:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.rl_classroom_major:
                // Uses add rather than replace, so this fragment and its views stay underneath,
                // and popping the category screen returns here with the chosen label kept.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new ClassroomCategoryFragment(new ClassroomCategoryFragment.SetCategory() {
                            @Override
                            public void selectCategory(String category, String ids) {
                                // The label is shown and the ids go in the tag, which is what save
                                // reads.
                                tv_major.setText(category);
                                tv_major.setTag(ids);
                                major_ids = ids;
                            }
                        }))
                        .addToBackStack("RentRoomFragment")
                        .commit();
                break;
            case R.id.rl_classroom_area:
                final PopupwindowWapper mPopupwindowWapper = new PopupwindowWapper(getActivity(), R.layout.pop_areas);
                final View contentView = mPopupwindowWapper.getContentView();
                // Anchors the area popup below the pop_down_location view.
                mPopupwindowWapper.showAsDropDown(view.findViewById(R.id.pop_down_location));

                // Cancel closes the popup and leaves the current area unchanged.
                contentView.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyBoardUtils.dismissSoftKeyboard(getActivity());
                        mPopupwindowWapper.dismiss();
                    }
                });

                ListView list_tanchuan = (ListView) contentView.findViewById(R.id.lv_areas);
                list_tanchuan.setAdapter(new PopAdapter(mPopupwindowWapper));
                break;
        }
    }

    private void conditionBtnSureChild() {
        mClassRoomSearchListFragment.conditionBtnSure();
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    class PopAdapter extends BaseAdapter {

        PopupwindowWapper mPopupwindowWapper;

        public PopAdapter(PopupwindowWapper mPopupwindowWapper) {
            this.mPopupwindowWapper = mPopupwindowWapper;
        }

        @Override
        public int getCount() {
            return areas.length;
        }

        @Override
        public String getItem(int position) {
            return areas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call and never reuses convertView.
            View view = View.inflate(YXApplication.getAppContext(), R.layout.item_pop_areas, null);
            TextView tv_text_area = (TextView) view.findViewById(R.id.tv_text_area);
            tv_text_area.setText(getItem(position));
            tv_text_area.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.dismissSoftKeyboard(getActivity());
                    // The row click does nothing when NetWorkHelper.breakRequest returns true.
                    if (NetWorkHelper.breakRequest()) {
                        return;
                    }
                    area = getItem(position);
                    tv_area.setText(getItem(position));
                    // Stores a 1-based index as a string, e.g. position 0 (20㎡以下) becomes "1".
                    // Choosing 不限 at position 4 stores "5", but save ignores it because the text
                    // is 不限.
                    tv_area.setTag(position + 1 + "");

                    if (mPopupwindowWapper != null) {
                        mPopupwindowWapper.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Callback for the chosen values: the category ids string and the area index string, each
     * empty when the choice is 不限.
     */
    public interface RentCondition {
        public void getCondition(String major_ids, String area);
    }
}
