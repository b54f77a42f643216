/*
 * Order form for a repair-record query. The user enters a VIN or uploads a license or nameplate
 * photo, gets a brand looked up from the VIN or picks one, agrees to the terms and submits.
 * lookedUpVin and isBrandByVin record which VIN produced the current brand, so editing the VIN
 * discards only a VIN-derived brand. After a submit, orderID and orderMoney hold the unpaid order;
 * getData compares them with the stored balance and either offers payment through getPay or a
 * recharge. A recharge result or the wx broadcast sets serviceMoney and calls getBalance(1), whose
 * onFinish leads to getReturnDialog offering payment again.
 */
package com.jalmetro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.FirstBrandActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.base.BaseFragment;
import com.jalmetro.entity.BrandEntity;
import com.jalmetro.entity.BrandWithVinEntity;
import com.jalmetro.entity.CacheCheckRepairEntity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.BitmapUtil;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.CommonUtil;
import com.jalmetro.utils.FileSizeUtil;
import com.jalmetro.utils.FileUtils;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.DialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 查维修（主页第二个标签）：输入VIN码（自定义键盘，可从剪贴板粘贴），根据VIN识别品牌或手动选择品牌，
 * 上传行驶证/铭牌照片，填写备注，提交订单后用余额支付，余额不足时去充值。
 * 未提交的表单作为草稿缓存，下次进入时恢复。
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {
    /** 选择品牌 */
    private static final int REQUEST_BRAND = 0;
    /** 充值 */
    private static final int REQUEST_RECHARGE = 1;
    /** 相册 */
    private static final int REQUEST_GALLERY = 101;
    /** 拍照 */
    private static final int REQUEST_CAMERA = 102;
    /** VIN码：17位，不含I、O、Q */
    private static final String VIN_REGEX = "[A-HJ-NPR-Z0-9]{17}";

    /**
     * Inflated in onCreateView; every getView(id) lookup searches this view, and cahcheData
     * returns early while it is null.
     */
    View contentView;
    private TextView tvInfo, tvBrand, tvPrice, tvPictrue, tvXy;
    private EditText etVin, etMark;
    private ImageView ivPictrue;
    private RelativeLayout rlSelectBrand;
    private CheckBox cbAgree;
    private Button btnSubmit;

    /**
     * Set through setOnEditText; while null, touching the VIN field asks no host for the custom
     * keyboard.
     */
    private OnEditText onEditText;
    private DialogBuilder dialogBuilder;
    private MyBrodCastReceiver receiver;
    /**
     * Time of the last accepted submit click in milliseconds; it starts at 0, so the first click
     * always passes.
     */
    long lastClick;

    /** 当前选择的车系（品牌） */
    private String brandId, brandName, brandPrice;
    /** 品牌是否由VIN码识别 */
    private boolean isBrandByVin = false;
    /** 最近一次识别品牌的VIN码 */
    private String lookedUpVin;
    /** 照片文件 */
    private String imagePath;
    /**
     * Set and cleared together with imagePath and holds the photo currently shown.
     */
    Bitmap bitmap = null;
    /** 拍照时相机写入的地址 */
    private Uri cameraUri;

    /** 已提交待支付的订单 */
    String orderID;
    /**
     * The price captured when the order was submitted; the balance checks and the recharge amount
     * use it even after the form is reset.
     */
    String orderMoney;
    /** 充值通知到支付提示之间不为空 */
    public String serviceMoney = null;

    /**
     * VIN输入框被点击时交给宿主显示自定义键盘
     */
    public interface OnEditText {
        void onEditClicked(Activity act, EditText edit);
    }

    public void setOnEditText(OnEditText onEditText) {
        this.onEditText = onEditText;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the result.
     */
    public <V extends View> V getView(int id) {
        return (V) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are found first, setViewData resets them, the draft then overwrites
        // the empty form, and listeners are attached last so restoring the VIN text triggers no
        // brand lookup.
        contentView = inflater.inflate(R.layout.fragment_search, container, false);
        regReceiver();
        initView();
        setViewData();
        setCahcheData();
        setListener();
        return contentView;
    }

    private void regReceiver() {
        receiver = new MyBrodCastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the wx recharge action is received.
        filter.addAction(MyPreference.wxReceiver);
        getActivity().registerReceiver(receiver, filter);
    }

    private void initView() {
        getView(R.id.public_top_bar_left_ll_iv).setVisibility(View.GONE);
        ((TextView) getView(R.id.public_top_bar_title)).setText(getResources().getString(R.string.check_repair));
        tvInfo = getView(R.id.tv_info);
        etVin = getView(R.id.et_vin);
        rlSelectBrand = getView(R.id.rl_selectBrand);
        tvBrand = getView(R.id.tv_brand);
        tvPrice = getView(R.id.tv_price);
        tvPictrue = getView(R.id.tv_pictrue);
        ivPictrue = getView(R.id.iv_pictrue);
        etMark = getView(R.id.et_mark);
        cbAgree = getView(R.id.cb_agree);
        tvXy = getView(R.id.tv_xy);
        btnSubmit = getView(R.id.btn_submit);
    }

    /**
     * 表单初始状态
     */
    private void setViewData() {
        // Hours 9 through 16 count as working time; for example, 8:59 gives 8, outside, and 16:59
        // gives 16, inside.
        int curHour = new CommonUtil().getCurrentHour();
        if (curHour > 8 && curHour < 17) {
            tvInfo.setText("提示: 现在是工作时间,查询结果将在30分钟内提供!");
        } else {
            tvInfo.setText("提示:工作时间9:00~17:00");
        }
        // When this runs after the listeners are attached, as it does after a submit, clearing the
        // text runs afterTextChanged first; the resets below then apply regardless.
        etVin.setText("");
        lookedUpVin = null;
        clearBrand();
        clearPictrue();
        etMark.setText("");
    }

    /**
     * Resets the brand fields and flag, hides the price and restores the hint that allows either
     * document.
     */
    private void clearBrand() {
        brandId = null;
        brandName = null;
        brandPrice = null;
        isBrandByVin = false;
        tvBrand.setText(Html.fromHtml("选择车型品牌<font color=red>*</font>"));
        tvPrice.setVisibility(View.GONE);
        tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证或车辆铭牌"));
    }

    private void clearPictrue() {
        if (imagePath != null) {
            // Deletes the file written by setPictrue; the result of delete is not checked.
            new File(imagePath).delete();
        }
        bitmap = null;
        imagePath = null;
        ivPictrue.setImageResource(R.drawable.icon_up);
    }

    private void setListener() {
        etVin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself while the host
                // shows the keyboard.
                if (event.getAction() == MotionEvent.ACTION_UP && onEditText != null) {
                    onEditText.onEditClicked(getActivity(), etVin);
                }
                return false;
            }
        });
        etVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalized the same way as in submitOrder and getClip, so case and surrounding
                // spaces do not make a VIN look changed.
                String vin = s.toString().trim().toUpperCase();
                // The same VIN as the last lookup causes no new request and keeps the brand.
                if (vin.equals(lookedUpVin)) {
                    return;
                }
                // VIN码变了：由旧VIN识别出的品牌不再适用
                if (isBrandByVin) {
                    clearBrand();
                }
                // Forgetting the last lookup means that entering the same VIN again queries again.
                lookedUpVin = null;
                // Only a complete 17-character VIN without I, O or Q triggers a lookup; anything
                // shorter just leaves the brand cleared or manual.
                if (vin.matches(VIN_REGEX)) {
                    getBrandByVin(vin);
                }
            }
        });
        rlSelectBrand.setOnClickListener(this);
        ivPictrue.setOnClickListener(this);
        tvXy.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // 两秒内的重复点击不再提交
                if ((System.currentTimeMillis() - lastClick) > 2000) {
                    // The timestamp is taken before validation, so a click that fails validation
                    // also blocks clicks for the next two seconds.
                    lastClick = System.currentTimeMillis();
                    // 提交时收起VIN键盘
                    MainFrameActivity act = (MainFrameActivity) getActivity();
                    if (act.keyboardUtil != null) {
                        act.keyboardUtil.hideKeyboard();
                    }
                    if (verifyIsNull()) {
                        submitOrder();
                    }
                }
                break;
            case R.id.rl_selectBrand:
                // The result arrives in onActivityResult under REQUEST_BRAND; a manual pick sets
                // isBrandByVin false, so later VIN edits keep it.
                startActivityForResult(new Intent(getActivity(), FirstBrandActivity.class), REQUEST_BRAND);
                break;
            case R.id.iv_pictrue:
                getDialogRight();
                break;
            case R.id.tv_xy:
                // The terms page opens in the same activity used for results, selected by the
                // key_type extra.
                startActivity(new Intent(getActivity(), CheckRepairSerchSuccessCJDActivity.class).putExtra("key_type", "value_webview_xy"));
                break;
        }
    }

    /**
     * 剪贴板中是17位VIN码且与输入框不同时，询问是否粘贴
     */
    public void getClip() {
        // Returns quietly when the fragment has no activity or view yet.
        if (getActivity() == null || etVin == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        final String text = clip.getItemAt(0).getText().toString().trim().toUpperCase();
        // No prompt for text that is not a VIN, or when the field already holds that VIN, for
        // example right after pasting it.
        if (!text.matches(VIN_REGEX) || text.equals(etVin.getText().toString().trim().toUpperCase())) {
            return;
        }
        dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.title_info);
        dialogBuilder.setMessage("检测到已复制的VIN码：" + text + "，是否粘贴？");
        dialogBuilder.setButtons("粘贴", getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    // Setting the text runs afterTextChanged, which starts the brand lookup for
                    // the pasted VIN; the selection then puts the cursor at the end.
                    etVin.setText(text);
                    etVin.setSelection(text.length());
                }
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * 根据VIN码识别品牌，识别不了时由用户手动选择
     */
    private void getBrandByVin(final String vin) {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("vin", vin);
        HttpUtils_2.post(getActivity(), UrlData.BRAND_BY_VIN_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                if (getActivity() != null) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                mCommonLog.d(s);
                // The reply is ignored if the fragment is detached or the field no longer holds
                // this VIN, so a slow reply cannot set the brand for a newer VIN.
                if (getActivity() == null || !vin.equals(etVin.getText().toString().trim().toUpperCase())) {
                    return;// 已离开或VIN码又改了
                }
                BrandWithVinEntity entity = GsonUtil.fromJson(s, BrandWithVinEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
                } else if (entity.getCode().equals("0") && entity.getData() != null) {
                    // Recording the VIN stops afterTextChanged from repeating the lookup while the
                    // text stays the same.
                    lookedUpVin = vin;
                    setBrand(entity.getData(), true);
                } else {
                    // Recorded on failure too, so the same VIN is not queried again until the user
                    // changes it.
                    lookedUpVin = vin;
                    new TokenUtil().tokenResponse(getActivity(), entity.getMsg());
                    // 识别失败：清空品牌，请用户手动选择
                    clearBrand();
                    tvBrand.setText(Html.fromHtml("请手动选择车型品牌<font color=red>*</font>"));
                }
            }
        });
    }

    /**
     * 显示选择的车系及其查询说明
     */
    private void setBrand(BrandEntity entity, boolean byVin) {
        // byVin decides whether a later VIN edit discards this brand.
        brandId = entity.getId();
        brandName = entity.getName();
        brandPrice = entity.getServiceMoney();
        isBrandByVin = byVin;
        tvBrand.setText(brandName);
        tvPrice.setVisibility(View.VISIBLE);
        // The price is shown as received; for example, "30" gives "￥30元".
        tvPrice.setText("￥" + brandPrice + "元");

        dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.title_info));
        // Each flag counts only if it equals "true" ignoring case; null or any other text means
        // unsupported.
        boolean baoxiu = "true".equalsIgnoreCase(entity.getIsSupportBaoxiu());
        boolean baoyang = "true".equalsIgnoreCase(entity.getIsSupportBaoyang());
        boolean shigu = "true".equalsIgnoreCase(entity.getIsSupportShigu());
        // A brand that needs the license always gets a dialog with the VIN note, plus the support
        // message when there is one; otherwise a dialog appears only when there is a support
        // message.
        if ("true".equalsIgnoreCase(entity.getIsNeedDriveLicense())) {
            tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证"));
            String message = getSupportMessage(baoxiu, baoyang, shigu, true);
            dialogBuilder.setMessage(getResources().getString(R.string.VIN_info) + (message == null ? "" : "\n" + message));
            dialogBuilder.setOneButton(getResources().getString(R.string.I_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.create().show();
        } else {
            tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证或车辆铭牌"));
            String message = getSupportMessage(baoxiu, baoyang, shigu, false);
            if (message != null) {
                dialogBuilder.setMessage(message);
                // Here the second button is cancel, which drops the brand just chosen.
                dialogBuilder.setButtons(getResources().getString(R.string.ok), getResources().getString(R.string.quxiao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消：不查这个车系
                                if (which == 2) {
                                    clearBrand();
                                }
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * 支持的记录类型（保修、保养、事故）对应的说明；全部支持或全不支持时没有说明
     */
    private String getSupportMessage(boolean baoxiu, boolean baoyang, boolean shigu, boolean needLicense) {
        // Exactly one or exactly two supported types pick a message; all three or none leave id 0
        // and return null. For example, baoxiu and shigu without baoyang and without license give
        // support_message5.
        int id = 0;
        if (baoxiu && !baoyang && !shigu) {
            id = needLicense ? R.string.issupport_message1 : R.string.support_message1;
        } else if (!baoxiu && baoyang && !shigu) {
            id = needLicense ? R.string.issupport_message2 : R.string.support_message2;
        } else if (!baoxiu && !baoyang && shigu) {
            id = needLicense ? R.string.issupport_message3 : R.string.support_message3;
        } else if (!baoxiu && baoyang && shigu) {
            id = needLicense ? R.string.issupport_message4 : R.string.support_message6;
        } else if (baoxiu && baoyang && !shigu) {
            id = needLicense ? R.string.issupport_message5 : R.string.support_message4;
        } else if (baoxiu && !baoyang && shigu) {
            id = needLicense ? R.string.issupport_message6 : R.string.support_message5;
        }
        return id == 0 ? null : getResources().getString(id);
    }

    /**
     * 提交前检查
     */
    private boolean verifyIsNull() {
        // Checks run in order (brand, VIN or photo, VIN format, agreement, photo size) and only
        // the first failure is toasted.
        String vin = etVin.getText().toString().trim();
        if (brandId == null) {
            ToastUtil.showMessage(getActivity(), "请选择车型品牌");
        } else if (vin.length() == 0 && imagePath == null) {
            ToastUtil.showMessage(getActivity(), "请输入VIN码或上传车辆行驶证或车辆铭牌");
        } else if (vin.length() > 0 && !vin.toUpperCase().matches(VIN_REGEX)) {
            ToastUtil.showMessage(getActivity(), "请输入正确的17位VIN码");
        } else if (!cbAgree.isChecked()) {
            ToastUtil.showMessage(getActivity(), "请先阅读并同意用户协议");
        } else {
            // The size is checked only when the photo will be uploaded, that is when the VIN is
            // empty.
            if (vin.length() == 0) {
                // 照片不能大于10MB
                String strSZ = FileSizeUtil.getAutoFileOrFilesSize(imagePath);
                // The size string ends in a unit; anything in GB, or over 10 in MB, is rejected.
                // For example, "10.5MB" parses to 10.5 and fails, while "900KB" passes.
                if (strSZ.endsWith("GB") || (strSZ.endsWith("MB")
                        && Double.parseDouble(strSZ.substring(0, strSZ.length() - 2)) > 10)) {
                    ToastUtil.showMessage(getActivity(), "上传图片不能大于10MB!");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 提交订单：有VIN码按VIN码下单，否则上传照片下单
     */
    private void submitOrder() {
        // The VIN takes priority: when both a VIN and a photo exist, only the VIN is sent.
        String vin = etVin.getText().toString().trim().toUpperCase();
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("brandId", brandId);
        params.put("mark", etMark.getText().toString());
        String url;
        if (vin.length() > 0) {
            params.put("vin", vin);
            url = UrlData.CREATE_ORDER_WITH_VIN_URL;
        } else {
            try {
                // If the draft photo file is gone, the photo is cleared and nothing is sent.
                params.put("images", new File(imagePath));
            } catch (FileNotFoundException e) {
                ToastUtil.showMessage(getActivity(), "请上传车辆行驶证或车辆铭牌");
                clearPictrue();
                return;
            }
            url = UrlData.CHECKRAPAIR_SUBMIT_URL;
        }
        // Captured now because setViewData in onSuccess clears brandPrice before the payment
        // prompt reads the amount.
        final String money = brandPrice;
        HttpUtils_2.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress(getActivity(), getResources().getString(R.string.on_submit));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                mCommonLog.d(s);
                CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
                } else if (entity.getCode().equals("0")) {
                    // The order number comes from data and stays set until payment succeeds.
                    orderID = entity.getData();
                    orderMoney = money;
                    // 订单已生成：清空表单和草稿
                    setViewData();
                    // Saving null drops the draft so the submitted form is not restored next time.
                    CacheUtil.getInstance(getActivity()).setCheckRepairInfo(null);
                    getData();
                } else {
                    new TokenUtil().tokenResponse(getActivity(), entity.getMsg());
                }
            }
        });
    }

    /**
     * 余额足够时确认支付，否则提示余额不足
     */
    private void getData() {
        // For example, a balance of "12.5" against an order of "30" goes to the recharge prompt.
        if (Double.parseDouble(getBalance()) < Double.parseDouble(orderMoney)) {
            balanceInsufficient();
        } else {
            dialogBuilder = new DialogBuilder(getActivity());
            dialogBuilder.setTitle(R.string.title_info);
            dialogBuilder.setMessage("确定支付本次查询费用" + orderMoney + "元？");
            dialogBuilder.setButtons(getResources().getString(R.string.ok), getResources().getString(R.string.quxiao),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any other button leaves the order unpaid and switches to the records
                            // tab.
                            if (which == 1) {
                                getPay();
                            } else {
                                showRecords();
                            }
                        }
                    });
            dialogBuilder.create().show();
        }
    }

    private String getBalance() {
        // A missing balance counts as "0", so any positive price is then insufficient.
        return pref.getBalance() == null ? "0" : pref.getBalance();
    }

    /**
     * 充值后的支付提示框
     */
    private void getReturnDialog() {
        // Acts only while a recharge notice is pending and an order is unpaid, comparing the
        // refreshed balance with the amount saved in serviceMoney.
        if (serviceMoney != null && orderID != null) {
            if (Double.parseDouble(getBalance()) < Double.parseDouble(serviceMoney)) {
                // Cleared here and after either button below, so serviceMoney is non-null only
                // between the recharge notice and this prompt.
                serviceMoney = null;
                balanceInsufficient();
            } else {
                dialogBuilder = new DialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.title_info);
                dialogBuilder.setMessage(getResources().getString(R.string.recharge_success));
                // Unlike getData, cancel comes first and pay second, so which == 2 pays.
                dialogBuilder.setButtons(getResources().getString(R.string.quxiao), getResources().getString(R.string.liji_pay),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 2) {
                                    getPay();
                                } else {
                                    showRecords();
                                }
                                serviceMoney = null;
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * 支付订单
     */
    private void getPay() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("orderNo", orderID);
        HttpUtils_2.post(getActivity(), UrlData.CHECKRAPAIR_PAY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                mCommonLog.d(s);
                CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_data_failure));
                } else if (entity.getCode().equals("0")) {
                    // Cleared on success so that later recharge notices no longer prompt for this
                    // order.
                    orderID = null;
                    // Type 0 refreshes the balance without reopening the payment prompt.
                    getBalance(0);
                    showRecords();
                } else {
                    new TokenUtil().tokenResponse(getActivity(), entity.getMsg());
                }
            }
        });
    }

    /**
     * 转到记录页并刷新
     */
    private void showRecords() {
        MainFrameActivity act = (MainFrameActivity) getActivity();
        if (act == null) {
            return;
        }
        // Page 2 of the host pager is taken as the records page; the cast below requires that
        // fragment to be a RecordFragment.
        act.mViewPager.setCurrentItem(2);
        RecordFragment record = (RecordFragment) act.mFragments.get(2);
        // Refreshing is skipped while the record fragment has no view.
        if (record.getView() != null) {
            record.refreshData();
        }
    }

    /**
     * 余额不足提示框
     */
    private void balanceInsufficient() {
        dialogBuilder = new DialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.return_yuer);
        dialogBuilder.setMessage("很抱歉！当前余额为" + getBalance() + "元，不足以支付本次查询，请充值");
        dialogBuilder.setButtons(getResources().getString(R.string.quxiao), getResources().getString(R.string.liji_chongzhi),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 2) {
                            // 最低充值金额 = 费用 - 余额，保留两位小数
                            double totalMoney = Double.parseDouble(orderMoney) - Double.parseDouble(getBalance());
                            String strTotalMoney = (new BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP)) + "";
                            mCommonLog.d("余额不足需要充值的最低金额：" + strTotalMoney);
                            // The outcome comes back in onActivityResult under REQUEST_RECHARGE.
                            startActivityForResult(new Intent(getActivity(), RechargeActivity.class)
                                    .putExtra("key_type", "value_repair").putExtra("totalMoney", strTotalMoney), REQUEST_RECHARGE);
                        } else {
                            showRecords();
                        }
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * 刷新余额
     *
     * @param type 非0时刷新后弹出支付提示框
     */
    private void getBalance(final int type) {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // Uses the token-login endpoint because its data carries remainMoney, as in
        // LoginActivity's automatic login.
        HttpUtils_2.post(getActivity(), UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish so the prompt follows success and failure alike; after a
                // failure the previously stored balance is compared.
                if (type != 0 && getActivity() != null) {
                    getReturnDialog();
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                mCommonLog.d(s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("code").equals("0")) {
                        JSONObject obj = object.getJSONObject("data");
                        pref.saveBalance(obj.getString("remainMoney"));
                        // The broadcast announces that the stored balance has changed.
                        getActivity().sendBroadcast(new Intent(MyPreference.balanceReceiver));
                    } else {
                        new TokenUtil().tokenResponse(getActivity(), object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加图片：拍照或相册
     */
    private void getDialogRight() {
        final Dialog dlg = new Dialog(getActivity(), R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.actionsheet, null);
        // A width far beyond any screen makes the sheet as wide as the window allows.
        layout.setMinimumWidth(10000);

        TextView paizhao = (TextView) layout.findViewById(R.id.paizhao);
        paizhao.setText(getResources().getString(R.string.pictrue));
        TextView xiangce = (TextView) layout.findViewById(R.id.xiangce);
        xiangce.setText(getResources().getString(R.string.xiangce));
        TextView quxiao = (TextView) layout.findViewById(R.id.quxiao);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 相机写入媒体库的一条新图片（新系统不允许把file://地址交给相机），没有媒体库时用文件
                try {
                    // Inserting may throw or return null, in which case the fixed file below is
                    // used instead.
                    cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                } catch (Exception e) {
                    cameraUri = null;
                }
                if (cameraUri == null) {
                    // This fallback always uses the same file name, so each photo overwrites the
                    // previous one.
                    cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "che.jpg"));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQUEST_CAMERA);
                dlg.dismiss();
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
                dlg.dismiss();
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * 压缩后的照片存为文件（草稿里记下路径），并显示
     */
    private void setPictrue(Bitmap bmp) {
        if (bmp == null) {
            ToastUtil.showMessage(getActivity(), "读取图片失败");
            return;
        }
        try {
            // A millisecond timestamp gives each photo a new name; the old file is deleted only
            // after the new one is saved, so a failure keeps the previous photo.
            String name = "che_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
            String dir = getActivity().getFilesDir().getAbsolutePath();
            FileUtils.saveBitmap2File(bmp, dir, name);
            if (imagePath != null) {
                new File(imagePath).delete();
            }
            // This path is what verifyIsNull, submitOrder and the draft use.
            imagePath = new File(dir, name).getPath();
            bitmap = bmp;
            ivPictrue.setImageBitmap(bmp);
        } catch (Exception e) {
            mCommonLog.d(e.getMessage());
            ToastUtil.showMessage(getActivity(), "图片保存失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = getActivity().getContentResolver();
        switch (requestCode) {
            case REQUEST_BRAND:
                // Accepted only with result code 0 and a BrandEntity in the "entity" extra; such a
                // pick counts as manual.
                if (resultCode == 0 && data != null && data.getSerializableExtra("entity") instanceof BrandEntity) {
                    setBrand((BrandEntity) data.getSerializableExtra("entity"), false);
                }
                break;
            case REQUEST_RECHARGE:
                // Result code 0 or 1 both count, provided pay_result is true.
                if ((resultCode == 0 || resultCode == 1) && data != null && data.getBooleanExtra("pay_result", false)) {
                    serviceMoney = orderMoney;
                    getBalance(1);
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // The picked image is compressed by BitmapUtil before saving; a null result
                    // shows the read-failure toast in setPictrue.
                    setPictrue(BitmapUtil.compPictrue(getActivity(), data.getData()));
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK && cameraUri != null) {
                    try {
                        // The whole stream is read into memory, decoded, then compressed; any
                        // exception, such as a missing file, shows the read-failure toast.
                        byte[] content = BitmapUtil.readStream(resolver.openInputStream(cameraUri));
                        setPictrue(BitmapUtil.comp(BitmapUtil.getPicFromBytes(content, null)));
                    } catch (Exception e) {
                        mCommonLog.d(e.getMessage());
                        ToastUtil.showMessage(getActivity(), "读取图片失败");
                    }
                }
                break;
        }
    }

    /**
     * 缓存已填写的表单（退出应用时调用）
     */
    public void cahcheData() {
        // Does nothing before the view exists or after the fragment leaves its activity.
        if (contentView == null || getActivity() == null) {
            return;
        }
        CacheCheckRepairEntity entity = new CacheCheckRepairEntity();
        // The VIN is stored normalized, as afterTextChanged compares it.
        entity.setVin(etVin.getText().toString().trim().toUpperCase());
        entity.setBrandByVin(isBrandByVin);
        entity.setBrandId(brandId);
        entity.setBrandName(brandName);
        entity.setBrandPrice(brandPrice);
        entity.setImagePath(imagePath);
        entity.setArgumeent(cbAgree.isChecked());
        entity.setMark(etMark.getText().toString());
        CacheUtil.getInstance(getActivity()).setCheckRepairInfo(GsonUtil.objectToJson(entity));
    }

    /**
     * 恢复缓存的表单
     */
    private void setCahcheData() {
        CacheCheckRepairEntity checkData = CacheUtil.getInstance(getActivity()).getCheckRepairInfo();
        if (checkData == null) {
            return;
        }
        // Runs before the listeners are attached, so this setText triggers no brand lookup.
        if (checkData.getVin() != null) {
            etVin.setText(checkData.getVin());
        }
        if (checkData.getBrandId() != null) {
            brandId = checkData.getBrandId();
            brandName = checkData.getBrandName();
            brandPrice = checkData.getBrandPrice();
            isBrandByVin = checkData.isBrandByVin();
            tvBrand.setText(brandName);
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText("￥" + brandPrice + "元");
        }
        // Treating a VIN-derived brand's VIN as already looked up keeps it until the VIN really
        // changes; a manual brand stays untied to any VIN.
        if (isBrandByVin) {
            lookedUpVin = checkData.getVin();
        }
        // The photo is restored only if the file still exists and decodes; otherwise imagePath
        // stays null and the photo must be added again.
        if (checkData.getImagePath() != null && new File(checkData.getImagePath()).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(checkData.getImagePath());
            if (bmp != null) {
                imagePath = checkData.getImagePath();
                bitmap = bmp;
                ivPictrue.setImageBitmap(bmp);
            }
        }
        cbAgree.setChecked(checkData.isArgumeent());
        etMark.setText(checkData.getMark());
    }

    class MyBrodCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 微信充值成功：有待支付的订单时刷新余额后提示支付
            if (intent.getAction().equals(MyPreference.wxReceiver) && orderID != null) {
                // Copying orderMoney makes getReturnDialog compare the refreshed balance with this
                // order's price.
                serviceMoney = orderMoney;
                getBalance(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters the receiver registered in onCreateView.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
