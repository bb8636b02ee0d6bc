/*
 * Switches the visible tab fragment inside one container, using the tag to identify each fragment.
 * The first add for a tag creates the fragment by reflection and adds it; later adds only show it.
 * The previously current fragment is hidden in the same transaction, so hidden tabs keep their
 * views and state.
 */
package com.bm.kukacar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 主界面Tab的Fragment切换：首次添加，之后隐藏/显示，保留各Tab状态
 */
public class FragmentController {
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private Fragment mCurrentFragment;

    public FragmentController(FragmentManager fm, int containerId) {
        mFragmentManager = fm;
        mContainerId = containerId;
    }

    public Fragment add(Class<? extends Fragment> clazz, String tag, Bundle args) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor; any failure is rethrown
                // unchecked.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.add(mContainerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        mCurrentFragment = fragment;
        return fragment;
    }
}
