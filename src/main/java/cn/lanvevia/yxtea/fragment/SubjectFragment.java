/*
 * Lets the user pick subjects from a grouped list loaded from the server, showing a full list and
 * the current selection in two SubjectView widgets. The two adapters read the shared fields
 * allSubjects and selectedSubject directly, so every change to those lists is followed by
 * notifyDataSetChanged. Tapping moves items between the lists, and the "其它" item instead opens a
 * dialog for a typed-in name. Which lists are fetched depends on option.type; once both lists hold
 * items, entries already selected are removed from the full list. Save turns the selection back
 * into grouped form with SubjectUtils.list2Level, passes it to the OnSaveListener if one is set,
 * and pops the back stack.
 */
package cn.lanvevia.yxtea.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.core.YXHelper;
import cn.lanvevia.yxtea.util.SubjectOption;
import cn.lanvevia.yxtea.util.SubjectUtils;
import cn.lanvevia.yxtea.util.T;
import cn.lanvevia.yxtea.widget.SubjectView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * Used to show subject list and selected subject list.</p>
 */
public class SubjectFragment extends BaseFragment {
    public static final String TAG = SubjectFragment.class.getSimpleName();
    public static final String EXTRA_OPTION = TAG + ".EXTRA_OPTION";
    public static final String EXTRA_SELECTED = TAG + ".EXTRA_SELECTED";
    private OnSaveListener onSaveListener;
    /**
     * myLinearLayout shows the full grouped list and selectedSubjectView shows the selection; each
     * is paired with adapter and selectedAdapter.
     */
    private SubjectView myLinearLayout, selectedSubjectView;
    private List<Subject> allSubjects, selectedSubject;
    private SubjectView.Adapter adapter, selectedAdapter;
    private LayoutInflater inflater;
    private Toast toast;
    private SubjectOption option;
    /**
     * Set by jump2Setting and read in onResume, so a type-2 screen reloads after the settings
     * screen closes.
     */
    private boolean needRefresh;
    /**
     * Becomes true only when the stored selection has loaded, which the type-4 save check depends
     * on.
     */
    private boolean selectedLoaded;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Build a {@link SubjectFragment} instance by default {@link SubjectOption}.
     *
     * @return instance
     */
    public static SubjectFragment newInstance() {
        // The default screen uses type 4, so it loads both the stored selection and the full list.
        // It shows "Other" entries, hides the settings button, and on save uploads the result with
        // SubjectUtils.upload to the user-major-add URL.
        final SubjectFragment fragment = newInstance(new SubjectOption.Builder().setTitle("教学科目").setType(4).setShowOther(true).setShowSetting(false).build(), null);
        fragment.setOnSaveListener(new OnSaveListener() {
            @Override
            public void onSave(List<Subject> result) {
                SubjectUtils.upload(fragment, result, CompressUrl.getUserMajorAdd());
            }
        });
        return fragment;
    }

    /**
     * Build a {@link SubjectFragment} instance by special {@link SubjectOption}.
     *
     *@param selectedSubject initial selected category if exist
     * @return instance
     */
    public static SubjectFragment newInstance(SubjectOption option, List<Subject> selectedSubject) {
        Bundle args = new Bundle();
        // The option and the selected list are stored in the arguments. The save listener lives
        // in a field.
        args.putSerializable(SubjectFragment.EXTRA_OPTION, option);
        SubjectFragment fragment = new SubjectFragment();
        // The reshaped list is kept in the field and also in the arguments, so a fragment rebuilt
        // from its arguments can still restore it.
        fragment.selectedSubject = SubjectUtils.level2List(selectedSubject);
        // The cast requires the list returned by level2List to be Serializable; otherwise
        // putSerializable cannot take it.
        args.putSerializable(SubjectFragment.EXTRA_SELECTED, (Serializable) fragment.selectedSubject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (SubjectOption) getArguments().getSerializable(SubjectFragment.EXTRA_OPTION);
        // A fragment rebuilt by the system has only its arguments, so the field is null and the
        // copy stored by newInstance is read back.
        if (selectedSubject == null) {
            selectedSubject = (List<Subject>) getArguments().getSerializable(SubjectFragment.EXTRA_SELECTED);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject;
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return option.title;
    }

    @Override
    protected boolean showRightButton() {
        return true;
    }

    @Override
    protected String getRightButtonText() {
        return "保存";
    }

    @Override
    protected void initView(View view) {
        inflater = LayoutInflater.from(view.getContext());
        myLinearLayout = (SubjectView) view.findViewById(R.id.myLinearLayout);
        selectedSubjectView = (SubjectView) view.findViewById(R.id.subject_selected);
        // The settings button stays hidden unless the option asks for it.
        if (option.showSetting){
            View btn = view.findViewById(R.id.bt_set_teach_major);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump2Setting();
                }
            });
        }
        // Tapping a selected item returns it to the full list. The child is put back into its
        // group's data when that list exists, and the group is re-added to a loaded full list if
        // it had been dropped because it emptied or "no limit" was picked. The header at position
        // 0 has no tag and is ignored.
        selectedSubjectView.setOnItemClickListener(new SubjectView.OnItemClickListener() {
            @Override
            public void onItemClick(SubjectView parent, View view, boolean isChildView) {
                Subject subject = (Subject) view.getTag();
                if (subject != null) {
                    if (subject.parent != null) {
                        Subject parent1 = subject.parent;
                        if (parent1.data != null) {
                            SubjectUtils.addChild2Parent(parent1, subject);
                        }
                        if (allSubjects != null && !allSubjects.contains(parent1)) {
                            allSubjects.add(parent1);
                        }
                        // Clearing the link is harmless, because the full-list adapter sets parent
                        // again in getChild each time the item is shown.
                        subject.parent = null;
                    }
                    selectedSubject.remove(subject);
                    selectedAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        myLinearLayout.setOnItemClickListener(new SubjectView.OnItemClickListener() {
            @Override
            public void onItemClick(SubjectView parent, View view, boolean isChildView) {
                Subject subject = (Subject) view.getTag();
                // Matching uses the list's equality test, so an already chosen item only raises a
                // toast and nothing moves.
                if (selectedSubject.indexOf(subject) >= 0) {
                    // The previous toast is cancelled so repeated taps replace it instead of
                    // queueing.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getActivity(), "您已选择‘" + subject.name + "’", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if ("其它".equals(subject.name)) {
                    // The "其它" entry is never selected itself; it opens a dialog whose result is
                    // added under the same group.
                    inputNewSubject(subject.parent);
                    return;
                } else {
                    // A "no limit" child stands for its whole group, so the group leaves the full
                    // list, though its other children are not moved to the selection.
                    if (subject.type == Subject.Type.NO_LIMIT) {
                        allSubjects.remove(subject.parent);
                    } else {
                        // For example, in a group with two children, picking one leaves one child;
                        // picking the second empties the data and drops the group.
                        subject.parent.data.remove(subject);
                        if (subject.parent.data.size() == 0) {
                            allSubjects.remove(subject.parent);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    selectedSubject.add(subject);
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        });
        // This adapter has a single group whose children are a header at location 0 followed by
        // the selected subjects, shifted by one.
        selectedAdapter = new SubjectView.Adapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int location) {
                return null;
            }

            @Override
            public View getView(int parent) {
                return null;
            }

            @Override
            public View getChildView(int parent, int location) {
                View itemView = null;
                if (location == 0) {
                    // The header view gets no tag, which the click handler uses to ignore it.
                    itemView = inflater.inflate(R.layout.selected_subject_item_head, null);
                } else {
                    final Subject subject = getChild(parent, location);
                    if (subject != null) {
                        TextView item = (TextView) inflater.inflate(R.layout.selected_subject_item, null);
                        itemView = item;
                        // A "no limit" pick shows the group name because it stands for the whole
                        // group, and an OTHER pick shows "group-name".
                        if (Subject.Type.NO_LIMIT == subject.type) {
                            item.setText(subject.parent.name);
                        } else if (Subject.Type.OTHER == subject.type) {
                            item.setText(subject.parent.name + "-" + subject.name);
                        } else {
                            item.setText(subject.name);
                        }
                        item.setTag(subject);
                    }
                }
                return itemView;
            }

            @Override
            public int getChildCount(int parent) {
                // The count includes the header; with 3 selected it returns 4, and location 2 maps
                // to selectedSubject.get(1).
                return selectedSubject.size() + 1;
            }

            @Override
            public Subject getChild(int parent, int location) {
                return location == 0 ? null : selectedSubject.get(location - 1);
            }
        };
        selectedSubjectView.setAdapter(selectedAdapter);
        // Groups are the entries of allSubjects and children are each group's data; before the
        // first load, getCount returns 0.
        adapter = new SubjectView.Adapter() {
            @Override
            public int getCount() {
                return allSubjects == null ? 0 : allSubjects.size();
            }

            @Override
            public Subject getItem(int location) {
                return allSubjects.get(location);
            }

            @Override
            public View getView(int location) {
                View headView = null;
                final Subject subject = getItem(location);
                if (subject != null) {
                    headView = inflater.inflate(R.layout.subject_head, null);
                    ImageView imageView = (ImageView) headView.findViewById(R.id.subject_icon);
                    TextView textView = (TextView) headView.findViewById(R.id.subject_text);

                    // An empty icon string is passed as null instead of as an empty path.
                    Picasso.with(inflater.getContext()).load(TextUtils.isEmpty(subject.icon) ? null : subject.icon).into(imageView);
                    textView.setText(subject.name);
                    headView.setTag(subject);
                }
                return headView;
            }

            @Override
            public int getChildCount(int parent) {
                Subject subject = getItem(parent);
                return subject == null || subject.data == null ? 0 : subject.data.size();
            }

            @Override
            public Subject getChild(int parent, int location) {
                Subject parentSubject = getItem(parent);
                Subject retSubject = null;
                if (parentSubject != null && parentSubject.data != null) {
                    retSubject = parentSubject.data.get(location);
                    // Each child is linked to its group here, and both click handlers rely on
                    // subject.parent being set.
                    retSubject.parent = parentSubject;
                }
                return retSubject;
            }

            @Override
            public View getChildView(int parent, int location) {
                TextView itemView = null;
                final Subject subject = getChild(parent, location);
                if (subject != null) {
                    itemView = (TextView) inflater.inflate(R.layout.subject_item, null);
                    itemView.setText(subject.name);
                    itemView.setTag(subject);
                }
                return itemView;
            }
        };
        myLinearLayout.setAdapter(adapter);

        // Type 1 loads the full list and type 2 loads the stored selection into the full list.
        // Type 4 loads both: the stored selection goes to the selected list and the full list to
        // the grid.
        if (option.type == 1) {
            getSubjects(false, false);
        } else if (option.type == 2) {
            getSubjects(true, false);
        } else if (option.type == 4) {
            // The two requests run at the same time and may answer in either order; whichever
            // callback sees both lists filled does the deduplication.
            getSubjects(true, true);//已选科目
            getSubjects(false, false);//总列表
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (option.type == 2 && needRefresh) {
            needRefresh = false;
            // The reload is posted with a 100 ms delay instead of running directly in onResume.
            YXHelper.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSubjects(true, false);
                }
            }, 100);
        }
    }

    private void jump2Setting() {
        needRefresh = true;
        // The settings screen is a default-instance SubjectFragment that replaces the whole
        // content area and is added to the back stack, so Back returns here.
        final SubjectFragment fragment = SubjectFragment.newInstance();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).addToBackStack(TAG).commit();
    }

    private void inputNewSubject(final Subject parent) {
        final EditText inputServer = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setView(inputServer).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whatever text is entered, including an empty string, becomes a new selected
                // subject.
                String text = inputServer.getText().toString();
                Subject subject = new Subject();
                subject.parent = parent;
                subject.pid = parent.pid;
                // The typed subject gets the fixed id "-2" and its group's pid, and it is not
                // taken out of the full list.
                subject.id = "-2";
                subject.name = text;
                selectedSubject.add(subject);
                selectedAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * selected chooses the stored-selection URL and adds the user id; inflateToSelected chooses
     * whether the reply fills the selection or the full list.
     */
    private void getSubjects(boolean selected, final boolean inflateToSelected) {
        final FormEncodingBuilder bodyBuilder = new FormEncodingBuilder()
                .add("token", CompressUrl.getToken());
        String url;
        if (selected) {
            url = CompressUrl.getUserMajorCategorySelected();
            bodyBuilder.add("id", SPUtils.getUid(getContext()));
        } else {
            url = CompressUrl.getUserMajorCategory();
        }
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();

        client.newCall(request).enqueue(new GsonCallBack<DataResp<List<Subject>>>() {
            @Override
            public void onSuccess(Headers headers, DataResp<List<Subject>> allSubjectsResp) {
                // A failed load keeps the lists as they are and says so.
                if (!allSubjectsResp.success()) {
                    T.showShort(getActivity(), allSubjectsResp.msg);
                    return;
                }
                if (inflateToSelected) {
                    // The reply replaces the current selection in the same shape that newInstance
                    // stores, and the flag is set to unlock saving for type 4.
                    selectedSubject = SubjectUtils.level2List(allSubjectsResp.data);
                    selectedLoaded = true;
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    // The extra "no limit" and "Other" entries are added according to the option
                    // before the list is shown.
                    SubjectUtils.addAbsSubject(allSubjectsResp.data, option.showNoLimit, option.showOther);
                    allSubjects = allSubjectsResp.data;
                    adapter.notifyDataSetChanged();
                }
                //处理系列已选项在总列表中删除
                if (selectedSubject != null && allSubjects != null && !selectedSubject.isEmpty() && !allSubjects.isEmpty()) {
                    // This step runs only when both lists have items, so it happens once both
                    // requests have returned.
                    SubjectUtils.deduplicationFromLevel(allSubjects, selectedSubject);
                    selectedAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, Request request, Exception e) {
                // A network failure leaves both lists as they are.
                T.showShort(getActivity(), "网络异常，请检查网络");
            }
        });
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    @Override
    protected void onRightButtonClicked() {
        // Type 4 uploads the selection over the stored one, so it waits for that to have loaded.
        if (option.type == 4 && !selectedLoaded) {
            T.showShort(getActivity(), "已选科目未加载，请返回后重试");
            return;
        }
        //返回数据
        if (onSaveListener != null) {
            onSaveListener.onSave(SubjectUtils.list2Level(selectedSubject));
        }
        //从返回栈中移除
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        // The back stack is popped after the result is handed over, whether or not a listener is
        // set.
        getFragmentManager().popBackStack();
    }

    /**
     * 保存用户选择结果
     */
    public interface OnSaveListener {
        void onSave(List<Subject> result);
    }
}
