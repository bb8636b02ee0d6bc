/*
 * Runs the main screen: a bottom menu of four tab layouts, each holding an ImageView as child 0
 * and a TextView as child 1, and a content area filled by a FragmentController. A tab click swaps
 * the old tab back to its normal icon and text color, highlights the new one, and hands the
 * fragment class and tag for that tab to the controller. The last tab needs a login and opens
 * LoginActivity otherwise. An IS_PUSH_MESSAGE extra on the launching or a later intent opens
 * MessageListActivity, and the back key exits only on a second press within two seconds.
 */
package com.bm.kukacar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.kukacar.AppManager;
import com.bm.kukacar.R;
import com.bm.kukacar.fragment.FindFragment;
import com.bm.kukacar.fragment.FragmentController;
import com.bm.kukacar.fragment.MapFragment;
import com.bm.kukacar.fragment.StoreFragment;
import com.bm.kukacar.fragment.WoFragment;
import com.bm.kukacar.utils.UserInfoUtil;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; when it is true in onCreate or onNewIntent, the message list is started on
     * top of this screen.
     */
    public static final String IS_PUSH_MESSAGE = "is_push_message";
    private LinearLayout mLayoutMenuNearWork = null;
    private LinearLayout mLayoutMenuOnlyHire = null;
    private LinearLayout mLayoutMenuWoKeSpace = null;
    private LinearLayout mLayoutMenuWo = null;
    private FragmentController mFragmentController = null;
    
    /**
     * The currently highlighted tab layout and its position; the position must match the index of
     * that tab's icons in both image arrays so the previous tab can be reset.
     */
    private LinearLayout mCurrentLayout = null;
    private int mPositionIndex = 0;
    
    /**
     * Normal tab icons, indexed by the same positions 0 to 3 that onClick passes for the four tabs
     * in menu order.
     */
    private int[] mMenuImageSources = new int[] {
        R.mipmap.menu_nearwork_icon,
        R.mipmap.menu_onlyhire_icon,
        R.mipmap.menu_wokespace_icon,
        R.mipmap.menu_wo_icon
    };
    
    /**
     * Highlighted tab icons, indexed the same way as mMenuImageSources.
     */
    private int[] mMenuImageSourcesSelector = new int[] {
        R.mipmap.menu_nearwork_icon_selceted,
        R.mipmap.menu_onlyhire_icon_selceted,
        R.mipmap.menu_wokespace_icon_selceted,
        R.mipmap.menu_wo_icon_selceted
    };
    
    @Override
    public int inflateContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The message list opens after the normal setup, so this screen stays beneath it.
        if (getIntent().getBooleanExtra(IS_PUSH_MESSAGE,false))
        {
            Intent intent=new Intent(this, MessageListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An existing instance that is handed a new intent gets it here rather than in onCreate,
        // so the same extra check is repeated.
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(IS_PUSH_MESSAGE,false))
        {
            Intent i=new Intent(this, MessageListActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void findViews() {
        mLayoutMenuNearWork = (LinearLayout)findViewById(R.id.ll_menu_nearwork);
        mLayoutMenuOnlyHire = (LinearLayout)findViewById(R.id.ll_menu_onlyhire);
        mLayoutMenuWoKeSpace = (LinearLayout)findViewById(R.id.ll_menu_wokespace);
        mLayoutMenuWo = (LinearLayout)findViewById(R.id.ll_menu_wo);
    }

    @Override
    public void init() {
        setTitleText(R.string.app_name);
        hideIvLeftOperate();
        hideTitleBar();

        // The first tab starts selected, which matches the initial mPositionIndex of 0.
        mCurrentLayout = mLayoutMenuNearWork;
        mFragmentController = new FragmentController(getSupportFragmentManager(), R.id.realtabcontent);
        // The initial fragment uses the same class and tag as the first tab in onClick.
        mFragmentController.add(MapFragment.class, "map", null);
        
        /**
         * 设置第一个Tab选中效果
         */
        ImageView imageview = (ImageView)mLayoutMenuNearWork.getChildAt(0);
        imageview.setImageResource(mMenuImageSourcesSelector[0]);
    }

    @Override
    public void addListeners() {
        mLayoutMenuNearWork.setOnClickListener(this);
        mLayoutMenuOnlyHire.setOnClickListener(this);
        mLayoutMenuWoKeSpace.setOnClickListener(this);
        mLayoutMenuWo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already highlighted does nothing, so its fragment is not
        // handed to the controller again.
        if (mCurrentLayout != v)
        {
            switch (v.getId()) {
                case R.id.ll_menu_nearwork:
                    changeCurrentClickState(0, mLayoutMenuNearWork, MapFragment.class, "map");
                    break;
                case R.id.ll_menu_onlyhire:
                    changeCurrentClickState(1, mLayoutMenuOnlyHire, FindFragment.class, "find");
                    break;
                case R.id.ll_menu_wokespace:
                    changeCurrentClickState(2, mLayoutMenuWoKeSpace, StoreFragment.class, "store");
                    break;
                case R.id.ll_menu_wo:
                    // Without a login the highlighted tab stays as it was and only LoginActivity
                    // opens; the tab switches on a later click once the user is logged in.
                    if (!UserInfoUtil.getInstance(this).isLogin())
                    {
                        Intent intent=new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        changeCurrentClickState(3, mLayoutMenuWo, WoFragment.class, "wo");
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * 切换Tab选中状态并显示对应的Fragment
     * @param positionIndex 当前更改的选择状态position
     * @param layout  当前更改的选择状态layout
     * @param clazz 要添加至FragmentController的Fragment
     * @param tag 当前tag值
     */
    private void changeCurrentClickState(int positionIndex, LinearLayout layout, Class<? extends Fragment> clazz, String tag)
    {
        /**
         * 重置上一个点击Tab的状态
         */
        ImageView ivLast = (ImageView)mCurrentLayout.getChildAt(0);
        // This reads the old mPositionIndex, so the reset must run before the index is overwritten
        // below; the casts throw if a tab layout's first two children are not an ImageView and a
        // TextView.
        ivLast.setImageResource(mMenuImageSources[mPositionIndex]);

        TextView tvLast=(TextView)mCurrentLayout.getChildAt(1);
        tvLast.setTextColor(getResources().getColor(R.color.menu_text_color_normal));

        /**
         * 设置当前点击Tab的状态
         */
        mPositionIndex = positionIndex;
        mCurrentLayout = layout;
        
        ImageView ivClick = (ImageView)layout.getChildAt(0);
        ivClick.setImageResource(mMenuImageSourcesSelector[positionIndex]);

        TextView tvClick=(TextView)layout.getChildAt(1);
        tvClick.setTextColor(getResources().getColor(R.color.menu_text_color_selected));

        mFragmentController.add(clazz, tag, null);
    }
    
    /**
     * True for two seconds after a back press; a second press during that time exits the app.
     */
    private boolean isBackPressed = false;
    private void doublePressBackToast() {
        // Each press posts its own two-second reset. A press at 0 s and again at 1.5 s exits; a
        // press at 0 s and again at 2.5 s only shows the toast again.
        if (!isBackPressed) {
            isBackPressed = true;
            Toast.makeText(this, "再次点击返回退出程序", Toast.LENGTH_SHORT).show();
        } else {
            AppManager.getAppManager().appExit();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackPressed = false;
            }
        }, 2000);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back is handled on key up and the event is consumed by returning true, so the
            // activity is not finished the default way; every other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                doublePressBackToast();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
        }
        
        return ret;
    }
    
    
}
