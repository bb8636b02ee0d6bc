/*
 * Collects a used-car listing, with photos, a brand from another activity, a gearbox type from a
 * drop-down, displacement, price, mileage and phone, and publishes it in two requests. Photos come
 * from the camera through TakePhoto or from a local picker, and their paths are kept in
 * selectedPicPaths. The image group mirrors that list and removes a path when its picture is
 * deleted. Pressing confirm validates the fields, then doHttpUpLoadPic uploads every selected file
 * and, on success, passes the returned URL string to doHttpUsedCarPost, which posts the form. Each
 * request runs under a progress dialog from mDialogHelper.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarTypeListActivity;
import com.bm.kukacar.activity.LocalImageListActivity;
import com.bm.kukacar.adapter.AbstractSpinerAdapter;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.BitmapHelper;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.TakePhoto;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.CustomImageLayout;
import com.bm.kukacar.views.CustomImageViewGroup;
import com.bm.kukacar.views.SpinerPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 卖车
 *
 */
public class SellFragment extends BaseFragment implements View.OnClickListener,
        AbstractSpinerAdapter.IOnItemSelectListener {

    private EditText mEditPaiLiang, mEditPrice, mEditDistance, mEditPhone;
    private Button btnConfirm;
    private CustomImageViewGroup mImageViewGroup;
    private TakePhoto mTakePhoto = null;
    /**
     * Request code for the local picker; it must differ from the other codes handled in
     * onActivityResult.
     */
    private final int PHOTO_PICKED_IN_LOCAL = 101;
    private PopupWindow mHeadPopupWindow;
    public DialogHelper mDialogHelper;
    private TextView tvBianSuQi;
    private TextView tvPinPai;
    private LinearLayout llPinPai, llBianSuQi;
    private int tag;// 点击的是哪个下拉列表
    /**
     * Paths that will be uploaded. A picker result replaces the whole list, and a camera shot adds
     * one path.
     */
    private ArrayList<String> selectedPicPaths = new ArrayList<String>();
    /**
     * Rebuilt on every upload, keyed by index "0", "1", … in the order of selectedPicPaths.
     */
    private Map<String, TypedFile> files = new HashMap<String, TypedFile>();

    public static final int REQUEST_CAR_BRANDS_CODE = 1;
    /**
     * True while the gearbox drop-down is considered open; showDropDownList flips it and the
     * dismiss listener clears it.
     */
    private boolean isDisplayFlg = false;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * A LinkedHashMap keeps insertion order, so a position from the drop-down maps back to the
     * same label in onItemClick.
     */
    private LinkedHashMap<String, String> carBianSuQiType = new LinkedHashMap<>();

    @Override
    protected View inflateContentView(LayoutInflater inflater,
                                      ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sell_car, null);
    }

    @Override
    protected void findViews(View view) {
        mImageViewGroup = (CustomImageViewGroup) view
                .findViewById(R.id.vg_pic_group);
        tvBianSuQi = (TextView) view.findViewById(R.id.tv_biansuqi);
        tvPinPai = (TextView) view.findViewById(R.id.tv_pinpai);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        llPinPai = (LinearLayout) view.findViewById(R.id.ll_pinpai);
        llBianSuQi = (LinearLayout) view.findViewById(R.id.ll_biansuqi);
        mEditPhone = (EditText) view.findViewById(R.id.edit_tel_num);
        mEditDistance = (EditText) view.findViewById(R.id.edit_distance);
        mEditPrice = (EditText) view.findViewById(R.id.edit_price);
        mEditPaiLiang = (EditText) view.findViewById(R.id.edit_pailiang);

    }

    @Override
    protected void init() {
        mTakePhoto = new TakePhoto(mContext, this);
        mImageViewGroup.init();
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mDialogHelper = new DialogHelper(getActivity());
        initCarBianSuQiType();
    }

    private void initCarBianSuQiType() {
        // Keys are the labels shown and sent; the code values beside them are not read anywhere in
        // this class.
        carBianSuQiType.put("手动", "0");
        carBianSuQiType.put("自动", "1");
        carBianSuQiType.put("手自一体", "2");
    }

    @Override
    protected void addListeners() {
        mImageViewGroup.setOnClickPicListener(clickPicListener);
        mImageViewGroup.setOnContentChangeListener(contentChangeListener);
        llPinPai.setOnClickListener(this);
        llBianSuQi.setOnClickListener(this);
        mSpinerPopWindow.setItemListener(this);
        mSpinerPopWindow.setOnDismissListener(spinerDismissListener);
        btnConfirm.setOnClickListener(this);
    }

    private CustomImageViewGroup.OnClickPicListener clickPicListener = new CustomImageViewGroup.OnClickPicListener() {

        @Override
        public void OnPicClick(View v, int position) {
            // The view tag must be numeric text or valueOf throws. Tag 0 opens the photo-source
            // popup, and tag 1 leaves delete mode on a picture that is in it.
            switch (Integer.valueOf(v.getTag() + "")) {
                case 0:
                    showHeadPopupWindow();
                    break;
                case 1:
                    CustomImageLayout layout = (CustomImageLayout) v;
                    if (layout.getDeleteMode()) {
                        mImageViewGroup.resetLongClick(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener spinerDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Clearing the flag lets the next tap on the gearbox row open the list again.
            if (isDisplayFlg) {
                isDisplayFlg = false;
            }
        }
    };

    // 删除图片时同步移除已选路径
    private CustomImageViewGroup.OnContentChangeListener contentChangeListener = new CustomImageViewGroup.OnContentChangeListener() {

        @Override
        public void OnContentChanged(String path) {
            // Keeps the upload list in step when a picture is removed from the image group;
            // remove(Object) drops the first matching path.
            if (selectedPicPaths.contains(path)) {
                selectedPicPaths.remove(path);
            }
        }
    };

    private void showHeadPopupWindow() {
        // The popup is built on first use and then reused; a second call while it is showing
        // dismisses it.
        if (mHeadPopupWindow == null) {
            initHeadPopupWindow();
        }
        if (!mHeadPopupWindow.isShowing()) {
            mHeadPopupWindow.showAtLocation(mImageViewGroup,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            WindowManager.LayoutParams lp = getActivity().getWindow()
                    .getAttributes();
            // Dims the activity while the popup shows; the popup's dismiss listener sets alpha
            // back to 1.0.
            lp.alpha = 0.5f;
            getActivity().getWindow().setAttributes(lp);
        } else {
            mHeadPopupWindow.dismiss();
        }
    }

    private void initHeadPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(
                R.layout.dialog_head_select_layout, null);
        mHeadPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHeadPopupWindow.setAnimationStyle(R.style.popupwindow_animation);
        mHeadPopupWindow.setFocusable(true);
        // On older Android a PopupWindow needs a background drawable for outside touches to
        // dismiss it.
        mHeadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopupWindow.setOutsideTouchable(true);

        mHeadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        TextView tvHeadPhotograph = (TextView) popupView
                .findViewById(R.id.tv_personal_head_photograph);
        tvHeadPhotograph.setOnClickListener(this);
        TextView tvHeadSelect = (TextView) popupView
                .findViewById(R.id.tv_personal_head_select);
        tvHeadSelect.setOnClickListener(this);
        TextView tvHeadCancel = (TextView) popupView
                .findViewById(R.id.tv_personal_head_cancel);
        tvHeadCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Fields are checked in a fixed order and only the first problem is toasted:
                // distance, phone (empty, then shorter than 11 characters), price, displacement,
                // displacement format, and finally at least one picture.
                String pailiang = mEditPaiLiang.getText().toString().trim();
                if (mEditDistance.getText().length() == 0) {
                    showToast("请填写行驶距离");
                } else if (mEditPhone.getText().length() == 0) {
                    showToast("请填写您的手机号码");
                } else if (mEditPhone.getText().length() < 11) {
                    showToast("您输入的手机号码不合法，请重新输入");
                } else if (mEditPrice.getText().length() == 0) {
                    showToast("请填写汽车价格");
                } else if (pailiang.length() == 0) {
                    showToast("请填写汽车排量");
                } else {
                    // Example: "1.8L" has length 4 and ends in L, so it passes. "2.0" has no
                    // suffix and "1.8 L" has length 5, so both get the format toast.
                    String s = pailiang.substring(pailiang.length() - 1, pailiang.length());
                    if (pailiang.length() == 4 && (s.equals("L") || s.equals("T"))) {
                        if (selectedPicPaths.size() > 0) {
                            doHttpUpLoadPic();
                        } else {
                            showToast("请添加需要上传的图片");
                        }
                    } else {
                        showToast("排量输入格式不对（例:1.8L或1.8T）");
                    }
                }
                break;
            case R.id.tv_personal_head_photograph:
                // The camera is used only with mounted external storage; the popup closes in
                // either case.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    mTakePhoto.takeCropPhoto();
                } else {
                    showToast("无法拍照，请检查SD卡 ");
                }
                mHeadPopupWindow.dismiss();
                break;
            case R.id.tv_personal_head_select:
                Intent intent = new Intent(getActivity(),
                        LocalImageListActivity.class);
                // Sends the current selection under "selected_path"; the result comes back under
                // the different key "select_path".
                intent.putStringArrayListExtra("selected_path", selectedPicPaths);
                startActivityForResult(intent, PHOTO_PICKED_IN_LOCAL);
                mHeadPopupWindow.dismiss();
                break;
            case R.id.tv_personal_head_cancel:
                mHeadPopupWindow.dismiss();
                break;
            case R.id.ll_pinpai:
                Intent it = new Intent(getActivity(), CarTypeListActivity.class);
                startActivityForResult(it, REQUEST_CAR_BRANDS_CODE);
                break;
            case R.id.ll_biansuqi:
                // Marks the gearbox list as the source that onItemClick should handle.
                tag = 0;
                showDropDownList(carBianSuQiType, tvBianSuQi);
                break;

            default:
                break;
        }

    }

    /**
     * 下拉列表
     */
    private void showDropDownList(LinkedHashMap<String, String> map, View v) {
        // Acts as a toggle: a call made while the flag is set only clears it and does not show the
        // list.
        if (!isDisplayFlg) {
            mSpinerPopWindow.refreshData(map, 0);
            mSpinerPopWindow.setWidth(v.getWidth());
            mSpinerPopWindow.showAsDropDown(v);
            isDisplayFlg = true;
        } else {
            isDisplayFlg = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAR_BRANDS_CODE:
                    if (data != null) {
                        String brand = data.getStringExtra("car_model");
                        tvPinPai.setText(TextUtils.isEmpty(brand) ? "" : brand);
                    }
                    break;
                case PHOTO_PICKED_IN_LOCAL:
                    if (data != null) {
                        ArrayList<String> picPaths = data
                                .getStringArrayListExtra("select_path");
                        if (picPaths != null && picPaths.size() > 0) {
                            // A non-empty picker result replaces the whole selection and is handed
                            // to the image group; an empty or missing result keeps the old
                            // selection.
                            selectedPicPaths = picPaths;
                            mImageViewGroup.addItems(selectedPicPaths);
                            mImageViewGroup.setPathList(selectedPicPaths);
                        }
                    }
                    break;
                case TakePhoto.CAMERA_WITH_DATA:
                    // The camera photo is decoded through BitmapHelper and saved again as a new
                    // file, and that file's path is what gets shown and uploaded. Afterwards the
                    // bitmap is recycled and the original capture file is deleted.
                    File file = mTakePhoto.mCurrentPhotoFile;
                    Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(
                            file.getPath(), 720);
                    String compressFile = BitmapHelper.saveBitmap2file(bitmap,
                            100);
                    mImageViewGroup.addItem(compressFile);
                    // A path that is already selected is not added a second time, though the image
                    // group still receives the item.
                    if (!selectedPicPaths.contains(compressFile)) {
                        selectedPicPaths.add(compressFile);
                        mImageViewGroup.setPathList(selectedPicPaths);
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int pos) {
        if (tag == 0) {
            // The label set is copied into a list so the position picks a label in insertion
            // order; for example, pos 1 gives the second label.
            if (pos >= 0 && pos <= carBianSuQiType.size()) {
                String value;
                List<String> labels = new ArrayList<String>(
                        carBianSuQiType.keySet());
                value = labels.get(pos);
                tvBianSuQi.setText(value);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @SuppressWarnings("unchecked")
    private <T> void doHttpUpLoadPic() {
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在上传图片,请稍后...");
        // Clearing first stops entries from an earlier attempt being sent again, since keys are
        // reused by index.
        files.clear();
        for (int i = 0; i < selectedPicPaths.size(); i++) {
            File f = new File(selectedPicPaths.get(i));
            TypedFile tf = new TypedFile("multipart/form-data", f);
            files.put(String.valueOf(i), tf);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "faceImage");
        ApiClient.getCustomApiClient(null).uploadImages(params, files,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> result,
                                        Response response) {
                        mDialogHelper.stopProgressDialog();
                        // The first dialog is closed here, and doHttpUsedCarPost opens its own
                        // before the second request.
                        if (result.flag) {
                            // returnUrl becomes the images parameter of the listing.
                            doHttpUsedCarPost(result.data.returnUrl);
                        } else {
                            showToast(result.message);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                        // Shows the raw error text of the failed upload.
                        showToast(error.toString());
                    }
                });
    }

    /** 发布二手车信息 */
    @SuppressWarnings("unchecked")
    protected <T> void doHttpUsedCarPost(String images) {
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在发布二手车信息,请稍后...");

        // images is split on commas and its first entry becomes the cover. For example,
        // "a.jpg,b.jpg" gives cover "a.jpg". With no images string, no cover is sent.
        String[] img = null;
        if (images != null)
            img = images.split(",");

        // Gearbox and brand are sent as the displayed text and are not validated, so either may be
        // empty if never chosen.
        String gears = tvBianSuQi.getText().toString().trim();
        String price = mEditPrice.getText().toString().trim();
        String phone = mEditPhone.getText().toString().trim();
        String mileage = mEditDistance.getText().toString().trim();
        String cc = mEditPaiLiang.getText().toString().trim();
        String brand = tvPinPai.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldToken",
                UserInfoUtil.getInstance(getActivity()).getToken());
        params.put("context", "产品产品");
        params.put("phone", phone);
        params.put("gears", gears);
        params.put("price", price);
        params.put("mileage", mileage);
        params.put("cc", cc);
        params.put("brand", brand);
        params.put("images", images);
        // When images is null, cover is sent as null as well.
        params.put("cover", img == null ? null : img[0]);

        ApiClient.getCustomApiClient(null).customPostMethod("/api/usedCar/post",
                params, new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> baseData,
                                        Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null) {
                            // Unlike the point list, the token is refreshed here only when flag is
                            // true. On success the form is left filled, and only a confirmation
                            // dialog is shown.
                            if (baseData.flag) {
                                if (baseData.data != null
                                        && !TextUtils.isEmpty(baseData.data.Token)) {
                                    UserInfoUtil.getInstance(getActivity())
                                            .setToken(baseData.data.Token);
                                }
                                FastDialogUtils
                                        .getInstance()
                                        .createSingleButtonDialog(
                                                mContext,
                                                "提示",
                                                "你的资料已提交,我们会尽快进行审核!",
                                                "确认");
                            } else {
                                showError(baseData.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The upload has already succeeded by this point, so a failure here does
                        // not re-send the pictures; a new confirm uploads them again.
                        mDialogHelper.stopProgressDialog();
                        showToast("二手车信息发布失败");
                    }
                });
    }

}
