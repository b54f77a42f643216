/*
 * Shows a paged list of past vehicle valuation lookups, and lets the user filter it by a model
 * keyword, pull to refresh, load further pages on scroll, and delete selected rows. If the intent
 * carries an "entity" extra, that single record is shown with no request, and a footer link
 * fetches the full history. getData always loads page 1 and replaces the adapter. loadMore appends
 * pages to the same adapter, and the scroll callbacks record the position it restores. Deletion
 * runs getDeleteID, then a confirm dialog, then deleteData, and then update, sharing the selected
 * ids through strID and deleteStrID.
 */
package com.jalmetro.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.CheckEvaluateHistoryListAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.DeleteCodeEntity;
import com.jalmetro.entity.ValuationHistoryEntity;
import com.jalmetro.entity.ValuationSearchEntity;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查估历史记录
 */
public class CheckEvaluateHistoryActivity extends BaseActivity implements  View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * The pull-to-refresh wrapper around lv; a pull triggers getData through onRefreshListener,
     * and lv is the inner list that receives the footer and adapter.
     */
    private PullToRefreshListView pullToRefreshListView;
    private ListView lv;

    private ImageView ivBack;
    private TextView tvDelete; // 删除框
    public EditText etMarkSerch; // 查找
    private View view;

    private Button btn_delete; // 删除按钮
    private LinearLayout ll_delete; // 删除按钮布局
    private DialogBuilder dialogBuilder;
    /**
     * Mirrors whether the delete bar is open; show() hands it to the adapter so rows can render in
     * selection mode.
     */
    public boolean isDelete = false;
    private ProgressBar loadMorePb;
    /**
     * Comma-joined ids of the selected rows, rebuilt by getDeleteID, trimmed of its trailing comma
     * in delete, and sent as the "ids" parameter by deleteData.
     */
    public String strID = "";
    /**
     * The next page number loadMore will request; getData sets it to 2 after page 1 arrives, and
     * each non-empty loadMore page increments it.
     */
    private int page = 1;

    private ImageView iv_mark_serch;
    private TextView etMark;
    /**
     * When true, onScrollStateChanged will not call loadMore; it is set while a page request is
     * running and after an empty or rejected page, and cleared by getData's success.
     */
    private boolean isNoMore;
    /**
     * The single record passed in by the caller; when non-null the screen starts in single-entry
     * mode without paging.
     */
    private ValuationSearchEntity iEntity;
    private LinearLayout llEvaluate; // 查估历史
    RelativeLayout rl_mark_serch, rl_mark;
    public LinearLayout rela_shwo_seach;

    /**
     * The selected ids as a list, kept beside strID so update can remove rows after strID has been
     * cleared.
     */
    public ArrayList<String> deleteStrID;
    /**
     * Top offset of the first visible child, captured when scrolling stops, and used with listPos
     * to restore the scroll position after a page is appended.
     */
    private int offsetY;
    private int listPos;
    TextView tvLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_insurance_history);
        // A missing or wrong-typed extra leaves iEntity null, which selects the full-history path
        // below.
        try {
            iEntity = (ValuationSearchEntity) getIntent().getSerializableExtra("entity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        getView();
        setView();
        // Single-entry mode wraps the passed record in a one-element list and shows it directly,
        // without any network request.
        if (iEntity != null) {
            list = new ArrayList<>();
            list.add(iEntity.getData());
            if (list.size() > 0) {
                setAdapter();
            } else {
                setViewGone();
            }
        } else {
            getData(); // 获取历史数据
        }

    }

    /**
     * Empty state: detaching the adapter lets the empty view registered in getView show, and the
     * delete toggle and delete bar are hidden.
     */
    private void setViewGone() {
        lv.setAdapter(null);
        tvDelete.setVisibility(View.GONE);
        ll_delete.setVisibility(View.GONE);
    }

    private void setView() {
        llEvaluate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        rela_shwo_seach.setOnClickListener(this);
        iv_mark_serch.setOnClickListener(this);
        // Paging on scroll is only wired up in history mode; getData attaches the listener itself,
        // so a refresh from single-entry mode enables paging from then on.
        if (iEntity == null) {
            lv.setOnScrollListener(this);
        }

        // The keyboard's search action hides the soft keyboard and reloads page 1 with the current
        // keyword; any other action returns false and is left to default handling.
        etMarkSerch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean rt = false;
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtil commonUtil = new CommonUtil();
                    commonUtil.hideSoftInput(CheckEvaluateHistoryActivity.this);
                    getData();
                    rt = true;
                }
                return rt;
            }

        });
    }

    private void getView() {
        pullToRefreshListView = (PullToRefreshListView) getView(R.id.pullToRefreshListView_history);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        lv = pullToRefreshListView.getRefreshableView();
        ivBack = (ImageView) getView(R.id.iv_back);
        tvDelete = (TextView) getView(R.id.tv_delete);
        // The delete toggle stays hidden until a non-empty list is loaded (setAdapter or setLoad
        // shows it).
        tvDelete.setClickable(false);
        tvDelete.setVisibility(View.GONE);
        rela_shwo_seach = (LinearLayout) getView(R.id.rela_shwo_seach);
        etMarkSerch = (EditText) getView(R.id.et_mark_serch); // 搜索输入框
        etMark = (TextView) getView(R.id.et_mark);
        etMarkSerch.setHint("请输入车型关键字");
        etMark.setHint("请输入车型关键字");

        iv_mark_serch = (ImageView) getView(R.id.iv_mark_serch); // 搜索按钮

        ll_delete = (LinearLayout) getView(R.id.ll_delete); // 删除布局
        btn_delete = (Button) getView(R.id.btn_delete); // 删除按钮

        rl_mark = (RelativeLayout) getView(R.id.rl_mark);
        rl_mark_serch = (RelativeLayout) getView(R.id.rl_mark_serch);

        // The footer holds the load-more spinner, the data-source note and the refresh link
        // llEvaluate. The link is only visible in single-entry mode and is hidden again when any
        // request finishes.
        View v = LayoutInflater.from(this).inflate(R.layout.footer_loading_layout, null);
        llEvaluate = (LinearLayout) v.findViewById(R.id.ll_evaluate);
        if (iEntity != null) {
            llEvaluate.setVisibility(View.VISIBLE);
        }
        loadMorePb = (ProgressBar) v.findViewById(R.id.footer_load_pb);

        tvLoad = (TextView) v.findViewById(R.id.tv_load);
        tvLoad.setVisibility(View.GONE);
        tvLoad.setText("以上信息由\"车三百二手车\"提供。");
        lv.addFooterView(v);
    }


    /**
     * The rows behind the adapter; getDeleteID and update read it, and getData replaces it with a
     * new list.
     */
    List<ValuationSearchEntity.ValuationSearchData> list;

    /**
     * 初始化数据
     *
     */
    private void getData() {
        // Attached here so that paging works after a refresh, even when the screen started in
        // single-entry mode.
        lv.setOnScrollListener(this);
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // An empty search box sends an empty modelName; the same keyword is reused by loadMore, so
        // later pages follow the active filter.
        params.put("modelName", etMarkSerch.getText().toString());
        params.put("pageNo", "1");
        commonLog.d(params.toString());
        HttpUtils_2.post(CheckEvaluateHistoryActivity.this, UrlData.CHECK_EVALUATE_HISTORY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, R.string.get_data_failure);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null) {
                    LoadDialog.remove();
                }
                pullToRefreshListView.onRefreshComplete();
                // Once a history request ends, the single-entry refresh link is no longer needed.
                llEvaluate.setVisibility(View.GONE);

            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                if (LoadDialog != null)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                ValuationHistoryEntity entity = GsonUtil.fromJson(s, ValuationHistoryEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.get_data_failure));
                } else {
                    // A code of "0" means success; any other code, including token problems, goes
                    // to TokenUtil with the server message.
                    if (entity.getCode().equals("0")) {
                        if (entity.getData() != null) {
                            list = new ArrayList<>();
                            list.addAll(entity.getData().getList());
                            if (list.size() > 0) {
                                // A fresh page 1 leaves delete mode, rebuilds the adapter, and
                                // re-arms paging so that the next loadMore asks for page 2.
                                hideRightText();
                                setLoad();
                                setAdapter();
                                isNoMore = false;
                                page = 2;
                            } else {
                                // An empty result shows the empty state but leaves page and
                                // isNoMore as they were.
                                setViewGone();
                            }
                        }
                    } else {
                        new TokenUtil().tokenResponse(CheckEvaluateHistoryActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }

    private void loadMore() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("modelName", etMarkSerch.getText().toString());
        params.put("pageNo", "" + page);
        commonLog.d(params.toString());
        HttpUtils_2.post(CheckEvaluateHistoryActivity.this, UrlData.CHECK_EVALUATE_HISTORY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, R.string.get_data_failure);
                // Clears the in-flight flag set in onStart, so a failed page may be asked for
                // again. onSuccess sets it for the pages that did arrive.
                isNoMore = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
                llEvaluate.setVisibility(View.GONE);
                loadMorePb.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadMorePb.setVisibility(View.VISIBLE);
                // Set for the whole request so onScrollStateChanged cannot start another loadMore
                // until a page with rows or a failure clears it.
                isNoMore = true;
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                ValuationHistoryEntity entity = GsonUtil.fromJson(s, ValuationHistoryEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.get_data_failure));
                } else {
                    // The list rows are read from the raw JSON path data.list and converted one at
                    // a time, while entity is only used for the result code and message.
                    Gson gson = new Gson();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(s);
                    if (entity.getCode().equals("0")) {
                        JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("list");

                        commonLog.d(jsonArray.size() + "");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {

                                ValuationSearchEntity.ValuationSearchData vaEntity = gson.fromJson(jsonArray.get(i), ValuationSearchEntity.ValuationSearchData.class);
                                // Rows are appended to the adapter's own data rather than
                                // replacing it, so the rows already shown stay in place.
                                adapter.addData(vaEntity);
                            }
                            // Re-applies the first visible position and offset recorded by
                            // onScroll and onScrollStateChanged, so the list does not jump when
                            // the new rows are added.
                            lv.setSelectionFromTop(listPos, offsetY);
                            adapter.notifyDataSetChanged();
                            isNoMore = false;
                            page++;

                        } else {
                            // An empty page means the end of the history; paging stays blocked
                            // until getData succeeds again.
                            isNoMore = true;
                            ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.no_more));
                        }
                    } else {
                        // A rejected page also blocks paging, so a bad token does not cause
                        // repeated requests while scrolling.
                        isNoMore = true;
                        new TokenUtil().tokenResponse(CheckEvaluateHistoryActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Called after a non-empty page 1 arrives; it makes the delete toggle visible and styles the
     * footer's source note.
     */
    private void setLoad() {
        tvDelete.setVisibility(View.VISIBLE);
        int fontsize = (int) getResources().getDimension(R.dimen.font_size_12);
        commonLog.d(fontsize + "");
        tvLoad.setTextSize(12f);
        tvLoad.setTextColor(getResources().getColor(R.color.black_item));
        tvLoad.setText("以上信息由\"车三百二手车\"提供。");
    }

    /**
     * 设置数据
     */
    CheckEvaluateHistoryListAdapter adapter;

    /**
     * A new adapter is built over the current list each time, which resets any row selection and
     * delete-mode flags held by the previous adapter.
     */
    public void setAdapter() {
        tvDelete.setVisibility(View.VISIBLE);
        adapter = new CheckEvaluateHistoryListAdapter(this, list);
        lv.setAdapter(adapter);
    }

    /**
     * Pushes the current isDelete state to the adapter and redraws, so rows switch into or out of
     * selection mode.
     */
    public void show() {
        if (adapter != null && this != null) {
            adapter.setllDelete(isDelete);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the search icon, the search action and the
        // footer link all reload page 1 through getData.
        switch (view.getId()) {
            case R.id.btn_delete:
                delete();  //删除按钮
                break;
            case R.id.ll_evaluate:
                getData(); // 刷新数据
                break;
            case R.id.rela_shwo_seach:
                // Swaps the static label row for the editable search row; bank reverses this swap.
                rl_mark_serch.setVisibility(View.VISIBLE);
                rl_mark.setVisibility(View.GONE);
                break;
            case R.id.tv_delete:
                //删除
                if (ll_delete.getVisibility() == View.VISIBLE) {
                    hideRightText();
                    isDelete = false;
                } else if (ll_delete.getVisibility() == View.GONE) {
                    showRightText();
                    isDelete = true;
                }
                show();
                break;
            case R.id.iv_back:
                bank();
                break;
            case R.id.iv_mark_serch:
                getData();
                break;

        }

    }


    /**
     * Back handling: if the search row is open, it closes it, clears the keyword and refocuses the
     * box, and leaves the list as it is. Otherwise the activity finishes.
     */
    private void bank() {
        //关闭输入框
        if (rl_mark_serch.getVisibility() == View.VISIBLE) {
            rl_mark_serch.setVisibility(View.GONE);
            rl_mark.setVisibility(View.VISIBLE);
            etMarkSerch.setText("");
            etMarkSerch.setFocusable(true);
            etMarkSerch.setFocusableInTouchMode(true);
            etMarkSerch.requestFocus();
            etMarkSerch.findFocus();
        } else {
            finish();
        }
    }

    /**
     * Back is consumed and routed to bank; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean rt = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bank();
            rt = true;
        }

        return rt;
    }

    //点击删除

    private void delete() {
        // Nothing happens before any list exists. With no rows selected, only a prompt is shown
        // and no dialog opens.
        if (list != null) {
            getDeleteID();
            if (strID.length() > 0) {
                // Drops the trailing comma: with ids 5 and 9 selected, getDeleteID gives "5,9,"
                // and this leaves "5,9".
                strID = strID.substring(0, strID.length() - 1);
                commonLog.d("截取后：id=" + strID.substring(0, strID.length() - 1));
                dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(R.string.title_info);
                dialogBuilder.setMessage(getResources()
                        .getString(R.string.confirm_delete));
                dialogBuilder.setButtons(getResources().getString(R.string.ok),
                        getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only button index 1 starts the delete request; any other button
                                // just closes the dialog.
                                if (i == 1) {
                                    deleteData();
                                }
                            }
                        });
                dialogBuilder.create().show();
            } else {
                ToastUtil.showMessage(this, "请先选择要删除的数据");
            }
        }

    }

    /**
     * Walks every row in list and collects the selected ids both as a list and as a
     * comma-terminated string; both are reset first, so a repeat call does not duplicate ids.
     */
    public void getDeleteID() {
        deleteStrID = new ArrayList<String>();
        strID = "";
        for (ValuationSearchEntity.ValuationSearchData his : list) {
            //将要删除的id拼接
            if (his.isSelect()) {
                deleteStrID.add(his.getId());
                strID += his.getId()+",";
            }
        }
    }

    private void deleteData() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // strID is already trimmed by delete, so the server receives a plain comma-separated id
        // list.
        params.put("ids", strID);
        HttpUtils_2.post(CheckEvaluateHistoryActivity.this, UrlData.CHECK_EVALUATE_HISTORY_DELETE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.get_data_failure));
                strID = "";
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (LoadDialog != null) {
                    LoadDialog.remove();
                }
                // strID is cleared once the request ends, whatever the outcome; deleteStrID keeps
                // the ids that update needs.
                strID = "";
                pullToRefreshListView.onRefreshComplete();


            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(getResources().getString(R.string.on_delete));
                if (LoadDialog != null)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                DeleteCodeEntity entity = GsonUtil.fromJson(s, DeleteCodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.get_data_failure));
                } else {
                    if (entity.getCode().equals("0")) {
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessage(CheckEvaluateHistoryActivity.this, getResources().getString(R.string.delete_success));
                        // Rows are only removed locally after the server confirms, using the id
                        // list captured before the request.
                        update(deleteStrID);

                    } else {
                        strID = "";
                        new TokenUtil().tokenResponse(CheckEvaluateHistoryActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }

    //删除后从列表中移除已删除的数据
    public void update(List<String> strID) {
        // Walking backwards means each removal only shifts rows already checked: with ids [a,b,c]
        // and deletions [a,c], index 2 removes c, index 1 keeps b, and index 0 removes a, leaving
        // [b].
        for (int index = list.size()-1; index >=0; index --) {
            for (String str : strID) {
                if (list.get(index).getId().equals(str)) {
                    list.remove(index);
                    break;
                }
            }
        }
        commonLog.d(adapter+"   "+list.size());
        // If every row was deleted, the screen falls back to the empty state.
        if (list.size() == 0) {
            setViewGone();
        }
        adapter.setNotifiyChange(list);
    }

    /**
     * 隐藏删除按钮
     */
    private void hideRightText() {
        ll_delete.setVisibility(View.GONE);
        // setCompoundDrawables only draws a drawable whose bounds are set, so the bounds are taken
        // from its intrinsic minimum size.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvDelete.setCompoundDrawables(drawable, null, null, null);
        tvDelete.setText("");
    }

    //显示删除按钮
    private void showRightText() {
        // In delete mode the toggle shows the cancel text instead of the icon, and the delete bar
        // appears.
        tvDelete.setText(getResources().getString(R.string.quxiao));
        tvDelete.setCompoundDrawables(null, null, null, null);
        ll_delete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics agent is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A pull gesture reloads page 1 with the current keyword, the same as a search.
     */
    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            getData();
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Position capture and paging only run when scrolling stops, not on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {


            // The first child's top edge is the pixel offset that setSelectionFromTop restores
            // after loadMore.
            ViewGroup c = (ViewGroup) lv.getChildAt(0);
            if (c != null) {
                offsetY = c.getTop();
            }

            // The footer counts as an item, so this fires when the last item, normally the footer,
            // becomes visible. loadMore then runs only if no request is running and the end has
            // not been reached.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!isNoMore)
                    loadMore();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Recorded on every scroll so that loadMore can restore the first visible row after
        // appending.
        listPos = firstVisibleItem;// 首Item索引值

    }


}
