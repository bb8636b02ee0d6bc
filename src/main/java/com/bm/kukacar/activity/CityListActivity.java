/*
 * Shows a searchable, pinyin-sorted list of cities and returns the picked city name to the caller.
 * init wires the two adapters, then getCityList fills a fixed hot-city list and parses
 * assets/city.json into mSrcList. mSrcList is sorted by pinyin and copied into mList, which backs
 * the main list. Search, the alphabet bar and both item-click paths all read mList or mHotList.
 * Every pick goes through clickItem, which puts the name in the result Intent and finishes.
 */
package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.bm.kukacar.adapter.CityHotAdapter;
import com.bm.kukacar.adapter.CitySortAdapter;
import com.bm.kukacar.bean.CityBean;
import com.bm.kukacar.utils.PinyinUtils;
import com.bm.kukacar.views.AlphabetScrollBar;
import com.bm.kukacar.views.MyDetailsListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class CityListActivity extends com.bm.kukacar.activity.BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText mEditText;
    private Button mBtSearch;
    private TextView mTextViewCityName;
    private AlphabetScrollBar mAlphabetScrollBar;
    private ListView mListView;
    private CitySortAdapter mAdapter;
    private TextView mTextViewNotice;
    /**
     * Full parsed and sorted city set; filtering never changes it, so clearing the search can
     * restore mList from it.
     */
    private ArrayList<CityBean> mSrcList = new ArrayList<CityBean>();
    /**
     * Rows currently shown by mAdapter, either a copy of mSrcList or a filtered subset of it.
     */
    private ArrayList<CityBean> mList = new ArrayList<CityBean>();
    private JSONObject mJsonObj;
    private View headerView;
    private CityHotAdapter mHotAdapter;
    private MyDetailsListView hotListView;
    private List<CityBean> mHotList = new ArrayList<CityBean>();
    private String mSearchcontent = "";

    @Override
    public int inflateContentView() {
        return R.layout.activity_city_list;
    }

    @Override
    public void findViews() {
        mEditText = (EditText) findViewById(R.id.edit_search);
        mBtSearch = (Button) findViewById(R.id.bt_search);
        mTextViewCityName = (TextView) findViewById(R.id.tv_citynmae);
        mListView = (ListView) findViewById(R.id.lv_city_all);
        // The hot-city list is added as a header row of mListView, so that header takes list
        // position 0 and each mList row sits one position lower.
        headerView = View.inflate(this, R.layout.hot_city_list_layout,
                null);
        hotListView = (MyDetailsListView) headerView.findViewById(R.id.hot_city_listView);
        mListView.addHeaderView(headerView);
        mTextViewNotice = (TextView) findViewById(R.id.pb_letter_notice);
        mAlphabetScrollBar = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
    }

    @Override
    public void init() {
        setTitleText("城市选择");
        mAdapter = new CitySortAdapter(mList, this);
        mHotAdapter = new CityHotAdapter(mHotList, this);
        mListView.setAdapter(mAdapter);
        hotListView.setAdapter(mHotAdapter);
        mAlphabetScrollBar.setTextView(mTextViewNotice);
        // Runs after both adapters are attached, so the notifyDataSetChanged calls inside
        // getCityList refresh lists that are already showing.
        getCityList();
    }

    /**
     * Fills the hot list with three fixed cities, then loads every city from the bundled JSON,
     * sorts it by pinyin and publishes it to mList.
     */
    private void getCityList() {
        mHotList.add(new CityBean("北京","2", "beijing"));
        mHotList.add(new CityBean("武汉","3", "wuhan"));
        mHotList.add(new CityBean("深圳","4", "shenzhen"));
        mHotAdapter.notifyDataSetChanged();
        initCityData();

        // The sort depends on citySpelling being set for every entry, which addDataToContains does
        // when it builds each CityBean.
        Collections.sort(mSrcList, new ComparatorPY());
        mList.clear();
        mList.addAll(mSrcList);
        mAdapter.notifyDataSetChanged();
        // Stops the progress dialog managed by the base activity once both lists are filled.
        mDialogHelper.stopProgressDialog();
    }

    /**
     * 初始化json
     */
    private void initJsonData() {

        // Reads the asset as GBK text and joins the lines without separators before parsing. Any
        // failure is only logged, which leaves mJsonObj null; initCityData then throws inside its
        // outer try and ends with no cities.
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("city.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();
            mJsonObj = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Municipality check: these names are listed as provinces in the JSON and are added as a
     * single city entry each.
     */
    private boolean isCharteredCity(String city) {
        return city.equals("北京") || city.equals("上海") || city.equals("天津") || city.equals("重庆");
    }

    /**
     * 初始化城市json
     */
    private void initCityData() {
        initJsonData();
        try {
            // Expects {"citylist":[{"p":province,"c":[{"n":city},...]},...]}.
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("p");
                // A municipality such as 北京 is added once under its province name, and its "c"
                // array is not read.
                if (isCharteredCity(province)) {
                    addDataToContains(province);
                    continue;
                }

                JSONArray jsonCs;
                // A province without a "c" array throws here and is skipped. An error anywhere
                // else falls to the outer catch and stops loading, keeping the cities added so
                // far.
                try {
                    jsonCs = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    continue;
                }
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String city = jsonCity.getString("n");
                    addDataToContains(city);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("DefaultLocale")
    private void addDataToContains(String city) {
        // Only name, full pinyin and first-letter key are set here; other fields keep whatever
        // defaults CityBean gives them.
        CityBean sortModel = new CityBean();
        sortModel.name = city;
        sortModel.citySpelling = PinyinUtils.getPingYin(city);
        sortModel.cityKey = PinyinUtils.getFirstSpell(city);
        mSrcList.add(sortModel);

    }

    @Override
    public void addListeners() {
        mListView.setOnItemClickListener(this);
        mAlphabetScrollBar.setOnTouchBarListener(new ScrollBarListener());
        mBtSearch.setOnClickListener(this);
        // The hot list is a separate view, not part of mListView's rows, so its position indexes
        // mHotList directly with no header offset.
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                clickItem.clickItem(mHotList.get(position).name, mHotList.get(position).id);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the hot-city header, so it is ignored and row n maps to mList[n - 1]. For
        // example, position 3 selects mList[2].
        if (position > 0) {
            mTextViewCityName.setText(mList.get(position - 1).name);
            clickItem.clickItem(mList.get(position - 1).name, mList.get(position - 1).id);
        }
    }

    /**
     * The single exit path for both lists. Only the name is put into the result as the "city"
     * extra; the id argument is not used.
     */
    OnClickCallback clickItem = new OnClickCallback() {
        @Override
        public void clickItem(String content, String id) {
            Intent data = new Intent();
            data.putExtra("city", content);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    public interface OnClickCallback {
        public void clickItem(String content, String id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                // An empty or whitespace-only query shows the alphabet bar again and restores the
                // full list. A non-empty query hides the bar, because letter jumps only fit the
                // full sorted list.
                mSearchcontent = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mSearchcontent)) {
                    mAlphabetScrollBar.setVisibility(View.VISIBLE);
                    filterCities(null);
                } else {
                    mAlphabetScrollBar.setVisibility(View.GONE);
                    filterCities(mSearchcontent);
                }

                // Hides the soft keyboard after each search so the results are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                break;
			case R.id.iv_back_operate:
				finish();
				break;

            default:
                break;
        }
    }

    /**
     * Null or empty input copies all of mSrcList back. Otherwise the method keeps cities whose
     * Chinese name contains the text, with case-sensitive matching. For example, "州" keeps every
     * name containing that character. The result is re-sorted by pinyin, and an empty result shows
     * a toast and leaves the list empty.
     */
    private void filterCities(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            mList.clear();
            mList.addAll(mSrcList);
        } else {
            List<CityBean> list = new ArrayList<CityBean>();

            for (CityBean sortModel : mSrcList) {
                if (sortModel.name.contains(filterStr)) {
                    list.add(sortModel);
                }
            }
            if (list.isEmpty()) {
                showToast("没有匹配的城市");
            }
            Collections.sort(list, new ComparatorPY());
            mList.clear();
            mList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    public boolean isStrInString(String bigStr, String smallStr) {
        return bigStr.substring(0, 1).equals(smallStr);
    }

    /**
     * 根据汉字转拼音排序的比较器
     */
    private class ComparatorPY implements Comparator<CityBean> {
        /**
         * Orders cities by the case-insensitive ordering of their full pinyin spelling. This order
         * lets the alphabet bar find the first city for a letter.
         */
        public int compare(CityBean lhs, CityBean rhs) {
            String str1 = lhs.citySpelling;
            String str2 = rhs.citySpelling;
            return str1.compareToIgnoreCase(str2);
        }
    }

    /**
     * 字母滚动条滑动监听器
     */
    private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
        @Override
        public void onTouch(String letter) {
            // Linear search for the first city whose spelling starts with the letter. If none
            // matches, the selection does not move. The hot-city header takes row 0, so mList[i]
            // is row i + 1.
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).citySpelling.substring(0, 1).compareToIgnoreCase(letter) == 0) {
                    mListView.setSelection(i + 1);
                    break;
                }
            }
        }
    }
}
