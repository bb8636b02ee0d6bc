/*
 * Shows the signed-in user's profile (nickname, points, balance, avatar, sex icon, city, car model
 * and plate) and refreshes it from UserInfoUtil's current user each time the fragment resumes or
 * is shown again. The base-class hooks supply the layout, bind the views, create the helpers and
 * attach this fragment as the single click listener, so onClick either opens an activity or shows
 * the avatar popup. Changing the avatar is a chain. The popup starts a camera or gallery crop
 * through TakePhoto, and onActivityResult saves the cropped bitmap to mFilePath. doHttpSetHeadPic
 * uploads it, and updateFaceImage sends the returned URL to the user update endpoint, whose reply
 * replaces the stored user and token before the view is redrawn.
 */
package com.bm.kukacar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.IntegralDetailActivity;
import com.bm.kukacar.activity.LoginActivity;
import com.bm.kukacar.activity.MySubscriptionActivity;
import com.bm.kukacar.activity.OrderActivity;
import com.bm.kukacar.activity.RevisePersonalInfoActivity;
import com.bm.kukacar.activity.SettingActivity;
import com.bm.kukacar.activity.ShoppingCartActivity;
import com.bm.kukacar.activity.TopUpActivity;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.BitmapHelper;
import com.bm.kukacar.utils.DialogHelper;
import com.bm.kukacar.utils.SharedPreferencesUtil;
import com.bm.kukacar.utils.TakePhoto;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.utils.constant.URLs;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class WoFragment extends BaseFragmentWithTitleBar implements View.OnClickListener {

	private ImageView mIvLeftOperate;
	private SimpleDraweeView ivHead;
	private ImageView ivSetting;
	private LinearLayout llMyOrder;
	private LinearLayout llJifenDetail;
	private LinearLayout llTopUp;
	private LinearLayout llMySubscribe;
	private RelativeLayout rlPersonalInfo;

	private UserBean userBean;
	private TextView tvNickName;
	private TextView tvJiFen;
	private TextView tvBalance;
	private ImageView ivSex;
	private TextView tvCarModel;
	private TextView tvCity;
	private TextView tvCarCard;

	/**
	 * Built lazily on the first avatar tap and then reused; its three buttons route through
	 * onClick and each of them dismisses it.
	 */
	private PopupWindow mHeadPopupWindow;

	// 拍照
	private TakePhoto mTakePhoto = null;
	// 保存的头像文件路径
	private String mFilePath = null;
	/**
	 * One progress dialog spans both network calls of the avatar chain: doHttpSetHeadPic opens it,
	 * and whichever callback ends the chain closes it.
	 */
	public DialogHelper mDialogHelper = null;
	private SharedPreferencesUtil sp;

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_wo;
	}

	@Override
	protected void findViews(View contentView) {
		mIvLeftOperate = (ImageView) contentView.findViewById(R.id.iv_back_operate);
		ivHead = (SimpleDraweeView) contentView.findViewById(R.id.iv_personal_head);
		ivSetting = (ImageView) contentView.findViewById(R.id.iv_right_operate);
		llMyOrder = (LinearLayout) contentView.findViewById(R.id.ll_my_order);
		llJifenDetail = (LinearLayout) contentView.findViewById(R.id.ll_jifen_detail);
		llTopUp = (LinearLayout) contentView.findViewById(R.id.ll_top_up);
		llMySubscribe = (LinearLayout) contentView.findViewById(R.id.ll_my_subscribe);
		rlPersonalInfo = (RelativeLayout) contentView.findViewById(R.id.rl_personal_info);
		ivSex = (ImageView) contentView.findViewById(R.id.iv_sex);
		tvNickName = (TextView) contentView.findViewById(R.id.tv_name);
		tvJiFen = (TextView) contentView.findViewById(R.id.tv_jifen);
		tvBalance = (TextView) contentView.findViewById(R.id.tv_wallet);
		tvCarModel = (TextView) contentView.findViewById(R.id.tv_carmodel);
		tvCity = (TextView) contentView.findViewById(R.id.tv_city);
		tvCarCard = (TextView) contentView.findViewById(R.id.tv_carcard);
	}

	@Override
	protected void init() {
		// Fresco has to be initialized before the drawee view ivHead loads an image through
		// setImageURI in initPersonalInfo.
		Fresco.initialize(getActivity());
		mDialogHelper = new DialogHelper(getActivity());
		setTitleText("个人中心");
		setRightOperateIcon(R.mipmap.icon_shopping_cart);
		setLeftOperateIcon(R.mipmap.icon_setting);
		// Given this fragment; onActivityResult below handles its request codes CAMERA_WITH_DATA
		// and PHOTO_PICKED_WITH_DATA.
		mTakePhoto = new TakePhoto(mContext, this);
	}

	@Override
	protected void addListeners() {
		ivHead.setOnClickListener(this);
		mIvLeftOperate.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		llMyOrder.setOnClickListener(this);
		llJifenDetail.setOnClickListener(this);
		llTopUp.setOnClickListener(this);
		llMySubscribe.setOnClickListener(this);
		mIvLeftOperate.setOnClickListener(this);
		rlPersonalInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for taps handled in place (popup buttons, avatar) or that start their own
		// activity (rl_personal_info), so the check at the end skips them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back_operate:
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		case R.id.iv_right_operate:
			intent = new Intent(getActivity(), ShoppingCartActivity.class);
			break;
		// Popup button ids reach this switch because initHeadPopupWindow registers this fragment
		// as their listener. The camera crop runs only when external storage is mounted, and the
		// popup closes either way.
		case R.id.tv_personal_head_photograph:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mTakePhoto.takeCropPhoto();
			} else {
				showToast("无法拍照，请检查SD卡 ");
			}
			mHeadPopupWindow.dismiss();
			break;
		case R.id.tv_personal_head_select:
			mTakePhoto.doPickPhotoFromGalleryByCrop();
			mHeadPopupWindow.dismiss();
			break;
		case R.id.tv_personal_head_cancel:
			mHeadPopupWindow.dismiss();
			break;
		case R.id.rl_personal_info:
			getActivity().startActivity(new Intent(getActivity(), RevisePersonalInfoActivity.class));
			break;
		case R.id.iv_personal_head:
			// Avatar editing is offered only to a logged-in user; a tap while logged out does
			// nothing.
			if(UserInfoUtil.getInstance(getActivity()).isLogin()) {
				showHeadPopupWindow();
			}
			break;
		case R.id.ll_my_order:
			intent = new Intent(getActivity(), OrderActivity.class);
			break;
		case R.id.ll_jifen_detail:
			intent = new Intent(getActivity(), IntegralDetailActivity.class);
			break;
		case R.id.ll_top_up:
			// Only top-up checks login and redirects to LoginActivity; the other entries open
			// regardless of login state.
			if(UserInfoUtil.getInstance(getActivity()).isLogin()) {
				intent = new Intent(getActivity(), TopUpActivity.class);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ll_my_subscribe:
			intent = new Intent(getActivity(), MySubscriptionActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 编辑头像弹框
	 */
	private void showHeadPopupWindow() {
		if (null == mHeadPopupWindow) {
			initHeadPopupWindow();
		}
		// A second avatar tap while the popup is open closes it instead of reopening it.
		if (!mHeadPopupWindow.isShowing()) {
			// The anchor view only supplies the window token; the popup sits bottom-centred with
			// zero offsets.
			mHeadPopupWindow.showAtLocation(mIvLeftOperate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else
			mHeadPopupWindow.dismiss();
	}

	/**
	 * 编辑头像
	 */
	private void initHeadPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.dialog_head_select_layout, null);

		mHeadPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mHeadPopupWindow.setAnimationStyle(R.style.popupwindow_animation);
		// Focus, a non-null background and outside-touchable together let a touch outside the
		// popup or the back key dismiss it.
		mHeadPopupWindow.setFocusable(true);
		mHeadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mHeadPopupWindow.setOutsideTouchable(true);

		mHeadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every dismissal sets the activity window's alpha back to 1, fully opaque.
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		TextView tvHeadPhotograph = (TextView) popupView.findViewById(R.id.tv_personal_head_photograph);
		tvHeadPhotograph.setOnClickListener(this);

		TextView tvHeadSelect = (TextView) popupView.findViewById(R.id.tv_personal_head_select);
		tvHeadSelect.setOnClickListener(this);

		TextView tvHeadCancel = (TextView) popupView.findViewById(R.id.tv_personal_head_cancel);
		tvHeadCancel.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri originalUri;
		// Cancelled or failed results fall through and are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case TakePhoto.CAMERA_WITH_DATA:
				// A camera shot goes on to cropping, using the file TakePhoto recorded in
				// mCurrentPhotoFile.
				mTakePhoto.doCropTakePhoto(mTakePhoto.mCurrentPhotoFile);
				break;
			case TakePhoto.PHOTO_PICKED_WITH_DATA:
				// Extras mean the crop returned a bitmap, which is saved and uploaded. No extras
				// means a plain gallery pick, whose URI is resolved to a file path and sent to
				// cropping first.
				Bundle extras = data.getExtras();
				if (extras != null) {
					// When the "data" extra is absent, photo is null and is still passed to
					// saveBitmap2file.
					Bitmap photo = extras.get("data") == null ? null : (Bitmap) extras.get("data");
					mFilePath = BitmapHelper.saveBitmap2file(photo, 100);
					doHttpSetHeadPic();
				} else {
						// 获得图片的uri
					originalUri = data.getData();
					String kitkatPath = TakePhoto.getKITKATPath(getActivity(), originalUri);
					mTakePhoto.doCropTakePhoto(new File(kitkatPath));
				}
				break;
			default:
				break;
			}
		}
	}

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so edits made in other screens, such as
		// RevisePersonalInfoActivity, show up here.
		userBean = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
		initPersonalInfo();
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing a fragment does not call onResume, so the profile is also reloaded
		// when it becomes visible again.
		if(!hidden) {
			userBean = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
			initPersonalInfo();
		}
	}
	
	private void initPersonalInfo(){
		userBean = UserInfoUtil.getInstance(getActivity()).getCurrentUser();
		// With no current user, the views keep whatever they showed before.
		if(userBean!=null ){
			String nickName;
			Double balance;
			if(userBean.userName==null){
				nickName ="您还未设置昵称";
			}else{
				nickName = userBean.userName;
			}
			// A null balance is shown as 0.0. point is passed to Tools.getFloatDotStr unchecked.
			if(userBean.balance==null){
				balance = 0.0;
			}else{
				balance = userBean.balance;
			}
			tvNickName.setText(nickName);
			
			tvJiFen.setText(Tools.getFloatDotStr(userBean.point)+"积分");
			tvBalance.setText(Tools.getFloatDotStr(balance)+"元");
			if(userBean.faceImage!=null){
				// A value starting with "http" (so also "https") is used as is; anything else is
				// treated as a path under the server base.
				if (userBean.faceImage.startsWith("http")) {
					ivHead.setImageURI(Uri.parse(userBean.faceImage));
				} else {
					// The relative value is appended directly after the base string returned by
					// URLs.server, with nothing inserted between them.
					ivHead.setImageURI(Uri.parse(URLs.server("http://203.0.113.10/kuka/") + userBean.faceImage));
				}
			}
			// A null or empty sex hides the icon. "男" or "m" shows the man icon, and any other
			// non-empty value shows the women icon.
			if(userBean.sex==null||userBean.sex.equals("")){
				ivSex.setVisibility(View.GONE);
			}else{
				ivSex.setVisibility(View.VISIBLE);
				if(userBean.sex.equals("男")||userBean.sex.equals("m")){
					ivSex.setImageResource(R.mipmap.icon_sex_man);
				}else{
					ivSex.setImageResource(R.mipmap.icon_sex_women);
				}
			}
			
			tvCity.setText(userBean.city);
			tvCarModel.setText(userBean.carModel);
			tvCarCard.setText(userBean.carCard);
		}
	}
	

	// 设置个人头像
	private <T> void doHttpSetHeadPic() {
		// The dialog stays open through updateFaceImage when the upload succeeds; every exit path
		// of the chain stops it.
		mDialogHelper.startProgressDialog();
		mDialogHelper.setDialogMessage("正在上传头像,请稍后...");
		File f = new File(mFilePath);
		// The saved file from mFilePath goes up as a multipart body, tagged with type=faceImage.
		TypedFile tf = new TypedFile("multipart/form-data", f);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "faceImage");
		ApiClient.getCustomApiClient(null).uploadHead(tf, params, new Callback<BaseData<T>>() {

			@Override
			public void success(BaseData<T> baseData, Response response) {
				// A null body closes the dialog with no message.
				if (baseData == null) {
					mDialogHelper.stopProgressDialog();
				} else {
					// The chain continues only when flag is true and a non-empty returnUrl came
					// back; otherwise the server message is shown.
					if (baseData.flag && baseData.data != null && !TextUtils.isEmpty(baseData.data.returnUrl)) {
						updateFaceImage(baseData.data.returnUrl);
					} else {
						mDialogHelper.stopProgressDialog();
						showError(baseData.message);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network failure only closes the dialog; the user sees no error.
				mDialogHelper.stopProgressDialog();
			}
		});
	}
	
	private <T> void updateFaceImage(String faceImage) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The current token goes along as oldToken so the server can match the update to this
		// user.
		params.put("oldToken", UserInfoUtil.getInstance(getActivity()).getToken());
		params.put("faceImage", faceImage);
		ApiClient.getCustomApiClient(null).customPostMethod("/api/user/update", params, new Callback<BaseData<T>>() {

			@Override
			public void success(BaseData<T> baseData, Response response) {
				mDialogHelper.stopProgressDialog();
				if (baseData != null) {
					// A new token in the reply is stored even when flag is false, before the
					// success check.
					if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
						UserInfoUtil.getInstance(getActivity()).setToken(baseData.data.Token);
					}
					// On success the stored user is replaced with the reply's user and the view is
					// redrawn from it, which shows the new avatar.
					if (baseData.flag && baseData.data != null && baseData.data.user != null) {
						showToast("个人信息修改成功");
						UserInfoUtil.getInstance(getActivity()).setCurrentUser(baseData.data.user);
						initPersonalInfo();
					} else {
						showError(baseData.message);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// As with the upload, a failure here just closes the dialog, and the stored user
				// keeps its old avatar.
				mDialogHelper.stopProgressDialog();
			}
		});
	}
	
	
}
