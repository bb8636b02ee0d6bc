/*
 * Shows the details of one service, picked by the SERVICE_TYPE argument that onCreate reads into
 * type. Types 1–3 take their ImageTextBean from the "service_car_store" argument. Types 4 and up
 * request it from /api/finance/detail with a genre derived from type. Both paths end in
 * updateView, which fills the text, the type icon and up to four images, and shows the call button
 * only for types 4 and up. Tapping that button asks for confirmation and then opens the dialer
 * with mBean.linkPhone.
 */
package com.bm.kukacar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.ImageTextBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the service type; onCreate falls back to -1 when it is absent.
     */
    public static final String SERVICE_TYPE = "service_type";
    public static final int TYPE_TYRE_SERVICE = 1;// 修轮胎
    public static final int TYPE_MAINTAIN_SERVICE = 2;// 保养服务
    public static final int TYPE_WASH_SERVICE = 3;// 洗车服务
    public static final int TYPE_CAR_LOAN_SERVICE = 4;// 汽车贷款
    public static final int TYPE_VEHICLE_MORTGAGE_SERVICE = 5;// 车辆抵押
    public static final int TYPE_INSURANCE_SERVICE = 6;// 保险服务
    public static final int TYPE_RENT_CAR_SERVICE = 7;// 租车

    // 服务图标，按服务类型（从1开始）排列
    public static final int[] SERVICE_TYPE_IMG_RES = new int[]{
            R.mipmap.weixiu_icon, R.mipmap.baoyang_icon,
            R.mipmap.xicheicon, R.mipmap.chedai,
            R.mipmap.chelianghdiya, R.mipmap.baoxian,
    };

    private TextView mTvTitle;
    private TextView mTvTime;
    private ImageView mIvType;
    private TextView mTvContent;
    private ImageView mIvImg1;
    private ImageView mIvImg2;
    private ImageView mIvImg3;
    private ImageView mIvImg4;
    /**
     * The four image slots in display order, so image i of the bean goes to slot i; images past
     * the fourth are not shown.
     */
    private ArrayList<ImageView> mIvContain;
    private TextView mTvCallPhone;

    private Picasso imageLoader;

    /**
     * Service type from the arguments; it chooses the data source, the icon index, the genre
     * parameter and whether the call button shows.
     */
    private int type;
    /**
     * Stays null until data arrives; getData checks it so that a loaded bean is shown again
     * without being fetched again.
     */
    private ImageTextBean mBean;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_service_details_layout, null);
    }

    @Override
    protected void findViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_name);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mIvType = (ImageView) view.findViewById(R.id.iv_type);
        mIvImg1 = (ImageView) view.findViewById(R.id.iv_img1);
        mIvImg2 = (ImageView) view.findViewById(R.id.iv_img2);
        mIvImg3 = (ImageView) view.findViewById(R.id.iv_img3);
        mIvImg4 = (ImageView) view.findViewById(R.id.iv_img4);
        mTvCallPhone = (TextView) view.findViewById(R.id.tv_call_phone);
    }

    @Override
    protected void init() {

        mIvContain = new ArrayList<>();
        mIvContain.add(mIvImg1);
        mIvContain.add(mIvImg2);
        mIvContain.add(mIvImg3);
        mIvContain.add(mIvImg4);

        getData();
    }

    @Override
    protected void addListeners() {
        mTvCallPhone.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because getData and updateView branch on type.
        type = this.getArguments().getInt(SERVICE_TYPE, -1);
        imageLoader = PicassoFactory.createPicasso(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_call_phone:
                callPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while mBean is null, so a missing argument or a failed request leaves the
     * layout unchanged.
     */
    private void updateView() {
        if (mBean != null) {
            mTvTitle.setText(mBean.title);
            mTvTime.setText(Tools.getTime2(mBean.createDate));
            mTvContent.setText(mBean.context);
            // Types count from 1 but the array from 0, so the wash service (3) uses index 2,
            // xicheicon.
            if (type < TYPE_RENT_CAR_SERVICE) // 租车服务没有对应图标
                mIvType.setImageResource(SERVICE_TYPE_IMG_RES[type - 1]);
            String[] images = mBean.getImages();
            if (images != null && mIvContain != null) {
                // Bounded by both lengths: six images fill only the four slots, and two images
                // leave slots 3 and 4 as the layout has them.
                for (int i = 0; i < images.length && i < mIvContain.size(); i++) {
                    // Image entries are relative paths joined to the server's base path;
                    // default_icon shows while loading and on error.
                    imageLoader.load("http://203.0.113.10/kuka/" + images[i])
                            .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)
                            .into(mIvContain.get(i));
                }
            }

            // Loan, mortgage, insurance and rent (4–7) get the call button; tyre, maintenance and
            // wash (1–3) hide it.
            if (type >= TYPE_CAR_LOAN_SERVICE)
                mTvCallPhone.setVisibility(View.VISIBLE);
            else
                mTvCallPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mBean.linkPhone, so it expects mBean to be loaded already.
     */
    private void callPhone() {
        if (!TextUtils.isEmpty(mBean.linkPhone))
            FastDialogUtils.getInstance().createCustomDialog(getActivity(), "拨号", mBean.linkPhone, "取消", "拨打",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Uri uri = Uri.parse("tel:" + mBean.linkPhone);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        }
                    });
        else
            Toast.makeText(getActivity(), "暂无联系方式", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads by type only the first time; after that it just redraws the bean it already has.
     */
    private void getData() {
        if (mBean == null) {
            if (type < TYPE_CAR_LOAN_SERVICE) // 前3种服务的数据由上一个界面传入
                getCarStoreData();
            else
                // 其余服务从接口获取
                getFinanceAndRentCarServiceData();
        } else {
            updateView();
        }
    }

    /**
     * 修轮胎、保养、洗车服务，数据由上一个界面传入
     */
    private void getCarStoreData() {
        // If the argument is missing, the cast yields null and updateView draws nothing.
        mBean = (ImageTextBean) this.getArguments().getSerializable("service_car_store");

        updateView();
    }

    /**
     * 汽车贷款、车辆抵押、保险服务、租车 这4个服务通过genre参数请求接口获取数据
     */
    private <T> void getFinanceAndRentCarServiceData() {
        // Loan 4 → genre 1, mortgage 5 → 2, insurance 6 → 3, rent 7 → 4.
        int genre = type - 3;// 不同服务传参不同
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("genre", String.valueOf(genre));
        // The progress dialog is stopped in both success and failure, so it never outlives the
        // request.
        final DialogHelper dh = new DialogHelper(getActivity());
        dh.startProgressDialog();
        ApiClient.getCustomApiClient(null).customPostMethod("/api/finance/detail", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                dh.stopProgressDialog();
                // A null body only closes the dialog. A false flag shows the server's message. A
                // true flag with no finance leaves the view as it was.
                if (baseData != null) {
                    if (baseData.flag) {
                        if (baseData.data != null && baseData.data.finance != null) {
                            mBean = baseData.data.finance;
                            updateView();
                        }
                    } else {
                        showError(baseData.message);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dh.stopProgressDialog();
                showToast("操作失败");
            }
        });
    }

}
