/*
 * Keeps the logged-in user, the session token and the last entered credentials in the "user_info"
 * preferences file behind a lazily created singleton. The user is stored as Gson JSON, parsed once
 * and cached in memory; getCurrentUser returns a clone rather than the cached object.
 * setCurrentUser writes the JSON together with the is_login flag that isLogin reads. uploadCarType
 * posts the stored user's car type with the current token, and on a successful reply stores the
 * returned token and then the returned user.
 */
package com.bm.kukacar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bm.kukacar.api.ApiClient;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.utils.constant.URLs;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 获取当前用户信息
 *
 */
public class UserInfoUtil {
    public final static String USER_BEAN = "user_bean";
    public final static String LAST_USER_NAME = "last_user_name";
    public final static String LAST_USER_PWD = "last_user_pwd";

    private SharedPreferences sp;

    private UserBean userBean;
    private static UserInfoUtil mUserInfoUtil;

    private UserInfoUtil(SharedPreferences sp) {
        this.sp = sp;
    }

    public synchronized static UserInfoUtil getInstance(Context context) {
        if (mUserInfoUtil == null) {
            // Only the first caller's context opens the file; contexts passed later are ignored.
            mUserInfoUtil = new UserInfoUtil(context.getSharedPreferences("user_info", Context.MODE_PRIVATE));
        }
        return mUserInfoUtil;
    }


    //获取当前存储登录的用户
    public UserBean getCurrentUser() {
        // Locking on sp serializes this with setCurrentUser and setToken, which lock the same
        // object.
        synchronized (sp) {
            if (userBean == null) {
                String json = sp.getString(USER_BEAN, "");
                if (!TextUtils.isEmpty(json)) {
                    // An empty string, whether never saved or saved by a logout, leaves the cache
                    // null and the method returns null.
                    userBean = new Gson().fromJson(json, UserBean.class);
                }
            }
            return userBean == null ? null : (UserBean) userBean.clone();

        }
    }

    public boolean setCurrentUser(UserBean user) {
        synchronized (sp) {
            if (user == null) {
                // Clearing stores "" instead of removing the key, which getCurrentUser treats as
                // no user; the two commits are separate writes.
                sp.edit().putString(USER_BEAN, "").commit();
                sp.edit().putBoolean("is_login",false).commit();

            } else {
                String json = new Gson().toJson(user);
                if (TextUtils.isEmpty(json)) {
                    return false;
                }
                sp.edit().putString(USER_BEAN, json).commit();
                sp.edit().putBoolean("is_login",true).commit();
            }
            // The cache holds the passed object itself, so later changes to it by the caller show
            // up in getCurrentUser.
            userBean = user;
            return true;
        }
    }

    public boolean setToken(String token) {
        synchronized (sp) {
            return sp.edit().putString("token", token)
                    .commit();
        }
    }

    public String getToken() {
        // Reads without the lock and gives "" when no token was saved.
        return sp.getString("token", "");
    }

    /** Hands the stored user's car type on to the server and keeps the user it answers. */
    public <T> void uploadCarType() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldToken", getToken());
        // Requires a stored user: with none, getCurrentUser() returns null and this line throws
        // before any request is sent.
        params.put("carType", getCurrentUser().carType);
        ApiClient.getCustomApiClient(null).customPostMethod(URLs.UPDATE_USER_INFO_URL, params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                // The reply is applied only when flag is true and both data and its user are
                // present; otherwise the stored state stays unchanged.
                if (baseData != null && baseData.flag && baseData.data != null && baseData.data.user != null) {
                    // The token is saved before the user, so a later read never sees the new user
                    // with the old token.
                    setToken(baseData.data.Token);
                    setCurrentUser(baseData.data.user);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public boolean isLogin() {
        // Only setCurrentUser changes this flag, to true for a user and to false for null.
        return sp.getBoolean("is_login", false);
    }


    public boolean setLastUser(String userName,String passWord){
        boolean result=false;
        try {
            sp.edit().putString(LAST_USER_NAME,userName).commit();
            sp.edit().putString(LAST_USER_PWD,passWord).commit();
            // True whenever both writes return without throwing, even if a commit itself reports
            // false.
            result=true;
        } catch (Exception e) {
            e.printStackTrace();

        }
       return  result;
    }
    public String[] getLastUser(){
        // Index 0 is the name and index 1 the password; either is "" if never saved.
        return new String[]{sp.getString(LAST_USER_NAME,""),sp.getString(LAST_USER_PWD,"")};
    }
}
