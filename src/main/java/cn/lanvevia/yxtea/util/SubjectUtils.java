/*
 * Reshapes subject data between a two-level tree, where each parent Subject holds its children in
 * data, and a flat list where each child points back through parent. level2List flattens and
 * list2Level regroups, matching parents and children with Subject.equals through indexOf and
 * contains. addAbsSubject and addChild2Parent edit a tree in place around the synthetic 不限 entry,
 * which getString then renders without a child name. toAddMode reduces a tree to name pairs, which
 * upload posts as JSON and reports back with toasts.
 */
package cn.lanvevia.yxtea.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.ikidou.okcallback.GsonCallBack;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.bean.DataResp;
import cn.lanvevia.yxtea.bean.Subject;
import cn.lanvevia.yxtea.bean.Subject.Type;
import cn.lanvevia.yxtea.core.CompressUrl;

import com.google.gson.Gson;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectUtils {

	/**
	 * 封装组件所需数据格式<br/>
	 * <pre>
	 * [ //父级科目列表
	 *     {
	 *         name: "语文",
	 *         data: [ //子级科目列表
	 *             {name: "一年级"},
	 *             {name: "二年级"},
	 *             ......
	 *         ]
	 *     },
	 *     ......
	 * ]
	 *
	 * 压平成
	 *
	 * [ //科目列表
	 *     {
	 *         name: "一年级",
	 *         parent: {
	 *             name: "语文"
	 *         }
	 *     },
	 *     {
	 *         name: "二年级",
	 *         parent: {
	 *             name: "语文"
	 *         }
	 *     },
	 *     ......
	 * ]
	 * </pre>
	 */
	public static List<Subject> level2List(List<Subject> data) {
		List<Subject> res = new ArrayList<>();
		if (data != null) {
			for (Subject parent : data) {
				// Null parents and parents with null data are dropped, so a parent with no
				// children never appears in the result.
				if (parent == null || parent.data == null) {
					continue;
				}
				// One clone per parent is shared by all of that parent's children. Example:
				// [语文{一年级, 二年级}] yields two entries whose parent is the same 语文 object.
				Subject parentRef = parent.clone();
				for (Subject son : parent.data) {
					if (son == null) {
						continue;
					}
					son = son.clone();
					son.parent = parentRef;
					res.add(son);
				}
			}
		}

		return res;
	}

	public static List<Subject> list2Level(final List<Subject> data) {
		// Regroups by each element's parent, matched by equals through indexOf, so equal parents
		// from different entries merge into one clone, kept in first-seen order. Elements must be
		// non-null, and elements with a null parent are dropped.
		List<Subject> res = new ArrayList<>();
		if (data != null) {
			/**
			 * 分级
			 */
			for (Subject son : data) {
				if (son.parent != null) {
					int pidx = res.indexOf(son.parent);
					Subject parentRef;
					if (pidx < 0) {
						parentRef = son.parent.clone();
						res.add(parentRef);
					} else {
						parentRef = res.get(pidx);
					}
					if (parentRef.data == null) {
						parentRef.data = new ArrayList<>();
					}
					// An equal child already under this parent is not added twice; instead the
					// stored entry's parent field is cleared.
					int sidx = parentRef.data.indexOf(son);
					if (sidx < 0) {
						parentRef.data.add(son.clone());
					} else {
						parentRef.data.get(sidx).parent = null;
					}
				}
			}
		}

		return res;
	}

    /**
     * For every non-null parent, puts a 不限 entry at index 0 and/or appends a 其它 entry. Both reuse
     * the parent's id as id and pid, so only type tells them apart from real children. parent.data
     * must already be non-null.
     */
    public static void addAbsSubject(List<Subject> subjects, boolean addNoLimit, boolean addOther) {
        if (subjects != null) {
            for (Subject parent : subjects) {
                if (parent == null) {
                    continue;
                }
                if (addNoLimit) {
                    Subject all = new Subject();
                    all.name = "不限";
                    all.id = parent.id;
                    all.pid = parent.id;
                    all.type = Type.NO_LIMIT;
                    parent.data.add(0, all);
                }
                if (addOther) {
                    Subject other = new Subject();
                    other.name = "其它";
                    other.id = parent.id;
                    other.pid = parent.id;
                    other.type = Type.OTHER;
                    parent.data.add(other);
                }
            }
        }
    }
	
	/**
	 * Joins each child as 、parent or 、parent-child, leaving out the child name for 不限 entries,
	 * then deletes the leading separator. Example: 语文{不限, 一年级} gives 语文、语文-一年级. Null or empty
	 * input gives an empty string.
	 */
	public static String getString(List<Subject> selected) {
		StringBuilder sb = new StringBuilder();
		if (selected != null) {
			for (Subject parent : selected) {
				if (parent == null || parent.data == null) {
                    continue;
				}
                for (Subject child : parent.data) {
                    sb.append("、");
                    sb.append(parent.name);
                    if (child.type != Type.NO_LIMIT) {
                        sb.append("-");
                        sb.append(child.name);
                    }
                }
			}
		}
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }

		return sb.toString();
	}

	/**
	 * One flattened parent/child name pair; the field names become the JSON keys that upload
	 * sends.
	 */
	public static class SubjectHolder {
		public String parent_name;
		public String son_name;
	}

	/**
	 * 压平成
	 *
	 * [
	 *     {parent_name: "三年级", son_name: "语文"},
	 *     {parent_name: "四年级", son_name: "数学"},
	 *     ......
	 * ]
	 *
	 * 结构
	 */
	public static List<SubjectHolder> toAddMode(List<Subject> list) {
		// Unlike level2List, this makes no null checks on parents or their data, so every parent
		// must carry a non-null data list.
		List<SubjectHolder> res = new ArrayList<>();
		if (list != null) {
			for (Subject parent : list) {
				for (Subject son : parent.data) {
					SubjectHolder sh = new SubjectHolder();
					sh.parent_name = parent.name;
					sh.son_name = son.name;
					res.add(sh);
				}
			}
		}

		return res;
	}

	/**
	 * Posts {id, token, list} as JSON. The fragment must be attached. The progress dialog cannot be
	 * cancelled and is dismissed in afterAll.
	 */
	public static void upload(final Fragment frgt, List<Subject> subject, String servlet) {
		final Activity activity = frgt.getActivity();
		final ProgressDialog pd = ProgressDialog.show(activity, "正在保存...", null, true, false);
		// Gson turns the map into {"id":…, "token":…, "list":[{"parent_name":…, "son_name":…},
		// …]}.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", SPUtils.getUid(activity));
		params.put("token", CompressUrl.getToken());
		params.put("list", SubjectUtils.toAddMode(subject));
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
		Request request = new Request.Builder()
				.url(servlet)
				.post(body)
				.build();
		OkHttpClient httpClient = new OkHttpClient();

		// The body is parsed as a DataResp wrapping SubjectHolder pairs; the toast shows 保存成功 when
		// success() is true and the server's msg otherwise.
		httpClient.newCall(request).enqueue(new GsonCallBack<DataResp<List<SubjectUtils.SubjectHolder>>>() {
			@Override
			public void onSuccess(Headers response, DataResp<List<SubjectUtils.SubjectHolder>> resp) {
				if (resp.success()) {
					Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, resp.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int statusCode, Request request, Exception e) {

			}

			@Override
			protected void afterAll(boolean success) {
				pd.dismiss();
			}
		});
	}

    /**
     * Walks modify from the end and, from each non-null parent with data, removes every source
     * element it contains (by equals), pointing that element's parent at this entry. When several
     * parents contain the same element, the lowest-index parent is visited last and ends up as its
     * parent.
     */
    public static void deduplicationFromLevel(List<Subject> modify, List<Subject> source) {
        if (source == null || modify == null) return;
        boolean hasNull = false;
        for (int i = modify.size() - 1; i >= 0; i--) {
            Subject parent = modify.get(i);
            if (parent == null) {
                hasNull = true;
                continue;
            }
            if (parent.data == null) {
                continue;
            }
            for (Subject child : source) {
                if (parent.data.contains(child)) {
                    parent.data.remove(child);
                    child.parent = parent;
                }
            }
        }
        // Nulls are only removed after the loop; List.remove(Object) drops the first null entry.
        if (hasNull) {
            modify.remove(null);
        }
    }

    /**
     * New children go to the front, but after a leading 不限 entry so that it stays first. Example:
     * [不限, 一年级] plus 二年级 becomes [不限, 二年级, 一年级].
     */
    public static void addChild2Parent(Subject parent, Subject son) {
        if (parent.data == null) {
            parent.data = new ArrayList<>();
        }
        if (parent.data.isEmpty()) {
            parent.data.add(son);
        } else {
            Subject first = parent.data.get(0);
            if (first.type == Type.NO_LIMIT) {
                parent.data.add(1, son);
            } else {
                parent.data.add(0, son);
            }
        }
    }
}
