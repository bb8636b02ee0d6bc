/*
 * Lets the user pick one of four car types by tapping its image, returns the chosen Chinese label
 * under "car_type" with RESULT_OK, and closes. CarStoreDetailActivity maps these exact labels to
 * codes 1–4, so the two lists must stay in step.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bm.kukacar.R;

public class CarTypeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivminicar;
    private ImageView ivoffroadcar;
    private ImageView ivsmallcar;
    private ImageView ivothercar;
    private int[] image = {R.mipmap.smallcar, R.mipmap.minicar, R.mipmap.offroadcar, R.mipmap.othercar};

    @Override
    public int inflateContentView() {
        return R.layout.activity_car_type;
    }

    @Override
    public void findViews() {
        ivminicar = (ImageView)findViewById(R.id.minicar);
        ivsmallcar = (ImageView)findViewById(R.id.smallcar);
        ivoffroadcar = (ImageView)findViewById(R.id.offroadcar);
        ivothercar = (ImageView)findViewById(R.id.othercar);
    }

    @Override
    public void init() {
        setTitleText("类型选择");
    }

    @Override
    public void addListeners() {
        ivminicar.setOnClickListener(this);
        ivsmallcar.setOnClickListener(this);
        ivoffroadcar.setOnClickListener(this);
        ivothercar.setOnClickListener(this);
    }

    /**
     * Each tapped image sends its label back through `returnCarType`; a view id not listed here
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smallcar:
                returnCarType("小轿车");
                finish();
                break;
            case R.id.minicar:
                returnCarType("微型车");
                finish();
                break;
            case R.id.offroadcar:
                returnCarType("越野车");
                finish();
                break;
            case R.id.othercar:
                returnCarType("其他车型");
                finish();
                break;
        }
    }

    /**
     * The result is set before the activity closes, so the caller receives RESULT_OK with the
     * label in its `onActivityResult`.
     */
    private void returnCarType(String carType){
        Intent intent = new Intent();
        intent.putExtra("car_type", carType);
        setResult(RESULT_OK, intent);
        finish();
    }

}
