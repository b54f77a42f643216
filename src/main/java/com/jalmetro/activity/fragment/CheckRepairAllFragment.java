/*
 * Shows one tab of repair-check orders in a pull-to-refresh list, with the int type argument
 * picking the filter. It reads its host MainFrameActivity's mFragments entry 2 as a RecordFragment
 * for the search mark, the delete-mode flag, the per-tab counts and the delete header texts.
 * delete collects the selected orders, asks for confirmation and posts them. On a success code it
 * notifies the DeleteSubject, and update drops those orders from the list. Tapping a row opens a
 * detail screen chosen by the order status.
 */
package com.jalmetro.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.CheckRepairSerchFailureActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.adapter.CheckRepairHistoryListAdapter;
import com.jalmetro.entity.DeleteCodeEntity;
import com.jalmetro.entity.RepairHistoryListEntity;
import com.jalmetro.utils.CommonLog;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.LogFactory;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.Subject.DeleteSubject;
import com.jalmetro.utils.Subject.IRepairHistoryDelete;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.jalmetro.widget.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CheckRepairAllFragment extends Fragment implements IRepairHistoryDelete, AdapterView.OnItemClickListener {
    private int type;
    private PullToRefreshListView pullToRefreshListView;
    private ListView lv;

    private MainFrameActivity activity;
    private MyPreference pref;
    /**
     * Each successful load replaces this list instead of clearing it, which is why getData builds
     * a new adapter over the new list.
     */
    public List<RepairHistoryListEntity> historys = new ArrayList<RepairHistoryListEntity>();
    public CheckRepairHistoryListAdapter adapter;
    public LoadProgressDialog LoadDialog;
    public CommonLog commonLog;
    private DialogBuilder dialogBuilder;

    /**
     * Holds the comma-joined order numbers of the pending delete. It is reset to "" when the
     * delete request ends so that the next delete starts empty.
     */
    private String strID = "";
    /**
     * Holds the same order numbers as a list, which is passed to the DeleteSubject after a
     * successful delete. It is created in onCreateView, so delete must not run before that.
     */
    private List<String> deleteStrID;
    private ProgressBar loadMorePb; /* 上拉加载更多 圈圈 */
    int intdx = 0;

    /**
     * Copies RecordFragment's isDelete flag into the adapter and redraws. It does nothing before
     * onAttach or before the first adapter exists.
     */
    public void show() {
        if (adapter != null && activity != null) {
            adapter.setllDelete(((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).isDelete);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, selected orders A1 and B2 give "A1,B2," from getDeleteID, and the trailing
     * comma is cut to "A1,B2" before the confirm dialog. With no selection the string stays empty
     * and only a toast is shown.
     */
    public void delete(final int currentTab, final DeleteSubject sub) {
        strID = "";
        deleteStrID.clear();
        getDeleteID();
        commonLog.d("strid=" + strID + " " + strID.length());
        if (strID.length() > 0) {
            strID = strID.substring(0, strID.length() - 1);
            commonLog.d("截取后：id=" + strID.substring(0, strID.length() - 1));
            dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.setTitle(R.string.title_info);
            dialogBuilder.setMessage(getResources().getString(R.string.confirm_delete));

            dialogBuilder.setButtons(getResources().getString(R.string.ok), getResources().getString(R.string.quxiao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteData runs only when the listener receives which == 1, and any
                            // other button value does nothing here.
                            if (which == 1) {
                                deleteData(currentTab, sub);
                            }
                        }
                    });
            dialogBuilder.create().show();
        } else {
            ToastUtil.showMessage(activity, "请先选择要删除的数据");
        }
    }

    /**
     * 获取要删除的ID
     */
    public void getDeleteID() {
        // Appends to both strID and deleteStrID, so callers must clear them first, as delete does.
        for (RepairHistoryListEntity his : historys) {
            if (his.isSelect()) {
                deleteStrID.add(his.getOrderNo());
                strID += his.getOrderNo() + ",";
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainFrameActivity, or this cast throws ClassCastException.
        this.activity = (MainFrameActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here, and a missing "type" key reads as 0.
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.activity_check_repair_listview, container, false);
        deleteStrID = new ArrayList<String>();
        pref = MyPreference.getInstance(activity);
        LoadDialog = new LoadProgressDialog(activity);
        commonLog = LogFactory.createLog();
        getView(view);
        // The first load passes index 0, while a pull-to-refresh passes 1.
        getData(0);
        return view;
    }

    private void getView(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView_history);
        pullToRefreshListView.setEmptyView(view.findViewById(R.id.empty_view));
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        lv = pullToRefreshListView.getRefreshableView();
        lv.setOnItemClickListener(this);

        setAdapter();
    }

    public void setAdapter() {
        // historys starts empty and is replaced by each successful load, so the first adapter
        // shows no rows.
        adapter = new CheckRepairHistoryListAdapter(activity, historys, ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments
                .get(2)).isDelete, pref);
        lv.setAdapter(adapter);
    }

    /**
     * 删除数据，提交给服务器
     */
    private void deleteData(final int currentTab, final DeleteSubject sub) {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // strID is already trimmed of its trailing comma by delete.
        params.put("orderNos", strID);
        commonLog.d("deleteData======" + params.toString());
        HttpUtils_2.post(activity, UrlData.CHECKRAPAIR_DELETE_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(activity, R.string.get_data_failure);
                strID = "";
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null)
                    LoadDialog.remove();
                strID = "";
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(activity.getResources().getString(R.string.on_delete));
                if (LoadDialog != null)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                DeleteCodeEntity entity = GsonUtil.fromJson(s, DeleteCodeEntity.class);
                // historys is not edited here. The deleted order numbers go to sub.notifyChange
                // together with the tab index.
                if (entity.getCode().equals("0")) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.showMessage(activity, R.string.delete_success);
                    sub.notifyChange(currentTab, deleteStrID);
                } else {
                    strID = "";
                    new TokenUtil().tokenResponse(activity, entity.getMsg());
                }
            }
        });
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(1);
        }
    };

    public void getData(final int index) {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // Types 0 and 2 send an empty status and type 1 sends "0". Any other type sends no status.
        if (type == 0 || type == 2)
            params.put("status", "");
        else if (type == 1)
            params.put("status", "0");
        // The mark comes from RecordFragment's search box. If that lookup throws, the request goes
        // out without a mark.
        try {
            params.put("mark", ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).etMarkSerch.getText()
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        commonLog.d(params.toString());
        HttpUtils_2.post(activity, UrlData.CHECKRAPAIR_HISTORY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(activity, R.string.get_data_failure);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null)
                    LoadDialog.remove();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(activity.getResources().getString(R.string.on_load));
                if (LoadDialog != null)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    commonLog.d(s);
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // The body is parsed twice: the code is checked through org.json and the list
                    // is read through the Gson tree at data.list.
                    JsonObject object = (JsonObject) parser.parse(s);
                    JSONObject obj = new JSONObject(s);
                    if (obj.getString("code").equals("0")) {
                        commonLog.d(obj.getString("code"));
                        JsonArray array = object.getAsJsonObject("data").getAsJsonArray("list");
                        RepairHistoryListEntity entity;
                        historys = new ArrayList<RepairHistoryListEntity>();
                        if (array != null && array.size() > 0) {
                            // The delete text is shown when type is not 2, or on the first load
                            // (index 0). So a type 2 refresh that returns rows leaves the header
                            // as it was.
                            if (type != 2) {
                                ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).displayTextDelete();
                            }
                            if (index == 0) {
                                ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).displayTextDelete();
                            }
                            // Types 0 and 1 keep every entry, while type 2 keeps only statuses
                            // "1", "2" and "3".
                            for (int i = 0; i < array.size(); i++) {
                                entity = gson.fromJson(array.get(i), RepairHistoryListEntity.class);
                                if (type == 1)
                                    historys.add(entity);
                                if (type == 0)
                                    historys.add(entity);
                                // 筛选审核中
                                if (type == 2
                                        && (entity.getStatus().equals("1") || entity.getStatus().equals("2") || entity.getStatus().equals(
                                                "3")))
                                    historys.add(entity);
                            }
                            // A fresh adapter is built over the new list, since the old adapter
                            // holds the replaced one.
                            setAdapter();
                            adapter.setNotifiyChange(historys);
                        } else {
                            // With no rows the adapter is detached and the delete text is hidden.
                            // The count is still set, to 0, after this branch.
                            lv.setAdapter(null);
                            commonLog.d("没有数据");
                            ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).hideTextDelete();
                        }
                        ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).setCount(type, historys.size());
                    } else {
                        lv.setAdapter(null);
                        commonLog.d("没有数据");
                        ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).hideTextDelete();
                        new TokenUtil().tokenResponse(activity, obj.getString("msg"));
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing data.list ends here with the failure toast.
                    e.printStackTrace();
                    ToastUtil.showMessage(activity, R.string.get_data_failure);
                }
            }
        });
    }

    @Override
    public void update(int currentTab, List<String> strID) {
        // The loop walks backwards so that a removal never shifts an index it has not visited yet.
        // For example, [A,B,C] with ids [A,C] removes C at i=2, keeps B at i=1 and removes A at
        // i=0, leaving [B].
        for (int i = historys.size() - 1; i >= 0; i--) {
            for (String str : strID) {
                if (historys.get(i).getOrderNo().equals(str)) {
                    historys.remove(i);
                    break;
                }
            }
        }

        // Every tab trims its list and its count, but only the tab matching currentTab updates the
        // header texts and the adapter.
        ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).setCount(type, historys.size());
        if (currentTab == type) {
            if (historys.size() == 0) {
                ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).hideRightText();
                ((RecordFragment) ((MainFrameActivity) getActivity()).mFragments.get(2)).hideTextDelete();
            }
            commonLog.d(type + "  " + adapter + "   " + historys.size());
            adapter.setNotifiyChange(historys);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one, so position 1 maps to historys index 0. With three entries,
        // positions 1 to 3 open a row, while 0 and 4 are ignored.
        if (position - 1 >= 0 && position - 1 < historys.size() && historys.size() + 1 != position) {
            RepairHistoryListEntity entity = this.historys.get(position - 1);
            // Status "-1" opens the failure screen with the order number and brand name.
            if (entity.getStatus().equals("-1")) {
                Intent intent = new Intent(activity, CheckRepairSerchFailureActivity.class);
                intent.putExtra("orderNo", entity.getOrderNo());
                intent.putExtra("titleName", entity.getBrandName());
                startActivity(intent);
            } else if (entity.getStatus().equals("4") || entity.getStatus().equals("5")) {
                // Statuses "4" and "5" open the CJD page only when cjdId is non-null, non-empty
                // and not the literal "null". Other statuses do nothing.
                if (entity.getCjdId() != null && !entity.getCjdId().equals("") && !entity.getCjdId().equals("null")) {
                    startActivity(new Intent(activity, CheckRepairSerchSuccessCJDActivity.class)
                            .putExtra("key_type", "value_webview_cjd")
                            .putExtra("id", entity.getCjdId()));
                }
            }
        }
    }


}
