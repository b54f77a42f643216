/*
 * Shows the details of a successful repair-record lookup for one order. The order number and title
 * come from the intent, the views are bound in onCreate, and getData posts the order to the
 * history-detail endpoint. On a reply with code "0", it fills in the maintenance count, last
 * visit, mileage and service note. It also turns the reply's image list into two parallel lists:
 * thumbnail paths for the grid adapter, and original paths handed to the photo viewer when a cell
 * is tapped. The two lists share indexes, so the tapped grid position picks the matching original.
 */
package com.jalmetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmetro.R;
import com.jalmetro.adapter.ImageGridAdapter;
import com.jalmetro.base.BaseActivity;
import com.jalmetro.entity.CheckRepairDetailEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.ToastUtil;
import com.jalmetro.utils.TokenUtil;
import com.jalmetro.utils.UrlData;
import com.jalmetro.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CheckRepairSerchSuccessActivity extends BaseActivity{
	private LinearLayout ivBank;
	private TextView tvTitle, tvRepairCount, tvRepairTime, tvKilometer, tvDescriptionInfo;
    private MyGridView imageGridview;//图片列表
    /**
     * Shared loader instance; the grid adapter receives it together with options to display the
     * thumbnails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Built fresh on each successful reply; images feeds the grid and imagesOrigs, at the same
     * indexes, feeds the photo viewer.
     */
    ArrayList<String> images;
    ArrayList<String> imagesOrigs;
    private String orderNo, titleName;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_repair_success_detail);
        // Built before getData runs so the adapter created in the reply callback has its options.
        // Gray shows while loading, for an empty URI and on failure; RGB_565 stores two bytes per
        // pixel instead of four, with no alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.gray_bg)
                .showImageForEmptyUri(R.color.gray_bg).showImageOnFail(R.color.gray_bg)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // A missing extra leaves the field null; a null orderNo means getData sends no request and
        // the grid stays empty.
        try {
            orderNo = getIntent().getStringExtra("orderNo");
            titleName = getIntent().getStringExtra("titleName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvTitle = (TextView) getView(R.id.public_top_bar_title);
        tvTitle.setText(titleName);
		ivBank = (LinearLayout) getView(R.id.public_top_bar_left_ll_iv);
        tvRepairCount = (TextView) getView(R.id.tv_repair_count);
        tvRepairTime = (TextView) getView(R.id.tv_time);
        tvKilometer = (TextView) getView(R.id.tv_kilometer);
        tvDescriptionInfo = (TextView) getView(R.id.tv_description_info);
        imageGridview = (MyGridView) getView(R.id.image_gridview);
        // The grid is forced visible here even before any images arrive.
        imageGridview.setVisibility(View.VISIBLE);

		ivBank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        getData();
	}

    /**
     * Sends the saved token and order number; a loading dialog is shown in onStart and removed in
     * onFinish whatever the outcome.
     */
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("token", pref.getToken());
        if(orderNo != null){
            params.put("orderNo", orderNo);
            HttpUtils_2.post(this, UrlData.CHECKRAPAIR_HISTORY_DETAIL, params, new AsyncHttpResponseHandler(){
                @Override
                public void onFailure(Throwable throwable, String content) {
                    super.onFailure(throwable, content);
                    ToastUtil.showMessage(CheckRepairSerchSuccessActivity.this, R.string.get_data_failure);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if(LoadDialog != null){
                        LoadDialog.remove();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadDialog.setTitle(getResources().getString(R.string.on_load));
                    LoadDialog.create().show();
                }

                @Override
                public void onSuccess(String str) {
                    super.onSuccess(str);
                    commonLog.d(str);
                    CheckRepairDetailEntity entity = GsonUtil.fromJson(str, CheckRepairDetailEntity.class);
                    if (entity == null) {
                        ToastUtil.showMessage(CheckRepairSerchSuccessActivity.this,
                                getResources().getString(R.string.get_data_failure));
                    } else {
                        // Code "0" means success; any other code hands the server message to
                        // TokenUtil.
                        if (entity.getCode().equals("0")) {
                            if(entity.getData() != null){
                                // Values are joined to fixed labels as they are, e.g. a
                                // maintenance count of 3 reads "维修次数：3" and a mileage of 12000
                                // reads "12000公里"; a null value prints as "null" by string
                                // concatenation.
                                tvRepairCount.setText("维修次数：" + entity.getData().getMaintenanceNum());
                                tvRepairTime.setText("最后进店：" + entity.getData().getLastInTime());
                                tvKilometer.setText(entity.getData().getLastMile() + "公里");
                                tvDescriptionInfo.setText(entity.getData().getServiceMark());

                                // Each entry holds a thumbnail path and an original path; the loop
                                // splits them into the two index-aligned lists.
                                List<CheckRepairDetailEntity.ImageEntity> Images = entity.getData().getImages();
                                images = new ArrayList<String>();
                                imagesOrigs = new ArrayList<String>();
                                for(int i = 0; i< Images.size(); i++){
                                    images.add(Images.get(i).getPath());
                                    imagesOrigs.add(Images.get(i).getPathOrig());
                                    commonLog.d("图片路径："+ images.get(i));
                                }
                                // The adapter gets only the thumbnail paths; the originals are
                                // kept for the click handler below.
                                imageGridview.setAdapter(new ImageGridAdapter(images, CheckRepairSerchSuccessActivity.this, imageLoader, options));
                                imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        // The full originals list goes along with the tapped
                                        // index, e.g. tapping the third cell sends index 2, whose
                                        // original is imagesOrigs.get(2).
                                        Intent intent = new Intent(CheckRepairSerchSuccessActivity.this, PhotoViewActivity.class);
                                        intent.putExtra(EXTRA_IMAGE_URLS,
                                                imagesOrigs);
                                        intent.putExtra(EXTRA_IMAGE_INDEX, position);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else{
                            new TokenUtil().tokenResponse(CheckRepairSerchSuccessActivity.this,entity.getMsg());
                        }
                    }
                }

            });
        }
    }

    /**
     * These are the intent keys under which the original-image list and the tapped index are sent
     * to PhotoViewActivity.
     */
    public final String EXTRA_IMAGE_INDEX = "image_index";

    public final String EXTRA_IMAGE_URLS = "image_urls";

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so analytics sees when this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
