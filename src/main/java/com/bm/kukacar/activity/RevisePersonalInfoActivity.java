/*
 * Lets a signed-in user edit their profile: init fills the form from the stored current user, and
 * the city, car model, car type and phone rows open picker screens whose results land back in the
 * matching text views through onActivityResult. The date row opens a birthday dialog that also
 * fills the age field. The confirm button checks the fields in a fixed order and only then calls
 * doHttp, which reads the form again, posts it to /api/user/update and, on a flagged success,
 * saves the returned user and closes the screen. The car type shows as a Chinese label on screen
 * but travels as a code from 1 to 4, so initUserInfo and doHttp must keep the same label-to-code
 * table.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.ChangeBirthDialog;

import java.util.Calendar;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RevisePersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlDate;
    private TextView tvDate;
    private RelativeLayout rlCity;
    private TextView tvCityName;
    private EditText mEditNickName;
    private EditText mEditAge;
    private RadioGroup rbSex;
    private RelativeLayout rlCar;
    private TextView tvCarTypeName;
    private EditText mEditCarNumber;
    private Button btnConfirm;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses only these to decide
     * which view the returned extra goes into, so each must stay distinct.
     */
    public static final int REQUEST_CITY_CODE = 1;
    public static final int REQUEST_CAR_MODEL_CODE = 2;
    public static final int REQUEST_EDIT_PHONE_CODE = 3;
    public static final int REQUEST_CAR_TYPE_CODE = 4;

    /**
     * A TextView rather than an EditText: the phone comes from the stored user or from
     * CheckPhoneActivity's result, and a tap on it only does something while it is empty.
     */
    private TextView mEditPhoneNum;

    private RelativeLayout rltype;
    public TextView tvTypeName;

    @Override
    public int inflateContentView() {
        return R.layout.activity_revise_peronalinfo;
    }

    @Override
    public void findViews() {
        rlDate = (RelativeLayout) findViewById(R.id.rl_date);
        rlCity = (RelativeLayout) findViewById(R.id.rl_city);
        rlCar = (RelativeLayout) findViewById(R.id.rl_car_type);
        rltype = (RelativeLayout) findViewById(R.id.rl_type_type);
        tvCityName = (TextView) findViewById(R.id.tv_city_name);
        tvCarTypeName = (TextView) findViewById(R.id.tv_car_name);
        tvTypeName = (TextView) findViewById(R.id.tv_type_name);
        mEditNickName = (EditText) findViewById(R.id.edit_nick_name);
        mEditAge = (EditText) findViewById(R.id.edit_age);
        mEditPhoneNum = (TextView) findViewById(R.id.edit_tel_num);
        mEditCarNumber = (EditText) findViewById(R.id.edit_car_number);
        tvDate = (TextView) findViewById(R.id.tv_birthday_date);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        rbSex = (RadioGroup) findViewById(R.id.ataawGroup);
    }

    @Override
    public void init() {
        setTitleText("个人信息修改");
        initUserInfo();
    }

    @Override
    public void addListeners() {
        rlDate.setOnClickListener(this);
        rlCar.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        rltype.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        mEditPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String name = mEditNickName.getText().toString().trim();
                String birthday = tvDate.getText().toString().trim();
                String carNumber = mEditCarNumber.getText().toString().trim();
                String city = tvCityName.getText().toString().trim();
                String carModel = tvCarTypeName.getText().toString().trim();
                // A car type stored with an empty code is shown as a single space, which trim
                // turns into empty here, so the user is asked to pick one.
                String carType = tvTypeName.getText().toString().trim();
                // Checks run in order, and the first failure shows its toast and stops; for
                // example a one-character nickname is rejected before the birthday is looked at.
                // Age and phone are not checked here, and the sex choice is optional.
                if (name.length() < 2 || name.length() > 8) {
                    showToast("用户昵称长度应在2~8位之间");
                } else if (TextUtils.isEmpty(birthday)) {
                    showToast("请选择出生日期");
                } else if (TextUtils.isEmpty(city)) {
                    showToast("请选择城市");
                } else if (TextUtils.isEmpty(carModel)) {
                    showToast("请选择车型");
                } else if(TextUtils.isEmpty(carType)){
		    showToast("请选择汽车类型");
                } else if (TextUtils.isEmpty(carNumber)) {
                    showToast("车牌号不能为空");
                } else {
                    // doHttp reads the views again itself rather than taking these trimmed values.
                    doHttp();
                }
                break;
            case R.id.rl_date:
                // The current text, if any, seeds the dialog so it opens on the chosen date
                // instead of today.
                String birth = tvDate.getText().toString().trim();
                setBirth(birth);
                break;
            case R.id.rl_city:
                Intent intentCity = new Intent(this, CityListActivity.class);
                startActivityForResult(intentCity, REQUEST_CITY_CODE);
                break;
            case R.id.rl_type_type:
                Intent intentCarType = new Intent(this, CarTypeActivity.class);
                startActivityForResult(intentCarType, REQUEST_CAR_TYPE_CODE);
                break;
            case R.id.rl_car_type:
                Intent intentCarModel = new Intent(this, CarTypeListActivity.class);
                startActivityForResult(intentCarModel, REQUEST_CAR_MODEL_CODE);
                break;
            case R.id.edit_tel_num:
                String phone = mEditPhoneNum.getText().toString();
                // Only an empty phone opens the check screen; once a number is shown, taps do
                // nothing, so the phone can't be changed from this screen.
                if (TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(this, CheckPhoneActivity.class);
                    startActivityForResult(intent, REQUEST_EDIT_PHONE_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any non-null data is applied, and a result without an Intent
        // leaves the view as it was. Each picker must return its value under the key read here:
        // city, car_model, car_type or phone.
        if (requestCode == REQUEST_CITY_CODE) {
            if (data != null) {
                tvCityName.setText(data.getStringExtra("city"));
            }
        } else if (requestCode == REQUEST_CAR_MODEL_CODE) {
            if (data != null) {
                tvCarTypeName.setText(data.getStringExtra("car_model"));
            }

        } else if(requestCode == REQUEST_CAR_TYPE_CODE){
            if(data != null){
                tvTypeName.setText(data.getStringExtra("car_type"));
            }
        } else if (requestCode == REQUEST_EDIT_PHONE_CODE) {
            if (data != null) {
                mEditPhoneNum.setText(data.getStringExtra("phone"));
            }

        }
    }

    /**
     * Fills the form from the saved user; with no saved user the views keep their layout contents.
     */
    private void initUserInfo() {
        UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();
        if (user != null) {
            mEditNickName.setText(user.userName);
            if (!TextUtils.isEmpty(user.sex)) {
                // '男' or 'm' selects the male button; any other non-empty value selects the female
                // one, and an empty value leaves the group unchecked.
                if (user.sex.equals("男") || user.sex.equals("m"))
                    rbSex.check(R.id.cb_man);
                else
                    rbSex.check(R.id.cb_women);
            }

            if (!TextUtils.isEmpty(user.phone)) {
                mEditPhoneNum.setText(user.phone);
            }
            mEditAge.setText(String.valueOf(user.age));
            tvDate.setText(user.birthday);
            tvCityName.setText(user.city);
            tvCarTypeName.setText(user.carModel);

		// Maps the stored code to its label, the reverse of the switch in doHttp; a code outside 1
		// to 4 leaves the label untouched.
		if(TextUtils.isEmpty(user.carType)){
		    tvTypeName.setText(" ");
		}else if(user.carType.equals("1")){
			tvTypeName.setText("小轿车");
		    }else if(user.carType.equals("2")){
		    	tvTypeName.setText("微型车");
		    }else if(user.carType.equals("3")){
		    	tvTypeName.setText("越野车");
		    }else if(user.carType.equals("4")){
			tvTypeName.setText("其他车型");
		}
            mEditCarNumber.setText(user.carCard);
        }
    }


    /**
     * Shows a progress dialog, builds the form parameters with the session token as oldToken, and
     * posts them; the callback stops the dialog on both the success and failure paths.
     */
    private <T> void doHttp() {
        mDialogHelper.startProgressDialog();
        mDialogHelper.setDialogMessage("正在提交，请稍候...");

        HashMap<String, String> params = new HashMap<>();
        String nickName = mEditNickName.getText().toString().trim();
        String phone = mEditPhoneNum.getText().toString().trim();
        String age = mEditAge.getText().toString().trim();
        String carCard = mEditCarNumber.getText().toString().trim();
        params.put("oldToken", UserInfoUtil.getInstance(this).getToken());
        params.put("userName", nickName);
        params.put("phone", phone);
        params.put("faceImage", "");
        // Sex is sent only when a button is checked; with neither checked the key is left out of
        // the request.
        if (rbSex.getCheckedRadioButtonId() == R.id.cb_man) {
            params.put("sex", "男");
        } else if (rbSex.getCheckedRadioButtonId() == R.id.cb_women) {
            params.put("sex", "女");
        }
	String carType = tvTypeName.getText().toString().trim();
	// Starts as a space so that, after the trim on the carType put below, a label not in the table
	// is sent with no code.
	String carTypeCode = " ";
	switch(carType){
	case "小轿车":
	    carTypeCode = "1";
	    break;
	case "微型车":
		 carTypeCode = "2";
		    break;
	case "越野车":
		 carTypeCode = "3";
		    break;
	case "其他车型":
		 carTypeCode = "4";
		    break;
        }
        params.put("age", age);
        params.put("birthday", tvDate.getText().toString());
        params.put("city", tvCityName.getText().toString());
        params.put("carCard", carCard);
        params.put("carModel", tvCarTypeName.getText().toString());
	params.put("carType",carTypeCode.trim());

        ApiClient.getCustomApiClient(null).customPostMethod("/api/user/update", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null) {
                    // A new token is saved whenever the response carries one, even when flag is
                    // false, so later requests use it.
                    if (baseData.data != null && !TextUtils.isEmpty(baseData.data.Token)) {
                        UserInfoUtil.getInstance(RevisePersonalInfoActivity.this).setToken(baseData.data.Token);
                    }
                    // Success needs flag plus a returned user; that user replaces the stored
                    // current user before the screen closes. A null body does nothing beyond
                    // stopping the dialog.
                    if (baseData.flag && baseData.data != null && baseData.data.user != null) {
                        showToast("个人信息修改成功");
                        UserInfoUtil.getInstance(RevisePersonalInfoActivity.this).setCurrentUser(baseData.data.user);
                        finish();
                    } else {
                        showError(baseData.message);
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // A network or HTTP failure only hides the dialog; no message is shown.
                mDialogHelper.stopProgressDialog();
            }
        });

    }

    /**
     * Opens the birthday picker seeded with birth parsed as year-month-day, or with today when
     * birth is empty.
     */
    private void setBirth(String birth) {
        Calendar c = Calendar.getInstance();
        int[] date = new int[3];
        date[0] = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added: 5 March gives {year, 3, 5}.
        date[1] = c.get(Calendar.MONTH) + 1;
        date[2] = c.get(Calendar.DAY_OF_MONTH);
        if (!TextUtils.isEmpty(birth)) {
            // Expects three hyphen-separated numbers, the form the listener below writes:
            // '1990-7-15' gives {1990, 7, 15}.
            String[] strDate = birth.split("-");
            if (!Tools.isNull(birth)) {
                date[0] = Integer.valueOf(strDate[0]);
                date[1] = Integer.valueOf(strDate[1]);
                date[2] = Integer.valueOf(strDate[2]);
            }
        }
        ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
        mChangeBirthDialog.setDate(date[0], date[1], date[2]);
        mChangeBirthDialog.show();
        mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // Age is recomputed from the picked date by Tools.getAge, so picking a date
                // overwrites whatever was typed in the age field.
                mEditAge.setText(String.valueOf(Tools.getAge(year, month, day)));
                tvDate.setText(year + "-" + month + "-" + day);// 给textview赋值
            }
        });
    }


}
