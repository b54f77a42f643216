/*
 * Shows the signed-in user's messages from the server in a pull-to-refresh list, and lets the user
 * mark them read, open the screen a message points to, or select and delete several at once.
 * onCreate binds the views and calls getData. Each successful load replaces messages and the
 * adapter, sends unread ids of automatic types to readMessage (whose success reloads again), and
 * broadcasts whether the main screen's unread dot should show. The delete path runs in order:
 * showDelete turns on selection mode, btn_delete gathers the selected ids into strs and
 * deleteStrID, a confirmation calls deleteData, and a success runs update. update trims the list
 * in place by those ids.
 */
package com.jalmetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.adapter.MyMessageAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.entity.MyMessageEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click and item-click listener, so onClick branches on the view id and
 * onItemClick handles taps on message rows.
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    LinearLayout ivBank;
    TextView tvTitle, tvRight;
    PullToRefreshListView pullToRefreshListView ;
    ListView list_message;
    private DialogBuilder dialogBuilder; // 提示对话框
    /**
     * Null until the first successful load. getData replaces it with a new list each time, and
     * update removes rows from it in place.
     */
    List<MyMessageEntity.MessageEntity> messages = null ;
    MyMessageAdapter adapter = null;
    RelativeLayout rela_deleteBtn;
    Button btn_delete;
    /**
     * True while selection-for-delete mode is on; only hideRightText and displayRightText change
     * it.
     */
    boolean isDelete;
    /**
     * Ids gathered on the last delete press, kept so update can remove the same rows once the
     * server confirms.
     */
    List<String> deleteStrID;
    /**
     * First visible row saved before a tap marks a message read; the next load's onFinish restores
     * it with setSelection, and it stays 0 until a tap sets it.
     */
    int scrPos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        getView();
        setView();
        // Views must be bound before getData, because its callbacks use pullToRefreshListView and
        // list_message.
        getData();

    }

    /**
     * Posts the token. onStart shows the loading dialog, onSuccess rebuilds the list, and onFinish
     * closes the dialog, ends the pull-to-refresh animation and scrolls back to scrPos.
     */
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        HttpUtils_2.post(this, UrlData.MESSAGE_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(MyMessageActivity.this, getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != LoadDialog)
                    LoadDialog.remove();
                pullToRefreshListView.onRefreshComplete();
                list_message.setSelection(scrPos);
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(getResources().getString(R.string.on_load));
                if (null != LoadDialog)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                // A null result means the body could not be parsed, so only a failure toast is
                // shown and the current rows stay.
                MyMessageEntity entity = GsonUtil.fromJson(content, MyMessageEntity.class);
                if(entity == null){
                    ToastUtil.showMessage(MyMessageActivity.this,getResources().getString(R.string.get_data_failure));
                }else if (entity.getCode().equals("0")){
                    messages = new ArrayList<MyMessageEntity.MessageEntity>();
                    messages.addAll(entity.getData());
                    if (messages.size() > 0) {
                        String str = "";

                        for (MyMessageEntity.MessageEntity mEntity:messages) {
                            // Unread messages of type "1", or of type "3" with no url, are marked
                            // read as soon as they load; type "2" and type "3" with a url are
                            // marked only when tapped. Example: id 7 (type 1, unread), id 9 (type
                            // 3, url null, unread) and id 12 (type 2, unread) give str "7,9,".
                            if ((mEntity.getType().equals("3") && mEntity.getUrl() == null)  || mEntity.getType().equals("1")) {
                                if (mEntity.getReadTime() == null) {
                                    str += mEntity.getId()+ ",";
                                }
                            }
                        }

                        //如何有未读信息，则标记为已读
                        if (str.length() > 0) {
                            // Drops the trailing comma, so "7,9," becomes "7,9". readMessage then
                            // reloads on success, and the loop stops once every such message comes
                            // back with a read time.
                            str = str.substring(0,str.length() - 1);
                            commonLog.d(str);
                            readMessage(str);
                        }

                        // Only shown here; an empty result leaves the delete icon's visibility
                        // unchanged.
                        tvRight.setVisibility(View.VISIBLE);
                    }
                    // An empty list replaces the shown rows too.
                    setAdapter(messages);

                    //判断主界面需不需要显示红点
                    hideMainRead(messages);
                }else{
                    // Any code other than "0" is passed with the server message to TokenUtil.
                    new TokenUtil().tokenResponse(MyMessageActivity.this, entity.getMsg());
                }
            }
        });
    }

    /**
     * A new adapter is made on every load; showDelete and update then act on whichever adapter is
     * current.
     */
    private void setAdapter(List<MyMessageEntity.MessageEntity> data){
        adapter = new MyMessageAdapter(data, this);
        list_message.setAdapter(adapter);
    }

    private void getView(){
        // Created once here; the delete branch of onClick clears and refills it on each press.
        deleteStrID = new ArrayList<String>();
        ivBank=(LinearLayout)getView(R.id.public_top_bar_left_ll_iv);
        tvTitle=(TextView) getView(R.id.public_top_bar_title);
        tvRight=(TextView) getView(R.id.public_top_bar_right_tv);
        pullToRefreshListView = (PullToRefreshListView)getView(R.id.pullToRefreshListView_message);
        pullToRefreshListView.setEmptyView(getView(R.id.empty_view));
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        list_message = pullToRefreshListView.getRefreshableView();
        rela_deleteBtn = (RelativeLayout)getView(R.id.rela_deleteBtn);
        btn_delete = (Button)getView(R.id.btn_delete);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon will not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(drawable, null, null, null);
        tvRight.setText("");
        // Hidden until a load returns at least one message.
        tvRight.setVisibility(View.GONE);

    }

    private void setView(){
        tvTitle.setText(getResources().getString(R.string.my_message));
        btn_delete.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivBank.setOnClickListener(this);
        list_message.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_bar_left_ll_iv:
                finish();
                break;
            case R.id.btn_delete:
                if (messages != null) {
                    // 每次重新收集选中的消息id
                    strs = "";
                    deleteStrID.clear();
                    for (MyMessageEntity.MessageEntity message:messages) {
                        if (message.isSelect()) {
                            deleteStrID.add(message.getId());
                            strs += message.getId()+",";
                        }
                    }

                    if (strs.length() > 0) {
                        commonLog.d("消息id:="+strs+" 截取后："+strs.substring(0,strs.length() - 1));
                        strs = strs.substring(0,strs.length() - 1);
                        dialogBuilder = new DialogBuilder(MyMessageActivity.this);
                        dialogBuilder.setTitle(R.string.title_info);
                        dialogBuilder.setMessage(getResources().getString(R.string.confirm_delete));
                        dialogBuilder.setButtons(getResources().getString(R.string.ok),getResources().getString(R.string.quxiao),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteData runs only when the listener gets which == 1; any
                                // other value sends no request.
                                if (which == 1){
                                    deleteData();
                                }
                            }
                        });
                        dialogBuilder.create().show();
                    } else {
                        ToastUtil.showMessage(MyMessageActivity.this,"请先选择要删除的数据");
                    }
                }
                break;
            case R.id.public_top_bar_right_tv:
                showDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Comma-separated ids sent by deleteData. It is cleared on failure, on a non-"0" code and in
     * onFinish, so every delete needs a new press of btn_delete to fill it.
     */
    String strs = "";
    /**
     * 删除短信息
     * @doc 上传ids
     */
    public void deleteData(){

        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("ids", strs);
        commonLog.d(params.toString());
        HttpUtils_2.post(this, UrlData.DELETE_MESSAGE_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(MyMessageActivity.this, getResources().getString(R.string.get_data_failure));
                strs = "";
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != LoadDialog)
                    LoadDialog.remove();
                // onFinish runs after onSuccess or onFailure, so strs is empty whatever the
                // outcome.
                strs = "";
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadDialog.setTitle(getResources().getString(R.string.on_delete));
                if (null != LoadDialog)
                    LoadDialog.create().show();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d(content);
                CodeEntity entity = GsonUtil.fromJson(content, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(MyMessageActivity.this, getResources().getString(R.string.get_data_failure));
                } else if (entity.getCode().equals("0")) {
                    update();
                    ToastUtil.showMessage(MyMessageActivity.this, getResources().getString(R.string.delete_success));
                } else {
                    strs = "";
                    new TokenUtil().tokenResponse(MyMessageActivity.this, entity.getMsg());
                }
            }
        });
    }

    public void update() {
        // Walks backwards so removing index i does not shift rows not yet visited, and stops the
        // inner loop after a match. Example: ids [a,b,c] with deleteStrID [a,c]: i=2 removes c,
        // i=1 keeps b, i=0 removes a, leaving [b].
        for (int i = messages.size() - 1; i >= 0; i--) {
            for (String str :deleteStrID) {
                if (messages.get(i).getId().equals(str)) {
                    messages.remove(i);
                    break;
                }
            }
        }

        //如果没有数据，将消息栏的红点去掉
        hideMainRead(messages);
        // With no rows left, selection mode's delete bar and the top-right icon are both hidden.
        if (messages.size() == 0) {
            rela_deleteBtn.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
        }
        adapter.setNotifiyChange(messages);
    }

    /**
     * 是否隐藏主界面消息未读标志
     */
    public void hideMainRead(List<MyMessageEntity.MessageEntity> messages) {
        if (messages != null && adapter != null) {
            adapter.notifyDataSetChanged();
            int isRead = 0;
            int noRead = 0;
            for (int i = 0;i < messages.size();i++) {
                commonLog.d(messages.get(i).getReadTime() +"");
                if (messages.get(i).getReadTime() != null){
                    isRead +=1;
                }else {
                    noRead += 1;
                }
            }
            if (messages.size() == isRead) {
                Intent intents = new Intent(MyPreference.readMessageReceiver);
                intents.putExtra("read", "gone");
                sendBroadcast(intents);
            }
            if (noRead > 0) {
                Intent intents = new Intent(MyPreference.readMessageReceiver);
                intents.putExtra("read", "visible");
                sendBroadcast(intents);
            }

            commonLog.d(noRead + "------------"+ isRead);
        }
    }

    /**
     * Leaves selection mode: hides the delete bar and puts back the bounded delete icon with no
     * text.
     */
    public void hideRightText(){
        rela_deleteBtn.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(drawable, null, null, null);
        tvRight.setText("");
        isDelete = false;
    }
    /**
     * Enters selection mode: shows the delete bar and replaces the icon with the cancel text.
     */
    public void displayRightText(){
        rela_deleteBtn.setVisibility(View.VISIBLE);
        tvRight.setText(getResources().getString(R.string.quxiao));
        tvRight.setCompoundDrawables(null, null, null, null);
        isDelete = true;
    }

    /**
     * Toggles the mode, then passes the new isDelete to the adapter and redraws so it can show or
     * hide its selection controls.
     */
    public void showDelete(){
        if (isDelete) {
            hideRightText();
        }else {
            displayRightText();
        }
        adapter.setShow(isDelete);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one, so position 1 is messages[0]; this rejects position 0 and
        // anything past the last message.
        if (position - 1 >= 0 &&  position - 1 < messages.size()) {
            if (messages.size() + 1 != position) {
                MyMessageEntity.MessageEntity mEntity = messages.get(position - 1);
                // Only types "2" and "3" respond; tapping another type does nothing.
                if (mEntity.getType().equals("2") || mEntity.getType().equals("3")) {
                    //标记为已读
                    if (mEntity.getUrl() != null || mEntity.getCjdId() != null || "-1".equals(mEntity.getOrderStatus())) {
                        mEntity.setRead(true);
                        ImageView iv = (ImageView)list_message.findViewWithTag(mEntity.getId());
                        if (iv != null && iv.getVisibility() == View.VISIBLE) {
                            iv.setVisibility(View.GONE);
                        }
                        // Saved so the reload started by readMessage returns to the same scroll
                        // spot.
                        scrPos = list_message.getFirstVisiblePosition();
                        readMessage(mEntity.getId());
                    }

                    if (mEntity.getType().equals("3")) {
                        // A type "3" message with an empty or null url opens nothing, though it
                        // may still have been marked read above.
                        if (!TextUtils.isEmpty(mEntity.getUrl())) {
                            startActivity(new Intent(MyMessageActivity.this, CheckRepairSerchSuccessCJDActivity.class).putExtra("key_type", "value_message").putExtra("url", mEntity.getUrl()));
                        }
                    } else {
                        // Order status "4" or "5" opens the detail page only if cjdId is not null,
                        // not empty and not the text "null". Status "-1" opens the failure screen
                        // with the order number and brand name. Any other status returns to
                        // MainFrameActivity with key_type "value_record", and
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above it.
                        if (mEntity.getOrderStatus().equals("4") || mEntity.getOrderStatus().equals("5")) {
                            if (mEntity.getCjdId() != null && !mEntity.getCjdId().equals("") && !mEntity.getCjdId().equals("null")) {
                                startActivity(new Intent(MyMessageActivity.this, CheckRepairSerchSuccessCJDActivity.class).putExtra("key_type", "value_webview_cjd").putExtra("id", mEntity.getCjdId()));
                            }
                        } else if (mEntity.getOrderStatus().equals("-1")) {
                            Intent intent = new Intent(MyMessageActivity.this, CheckRepairSerchFailureActivity.class);
                            intent.putExtra("orderNo", mEntity.getOrderNo());
                            intent.putExtra("titleName", mEntity.getBrandName());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(MyMessageActivity.this, MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }
            }
        }
    }

    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull always does a full reload through getData.
            getData();
        }
    };

    /**
     * 将消息标记为已读
     */
    public void readMessage(String id){
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("ids", id);
        HttpUtils_2.post(this, UrlData.MESSAGE_READ_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.showMessage(MyMessageActivity.this, getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonLog.d("readMessage===" + content);
                CodeEntity entity = GsonUtil.fromJson(content, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(MyMessageActivity.this,getResources().getString(R.string.get_data_failure));
                } else if (entity.getCode().equals("0")) {
                    getData();
                } else {
                    new TokenUtil().tokenResponse(MyMessageActivity.this, entity.getMsg());
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Umeng analytics needs onResume and onPause paired in each activity to track the session.
        MobclickAgent.onResume(this);    //资讯 友盟统计
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
