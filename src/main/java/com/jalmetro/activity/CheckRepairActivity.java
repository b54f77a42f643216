/*
 * Lets a signed-in user request a repair-record lookup for a vehicle and pay for it from the
 * account balance. The user picks a brand, attaches a photo of the licence or nameplate, adds a
 * remark and submits. A brand choice or a recharge comes back through onActivityResult into
 * checkRepairResult. Photos come back under request codes 101, 102 or 3 and land in the shared
 * bitmap field. A successful submit stores the returned order number, and getData then asks
 * whether to pay for it. If the balance is too low, balanceInsufficient leads to recharge; the
 * recharge result or the broadcast stores the fee in serviceMoney and calls getBalance(1), which
 * shows the pay-now prompt when it finishes.
 */
package com.jalmetro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.BrandEntity;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.BitmapUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CheckRepairActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 照片保存地址
     */
    public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;
    private LinearLayout ivBack;
    private TextView tvTitle, tvHostory;
    private EditText etMark;
    private RelativeLayout rlSelectBrand;
    private TextView tvBrand, tvInfo, tvPrice, tvPictrue;
    private Button btnSubmit;
    private ImageView ivPictrue;
    /**
     * Time in milliseconds of the last accepted submit tap; it starts at 0, so the first tap
     * always passes the 2000 ms gap check in onClick.
     */
    long lastClick;
    /**
     * 二进制内容
     */
    public byte[] mContent;

    /**
     * Rebuilt each time a prompt is needed, so it only refers to the most recently created dialog.
     */
    private DialogBuilder dialogBuilder;
    /**
     * Registered in onCreate and unregistered in onDestroy; it listens only for the
     * MyPreference.wxReceiver action.
     */
    private MyBrodCastReceiver receiver;
    /**
     * Holds the name of the file most recently written by getFile; each call overwrites it.
     */
    private String imgFileName = null;
    private Drawable drawable;
    /**
     * The photo the user chose, taken or cropped; verifyIsNull refuses to submit while it is null,
     * and setViewData does not clear it.
     */
    Bitmap bitmap = null;
    /**
     * Order number returned by a successful submit; getPay sends it as orderNo, so paying before
     * any submit posts an unset value.
     */
    String orderID;
    /**
     * Brand chosen in FirstBrandActivity; it supplies brandId for the submit and the service fee
     * for the balance checks, and it keeps its value after the form is reset.
     */
    private BrandEntity entity;
    /**
     * Non-null only while a pay-now prompt is pending after a recharge; getReturnDialog acts only
     * when it is set and clears it once a button is pressed.
     */
    public String serviceMoney = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_repair);
        // The receiver is registered before the views exist, and onDestroy undoes this
        // registration.
        regReceiver();
        // getView must run before setView, because setView attaches listeners to the fields that
        // getView fills.
        getView();
        setView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 方法描述：注册广播
     */
    private void regReceiver() {
        receiver = new MyBrodCastReceiver();
        IntentFilter filter = new IntentFilter();

        // 设置接收广播的类型
        filter.addAction(MyPreference.wxReceiver);
        // 注册广播
        registerReceiver(receiver, filter);
    }

    /**
     * 方法描述：获取控件
     */
    private void getView() {
        ivBack = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvHostory = (TextView) getView(R.id.public_top_bar_right_tv);
        tvBrand = (TextView) getView(R.id.tv_brand);
        tvInfo = (TextView) getView(R.id.tv_info);
        tvPrice = (TextView) getView(R.id.tv_price);
        tvPictrue = (TextView) getView(R.id.tv_pictrue);
        etMark = (EditText) getView(R.id.et_mark);
        ivPictrue = (ImageView) getView(R.id.iv_pictrue);
        rlSelectBrand = (RelativeLayout) getView(R.id.rl_selectBrand);
        btnSubmit = (Button) getView(R.id.btn_submit);
    }

    /**
     * 方法描述：设置控件数据和点击事件
     */
    private void setView() {
        setViewData();
        tvHostory.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPictrue.setOnClickListener(this);
        rlSelectBrand.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * 方法描述：设置控件初始数据
     */
    private void setViewData() {
        tvTitle.setText(getResources().getString(R.string.check_repair));
        tvHostory.setVisibility(View.VISIBLE);
        tvHostory.setText(getResources().getString(R.string.history_info));

        // The condition holds only for hours 9 through 16: at 8 or at 17 the else branch shows the
        // working-hours hint.
        int curHour = new CommonUtil().getCurrentHour();
        if (curHour > 8 && curHour < 17) {
            tvInfo.setText("提示: 现在是工作时间,查询结果将在30分钟内提供!");
        } else {
            tvInfo.setText("提示:工作时间9:00~17:00");
        }
        // The label renders as the plain text "选择车型品牌*", and verifyIsNull compares against that
        // exact text to detect that no brand has been chosen.
        tvBrand.setText(Html.fromHtml("选择车型品牌<font color=red>*</font>"));
        tvPrice.setVisibility(View.GONE);

        tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证或车辆铭牌<font color=red>*</font>"));
        // The form is reset to the upload icon, but the bitmap field is left as it is.
        ivPictrue.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
        etMark.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Taps less than 2000 ms after the last accepted one are ignored, which stops a
                // double tap from posting two orders.
                if ((System.currentTimeMillis() - lastClick) > 2000) {
                    lastClick = System.currentTimeMillis();
                    try {
                        // A very large photo can exhaust memory while it is saved or sent; the
                        // error is caught here and shown as a toast instead of ending the app.
                        if (verifyIsNull()) {
                            submitOrder();
                        }
                    } catch (OutOfMemoryError e) {
                        ToastUtil.showMessage(this, "上传图片太大");
                    }
                }

                break;
            case R.id.rl_selectBrand:
                // Request code 0 is shared with the recharge screen; both results are told apart
                // inside checkRepairResult by the pay_result extra.
                startActivityForResult(new Intent(this, FirstBrandActivity.class), 0);
                break;
            case R.id.iv_pictrue:
                getDialogRight();
                break;

            case R.id.public_top_bar_left_ll_iv:
                finish();
                break;
            case R.id.public_top_bar_right_tv:
                // Opens the main screen on its record tab; with FLAG_ACTIVITY_CLEAR_TOP, an
                // existing MainFrameActivity instance in the task comes to the front and the
                // activities above it are closed.
                startActivity(new Intent(this, MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    /**
     * 方法描述：将图片保存为文件并返回路径
     *
     * @param bmp
     * @return 文件路径，保存失败时为null
     */
    public String getFile(Bitmap bmp) {
        // Stays null if saving throws; every exception is swallowed, so callers must treat null as
        // failure.
        String filepath = null;
        try {

            // The millisecond timestamp gives each call its own file name, so every call writes a
            // new JPEG into APP_FILE_PATH.
            imgFileName = "che_"
                    + (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()) + ".jpg";
            FileUtils.saveBitmap2File(bmp, APP_FILE_PATH, imgFileName);
            File file = new File(APP_FILE_PATH, imgFileName);
            filepath = file.getPath();
        } catch (Exception ex) {
        }
        return filepath;
    }

    /**
     * 方法描述：提交订单
     */
    private void submitOrder() {
        // Without a chosen brand the method does nothing, so no request is sent and no message is
        // shown.
        if (entity != null) {
            RequestParams params = new RequestParams();
            params.put("token", pref.getToken());
            params.put("brandId", entity.getId());
            params.put("mark", etMark.getText().toString());
            try {
                if (bitmap != null) {
                    // The image is attached only when a bitmap exists. verifyIsNull already
                    // requires one before this point; one that cannot be saved stops the submit.
                    String filepath = getFile(bitmap);
                    if (filepath == null) {
                        ToastUtil.showMessage(CheckRepairActivity.this, "图片保存失败");
                        return;
                    }
                    // Passing a File makes RequestParams send the request as a multipart upload; a
                    // FileNotFoundException only prints its trace, and the order is then posted
                    // without the image.
                    params.put("images", new File(filepath));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            commonLog.d(bitmap + "");
            // In the handlers below, the local CodeEntity named entity hides the brand field, so
            // entity means the parsed response there.
            HttpUtils_2.post(CheckRepairActivity.this, UrlData.CHECKRAPAIR_SUBMIT_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    ToastUtil.showMessage(CheckRepairActivity.this,
                            getResources().getString(R.string.get_data_failure));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs once the request ends, whether it succeeded or failed, so the
                    // loading dialog is always removed.
                    if (LoadDialog != null) {
                        LoadDialog.remove();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog is shown when the request starts, and onFinish removes
                    // it.
                    LoadDialog.setTitle(getResources().getString(R.string.on_submit));
                    LoadDialog.create().show();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);

                    commonLog.d(s);
                    CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
                    if (entity == null) {
                        ToastUtil.showMessage(CheckRepairActivity.this,
                                getResources().getString(R.string.get_data_failure));
                    } else {
                        // Code "0" means success; any other code passes the server message to
                        // TokenUtil, which handles that response.
                        if (entity.getCode().equals("0")) {
                            // The form is reset before payment, but the brand entity is kept
                            // because getData still needs its service fee.
                            setViewData();
                            orderID = entity.getData();
                            getData();
                        } else {
                            new TokenUtil().tokenResponse(CheckRepairActivity.this, entity.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * 方法描述：余额足够时确认支付，否则提示余额不足
     */
    private void getData() {
        if (entity != null) {
            // Both values are parsed as doubles; for example, a balance of 12.5 against a fee of
            // 30 leads to the recharge prompt, while 30 against 30 goes to the confirm dialog.
            if (Double.parseDouble(pref.getBalance()) < Double.parseDouble(entity.getServiceMoney())) {
                balanceInsufficient();
            } else {
                dialogBuilder = new DialogBuilder(CheckRepairActivity.this);
                dialogBuilder.setTitle(R.string.title_info);
                dialogBuilder.setMessage("确定支付本次查询费用" + entity.getServiceMoney() + "元？");
                dialogBuilder.setButtons(getResources().getString(R.string.ok),
                        getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A which value of 1 pays for orderID; any other value leaves the
                                // order unpaid and opens the record tab.
                                if (which == 1) {

                                    getPay();
                                } else {
                                    startActivity(new Intent(CheckRepairActivity.this, MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * 方法描述：充值后的支付提示框
     */
    private void getReturnDialog() {
        commonLog.d("--------------->entity" + entity + "  " + serviceMoney);
        // Without a pending fee the method shows nothing, so a second finish callback or broadcast
        // after the prompt has been answered does nothing.
        if (serviceMoney != null) {
            // The balance read here is the one getBalance just stored when its request succeeded;
            // if it failed, the older stored value is used.
            if (Double.parseDouble(pref.getBalance()) < Double.parseDouble(serviceMoney)) {
                balanceInsufficient();
            } else {

                dialogBuilder = new DialogBuilder(CheckRepairActivity.this);
                dialogBuilder.setTitle(R.string.title_info);
                dialogBuilder.setMessage(getResources().getString(R.string.recharge_success));
                dialogBuilder.setButtons(getResources().getString(R.string.quxiao),
                        getResources().getString(R.string.liji_pay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here the pay action is which value 2, because the pay button is
                                // passed second; serviceMoney is cleared whichever button is
                                // pressed.
                                if (which == 2) {
                                    getPay();
                                }
                                serviceMoney = null;
                            }
                        });
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * 方法描述：支付
     */
    private void getPay() {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        params.put("orderNo", orderID);
        // Only the success handler is overridden, so no loading dialog is shown and no failure
        // message is given for the pay request.
        HttpUtils_2.post(CheckRepairActivity.this, UrlData.CHECKRAPAIR_PAY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                CodeEntity entity = GsonUtil.fromJson(s, CodeEntity.class);
                if (entity == null) {
                    ToastUtil.showMessage(CheckRepairActivity.this,
                            getResources().getString(R.string.get_data_failure));
                } else {
                    if (entity.getCode().equals("0")) {
                        // getBalance(0) refreshes the stored balance without showing another
                        // prompt, while the record tab opens straight away.
                        getBalance(0);
                        startActivity(new Intent(CheckRepairActivity.this, MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        new TokenUtil().tokenResponse(CheckRepairActivity.this, entity.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 方法描述：余额不足提示框
     */
    private void balanceInsufficient() {
        dialogBuilder = new DialogBuilder(CheckRepairActivity.this);
        dialogBuilder.setTitle(R.string.return_yuer);
        dialogBuilder.setMessage("很抱歉！当前余额为" + pref.getBalance() + "元，不足以支付本次查询，请充值");
        dialogBuilder.setButtons(getResources().getString(R.string.quxiao),
                getResources().getString(R.string.liji_chongzhi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 2) {
                            // The minimum top-up is fee minus balance: a fee of 30 and a balance
                            // of 12.5 give 17.5, which setScale(2, HALF_UP) turns into "17.50".
                            double totalMoney = Double.parseDouble(entity.getServiceMoney())
                                    - Double.parseDouble(pref.getBalance());
                            String strTotalMoney = (new BigDecimal(totalMoney).setScale(2, BigDecimal.ROUND_HALF_UP))
                                    + "";
                            commonLog.d("余额不足需要充值的最低金额：" + strTotalMoney);
                            // The recharge screen is started with request code 0; its result comes
                            // back to checkRepairResult carrying pay_result.
                            startActivityForResult(new Intent(CheckRepairActivity.this, RechargeActivity.class)
                                    .putExtra("key_type", "查维修").putExtra("totalMoney", strTotalMoney), 0);
                        } else {
                            startActivity(new Intent(CheckRepairActivity.this, MainFrameActivity.class).putExtra("key_type", "value_record").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }

                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * 方法描述：获取余额
     *
     * @param type 非0时获取后弹出支付提示框
     */
    private void getBalance(final int type) {
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        // The login-by-token endpoint is used only to read the current balance from its data
        // object.
        HttpUtils_2.post(this, UrlData.LOGINBYTOKEN_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Because onFinish runs after success and after failure, a non-zero type always
                // reaches getReturnDialog, even when the balance was not refreshed.
                if (type != 0) {
                    getReturnDialog();
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                commonLog.d(s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("code").equals("0")) {
                        JSONObject obj = object.getJSONObject("data");
                        obj.getString("totalMoney");
                        String remainMoney = obj.getString("remainMoney");
                        // The new balance is saved to preferences first and then announced with
                        // the balanceReceiver broadcast, so receivers read the updated value.
                        pref.saveBalance(remainMoney);
                        Intent intents = new Intent(MyPreference.balanceReceiver);
                        sendBroadcast(intents);
                    } else {
                        new TokenUtil().tokenResponse(CheckRepairActivity.this, object.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 方法描述：验证是否为空
     */
    private boolean verifyIsNull() {
        commonLog.d(tvBrand.getText().toString());
        // Html.fromHtml drops the font tag, so an unchosen brand reads as "选择车型品牌*"; any other
        // label text counts as a chosen brand.
        if (tvBrand.getText().toString().equals("选择车型品牌*")) {
            ToastUtil.showMessage(CheckRepairActivity.this, "请选择车型品牌");
        } else {
            if (bitmap == null) {
                ToastUtil.showMessage(CheckRepairActivity.this, "请上传车辆行驶证或车辆铭牌");
            } else {
                // The bitmap is written to a file only to measure it; submitOrder writes its own
                // copy again when it posts.
                String strSZ = FileSizeUtil.getAutoFileOrFilesSize(getFile(bitmap));
                if (strSZ.contains("MB")) {
                    commonLog.d("图片大小：" + strSZ + "  " + Double.parseDouble(strSZ.substring(0, strSZ.length() - 2)));
                    // The last two characters are cut off before parsing: "12.3MB" becomes 12.3
                    // and is rejected, while "950KB" never enters this branch and passes.
                    if (Double.parseDouble(strSZ.substring(0, strSZ.length() - 2)) > 10) {
                        ToastUtil.showMessage(CheckRepairActivity.this, "上传图片不能大于10MB!");
                        return false;
                    }
                }

                // Returns true only when a brand label is set, a bitmap exists and the size check
                // above did not reject it.
                return true;
            }
        }
        return false;
    }

    /**
     * 方法描述：添加图片
     */
    private void getDialogRight() {
        final Dialog dlg = new Dialog(this, R.style.ActionSheet);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.actionsheet, null);

        // A minimum width far larger than any screen makes the sheet as wide as the dialog window
        // allows.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        TextView paizhao = (TextView) layout.findViewById(R.id.paizhao);
        paizhao.setVisibility(View.VISIBLE);
        paizhao.setText(getResources().getString(R.string.pictrue));

        TextView xiangce = (TextView) layout.findViewById(R.id.xiangce);
        xiangce.setVisibility(View.VISIBLE);
        xiangce.setText(getResources().getString(R.string.xiangce));

        TextView quxiao = (TextView) layout.findViewById(R.id.quxiao);
        xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gallery and camera choices close the sheet after launching their pickers;
                // the cancel choice only closes it.
                xiangce();

                dlg.dismiss();

            }
        });
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paizhao();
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
        // Together with Gravity.BOTTOM, the large negative y offset pushes the sheet to the bottom
        // edge of the screen.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;

        // The position changes are applied before the content is set and the dialog is shown, so
        // the sheet opens at the bottom.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // umeng
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // umeng
        MobclickAgent.onPause(this);
    }

    class MyBrodCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Only the wxReceiver action is handled; it copies the brand fee into serviceMoney and
            // refreshes the balance, which leads to the pay-now prompt.
            if (intent.getAction().equals(MyPreference.wxReceiver)) {
                // 刷新
                serviceMoney = entity.getServiceMoney();
                getBalance(1);
            }

        }
    }

    /**
     * 方法描述：相册
     */
    public void xiangce() {
        // A result comes back as request code 101 with the chosen image URI in the data.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent != null) {
            startActivityForResult(intent, 101);
        }
    }

    /**
     * 方法描述：拍照
     */
    public void paizhao() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to che.jpg in the external storage root, and
        // onActivityResult reads that same file back under request code 102.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "che.jpg")));
        startActivityForResult(intent, 102);
    }

    /**
     * 方法描述：处理充值结果和选择的车型品牌
     */
    private void checkRepairResult(Intent data) {
        // A pay_result extra of true marks a return from RechargeActivity; the fee is then stored
        // as pending and getBalance(1) shows the pay-now prompt after the balance refresh.
        if (data.getBooleanExtra("pay_result", false)) {
            commonLog.d("---------->" + data.getBooleanExtra("pay_result", false) + "  " + entity);
            serviceMoney = entity.getServiceMoney();
            getBalance(1);
            // A recharge result carries no brand, so the chosen one stays.
            return;
        }
        // Entity is overwritten with the brand this result carries.
        entity = (BrandEntity) data.getSerializableExtra("entity");
        if (entity != null) {
            tvBrand.setText(entity.getName());
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText("￥" + entity.getServiceMoney() + "元");
            entity.getIsSupportCjd();
            dialogBuilder = new DialogBuilder(this);

            dialogBuilder.setTitle(getResources().getString(R.string.title_info));
            // The flag strings are compared case-insensitively, so "TRUE" and "true" both choose
            // this branch.
            if (entity.getIsNeedDriveLicense().equalsIgnoreCase("true")) {
                tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证<font color=red>*</font>"));
                // This builder is reused below, so up to two dialogs can be shown one after the
                // other: first the licence notice, then the support notice.
                dialogBuilder.setMessage(getResources().getString(R.string.VIN_info));
                dialogBuilder.setOneButton(getResources().getString(R.string.I_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialogBuilder.create().show();

                String message = null;
                // Six of the eight combinations of the three support flags have a message; all
                // true or all false leave message null, and no second dialog appears.
                if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.issupport_message1);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.issupport_message2);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.issupport_message3);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.issupport_message4);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.issupport_message5);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.issupport_message6);
                }
                if (message != null) {
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setOneButton(getResources().getString(R.string.I_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.create().show();
                }
            } else {
                tvPictrue.setText(Html.fromHtml("拍照上传车辆行驶证或车辆铭牌<font color=red>*</font>"));
                String message = null;
                // The same six flag combinations are checked here but with the support_message
                // strings, and this dialog offers OK and cancel instead of a single button.
                if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.support_message1);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.support_message2);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.support_message3);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("false")) {
                    message = getResources().getString(R.string.support_message4);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("true") && entity.getIsSupportBaoyang().equalsIgnoreCase("false")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.support_message5);
                } else if (entity.getIsSupportBaoxiu().equalsIgnoreCase("false") && entity.getIsSupportBaoyang().equalsIgnoreCase("true")
                        && entity.getIsSupportShigu().equalsIgnoreCase("true")) {
                    message = getResources().getString(R.string.support_message6);
                }
                if (message != null) {
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setButtons(getResources().getString(R.string.ok),
                            getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing the second button puts the placeholder label back,
                                    // so verifyIsNull will refuse to submit; the entity field
                                    // keeps the brand.
                                    if (which == 2) {
                                        tvBrand.setText(Html.fromHtml("选择车型品牌<font color=red>*</font>"));
                                    }
                                }
                            });
                    dialogBuilder.create().show();
                }

            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = getContentResolver();
        // Codes 0 and 1 are RESULT_CANCELED and RESULT_FIRST_USER, so only those results with data
        // reach checkRepairResult; a RESULT_OK (-1) from the gallery or camera skips this block.
        if (resultCode == 0 || resultCode == 1) {
            if (data == null)
                return;
            checkRepairResult(data);
        }
        // 对返回的数据进行解析
        switch (requestCode) {
            // Request code 3 comes from startPhotoZoom's crop request, which asks for the cropped
            // bitmap to be returned in the data.
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;

            case 101:// 点击相册
                if (data != null) {
                    // On this device model the image bytes are read through the ContentResolver
                    // and compressed here; every other model uses BitmapUtil.compPictrue with the
                    // URI.
                    if (Build.MODEL.equals("MI NOTE Pro")) {
                        try {
                            // 照片的原始资源地址
                            Uri uri = data.getData();
                            // 使用ContentProvider通过URI获取原始图片
                            mContent = BitmapUtil.readStream(resolver.openInputStream(Uri.parse(uri.toString())));
                            // 将二进制数据转换成图片
                            bitmap = BitmapUtil.getPicFromBytes(mContent, null);

                            // 得到图片压缩后的转换流，并显示到页面上面
                            bitmap = BitmapUtil.comp(bitmap);
                            ivPictrue.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    } else {
                        // 拿到图片的地址，并压缩转换
                        bitmap = BitmapUtil.compPictrue(this, data.getData());
                        // 将图片显示到页面
                        ivPictrue.setImageBitmap(bitmap);
                    }
                }
                break;

            case 102:// 点击拍照
                try {
                    // This is the same che.jpg path that paizhao gave the camera as EXTRA_OUTPUT;
                    // if it cannot be read, the exception is logged and the bitmap stays as it
                    // was.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + "che.jpg");
                    commonLog.d("调拍照--------" + temp);
                    // Uri.fromFile(temp)返回文件的地址 ,这里返回的是照相的图片的地址
                    Uri uri = Uri.fromFile(temp);
                    // The whole file is read into mContent first, then decoded and compressed into
                    // the bitmap shown in the image view.
                    mContent = BitmapUtil.readStream(resolver.openInputStream(Uri.parse(uri.toString())));
                    // 将二进制数据转换成图片
                    bitmap = BitmapUtil.getPicFromBytes(mContent, null);

                    // 得到图片压缩后的转换流，并显示到页面上面
                    bitmap = BitmapUtil.comp(bitmap);

                    commonLog.d(bitmap + "");
                    ivPictrue.setImageBitmap(bitmap);
                } catch (Exception ex) {
                    commonLog.d(ex.getMessage());

                }
                break;
        }
        // Every request code, including 0 for brand and recharge, reaches the base class handler
        // after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // With return-data set to true, the crop result carries the bitmap under the "data"
            // extra; when extras are missing, the earlier bitmap is kept.
            bitmap = extras.getParcelable("data");
            drawable = new BitmapDrawable(bitmap);
            ivPictrue.setImageDrawable(drawable);
        }
    }

    /**
     * Asks a crop activity for a 2:1 image whose width equals the stored display width, with the
     * result returned under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", pref.getDisplayWidth());
        // The output height is half the width, matching aspectX 2 and aspectY 1: a display width
        // of 1080 gives 1080 by 540.
        intent.putExtra("outputY", pref.getDisplayWidth() / 2);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

}
