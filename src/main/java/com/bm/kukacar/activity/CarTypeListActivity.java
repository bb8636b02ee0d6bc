/*
 * Shows a searchable, letter-indexed list of car brands and hands the picked brand name back to
 * the caller. Brands are read from a JSON asset: the "hot" array fills a header list, and every
 * other array is merged into a master list sorted by spelling. The master list is copied into the
 * displayed list, which the search button narrows by substring and the alphabet bar scrolls
 * through. Taps in either list go through one shared callback that puts the name into the result
 * and finishes the activity.
 */
package com.bm.kukacar.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.CarTypeHotAdapter;
import com.bm.kukacar.adapter.ChooseCarTypeAdapter;
import com.bm.kukacar.bean.CarTypeBean;
import com.bm.kukacar.utils.PinyinUtils;
import com.bm.kukacar.views.AlphabetScrollBar;
import com.bm.kukacar.views.MyDetailsListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private Button mBtSearch;
    private EditText mEditText;

    private TextView mTextViewCarName;
    private TextView mTextViewNotice;
    private AlphabetScrollBar mAlphabetScrollBar;

    private View headerView;
    private MyDetailsListView hotListView;

    /**
     * Full brand list, sorted once after loading; it is never filtered, so an empty search can
     * restore it.
     */
    private List<CarTypeBean> srcList = new ArrayList<>();
    /**
     * Rows currently shown by the main adapter; it is cleared and refilled in place, never
     * reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<CarTypeBean> mList = new ArrayList<>();
    /**
     * Hot brands in the order the JSON array lists them; they are not sorted.
     */
    private List<CarTypeBean> mHotList = new ArrayList<>();

    private ChooseCarTypeAdapter mAdapter;
    private CarTypeHotAdapter mHotAdapter;

    @Override
    public int inflateContentView() {
        return R.layout.activity_car_type_list;
    }

    @Override
    public void findViews() {
        mEditText = (EditText) findViewById(R.id.edit_search);
        mTextViewCarName = (TextView) findViewById(R.id.tv_carname);
        mListView = (ListView) findViewById(R.id.lv_car_all);

        // The hot list sits inside a header row of the main list, so every main-list position is
        // one more than its mList index.
        headerView = View.inflate(this, R.layout.hot_city_list_layout, null);
        hotListView = (MyDetailsListView) headerView.findViewById(R.id.hot_city_listView);
        // Added here, before the adapter is set in init, because older Android releases reject
        // addHeaderView after setAdapter.
        mListView.addHeaderView(headerView);

        mTextViewNotice = (TextView) findViewById(R.id.pb_letter_notice);
        mAlphabetScrollBar = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);

        mBtSearch = (Button) findViewById(R.id.bt_search);
    }

    @Override
    public void init() {
        setTitleText("车型选择");

        // Adapters are created before getData runs, because getData calls notifyDataSetChanged on
        // both.
        mAdapter = new ChooseCarTypeAdapter(mList, CarTypeListActivity.this);
        mHotAdapter = new CarTypeHotAdapter(mHotList, this);
        mListView.setAdapter(mAdapter);
        hotListView.setAdapter(mHotAdapter);
        mAlphabetScrollBar.setTextView(mTextViewNotice);

        getData();
    }

    /**
     * Loads the asset into srcList and mHotList, then copies srcList into the displayed list.
     */
    private void getData() {
        initJsonData();
        mList.clear();
        mList.addAll(srcList);
        mAdapter.notifyDataSetChanged();
        mHotAdapter.notifyDataSetChanged();
    }

    private void initJsonData() {// 解析json文件
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("carbrands.json");
            // Reads the asset as GBK and joins its lines without separators, so the JSON must not
            // depend on line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // Only the "hot" key goes to the header list; brands from all other keys are
                // merged into one list, whatever the keys are called.
                if (key.equals("hot")) {
                    JSONArray ja = jsonObject.getJSONArray(key);
                    for (int i = 0; i < ja.length(); i++) {
                        value = ja.getString(i);
                        mHotList.add(new CarTypeBean(value, PinyinUtils.getPingYin(value)));
                    }
                } else {
                    JSONArray ja = jsonObject.getJSONArray(key);
                    for (int i = 0; i < ja.length(); i++) {
                        value = ja.getString(i);
                        srcList.add(new CarTypeBean(value, PinyinUtils.getPingYin(value)));
                    }
                }
            }
            // On any read or parse error the exception is only printed, so both lists keep
            // whatever was added before the failure, possibly nothing.
            Collections.sort(srcList, new ComparatorPY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addListeners() {
        mListView.setOnItemClickListener(this);
        mBtSearch.setOnClickListener(this);

        mAlphabetScrollBar.setOnTouchBarListener(new ScrollBarListener());

        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The hot list has no header of its own, so its position i indexes mHotList
                // directly.
                clickItem.clickItem(mHotList.get(i).name, mHotList.get(i).id);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the hot-brand header
        if (position > 0) {
            mTextViewCarName.setText(mList.get(position-1).name);
            clickItem.clickItem(mList.get(position - 1).name, mList.get(position - 1).id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                filterBrands(mEditText.getText().toString());
                InputMethodManager imw = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard after the search runs, using the search field's window
                // token.
                imw.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /** 点击查询按钮的过滤 */
    private void filterBrands(String name) {
        // Empty text shows the whole sorted list again and shows no toast.
        if (TextUtils.isEmpty(name)) {
            mList.clear();
            mList.addAll(srcList);
        } else {
            List<CarTypeBean> list = new ArrayList<>();
            for (CarTypeBean bean : srcList) {
                String fullName = bean.name;
                // Case-sensitive substring match on the display name, not on the spelling.
                if (fullName.contains(name)) {
                    list.add(bean);
                }
            }
            // With no match the list is still cleared below, so the screen shows no brands along
            // with the toast.
            if (list.isEmpty()) {
                showToast("没有匹配的品牌");
            }
            Collections.sort(list, new ComparatorPY());
            mList.clear();
            mList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    //比较器
    private class ComparatorPY implements Comparator<CarTypeBean> {

        /**
         * Orders by spelling, ignoring case, so "audi" and "Audi" compare as equal.
         */
        @Override
        public int compare(CarTypeBean o1, CarTypeBean o2) {
            String py1 = o1.carSpelling;
            String py2 = o2.carSpelling;
            return py1.compareToIgnoreCase(py2);
        }

    }

    private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
        @Override
        public void onTouch(String letter) {
            // Jumps to the first entry of the currently shown list whose spelling starts with the
            // letter. If nothing matches, the list does not scroll. An empty spelling throws.
            // The hot-brand header takes row 0, so mList[i] is row i + 1.
            for (int i = 0; i < mList.size(); i++) {
                // Only the first character of the spelling is compared; with letter "B" and the
                // first B entry at index 4, row 5 is selected.
                String py = mList.get(i).carSpelling.substring(0, 1);
                if (py.compareToIgnoreCase(letter) == 0) {
                    mListView.setSelection(i + 1);
                    break;
                }
            }
        }

    }

    OnClickCallback clickItem = new OnClickCallback() {
        @Override
        public void clickItem(String carTypeName, String carId) {
            // Only the name goes into the result, under "car_model"; the id argument is not put
            // into the intent.
            Intent intent = new Intent();
            intent.putExtra("car_model", carTypeName);
            CarTypeListActivity.this.setResult(RESULT_OK, intent);
            CarTypeListActivity.this.finish();
        }
    };

    public interface OnClickCallback {
        public void clickItem(String carTypeName, String carId);
    }
}
