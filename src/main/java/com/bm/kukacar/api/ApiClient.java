/*
 * Builds Retrofit clients for the app's server and turns failed calls into short toast messages.
 * Each factory call assembles a new RestAdapter from the shared error handler, the server
 * endpoint, an empty request interceptor and an ApiConverter tied to the caller's response class,
 * then creates a CustomApiInterface proxy from it. The shared RetrofitErrorHandler is given a
 * Handler that expects a Message whose obj is a RetrofitError and picks the toast text from its
 * kind. Results reach callers through the Callback passed to each interface method.
 */
package com.bm.kukacar.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bm.kukacar.App;
import com.bm.kukacar.R;
import com.bm.kukacar.bean.BaseData;
import com.bm.kukacar.utils.constant.URLs;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public class ApiClient<T> {
	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * so that thread needs a looper, and the toasts are shown on it.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static final Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			Context context = App.getInstance();
			// msg.obj must be a RetrofitError, or this cast throws; kinds other than the three
			// checked below show no toast.
			RetrofitError.Kind kind = ((RetrofitError) msg.obj).getKind();
			if (kind == RetrofitError.Kind.NETWORK) {
				Toast.makeText(context, R.string.general_network_error, Toast.LENGTH_SHORT).show();
			} else if (kind == RetrofitError.Kind.HTTP) {
				Toast.makeText(context, R.string.general_server_down, Toast.LENGTH_SHORT).show();
			} else if (kind == RetrofitError.Kind.UNEXPECTED) {
				Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * One instance shared by every adapter the factory methods build.
	 */
	private static final RetrofitErrorHandler retrofitErrorHandler = new RetrofitErrorHandler(errorHandler);

	/**
	 * Holds only the most recently created proxy; each getCustomApiClient call replaces it.
	 */
	private static CustomApiInterface customApiInterface;

	private static final RequestInterceptor requestInterceptor = new RequestInterceptor() {

		@Override
		public void intercept(RequestInterceptor.RequestFacade request) {
		}
	};

	private static final String REAL_BASE_URL = "https://203.0.113.58/kuka/";

	/** 自定义的ApiInterface */
	public static CustomApiInterface getCustomApiClient(Class<?> mClass) {
		// A new adapter is built on every call because the converter is bound to mClass, e.g.
		// UserBean.class gives a converter for that type.
		RestAdapter restAdapter = new RestAdapter.Builder().setErrorHandler(retrofitErrorHandler).setEndpoint(URLs.server(REAL_BASE_URL))
				.setRequestInterceptor(requestInterceptor).setConverter(new ApiConverter(mClass)).build();
		customApiInterface = restAdapter.create(CustomApiInterface.class);
		return customApiInterface;
	}

	/**
	 * Same as the one-argument version, but the HTTP client is a CachingClient built with the
	 * isCache flag.
	 */
	public static CustomApiInterface getCustomApiClient(Class<?> mClass, boolean isCache) {
		RestAdapter restAdapter = new RestAdapter.Builder().setErrorHandler(retrofitErrorHandler).setEndpoint(URLs.server(REAL_BASE_URL))
				.setRequestInterceptor(requestInterceptor).setConverter(new ApiConverter(mClass))
				.setClient(new CachingClient(isCache)).build();
		customApiInterface = restAdapter.create(CustomApiInterface.class);
		return customApiInterface;
	}

	/**
	 * Every method returns void and reports through its Callback. With encode=false on the path, a
	 * caller can pass a value like "app/list.htm" and its slash is not escaped.
	 */
	public interface CustomApiInterface {
		@GET("/{url}")
		public <T> void customGetMethod(@Path(value = "url", encode = false) String url, Callback<BaseData<T>> cb);

		@FormUrlEncoded
		@POST("/{url}")
		public <T> void customPostMethod(@Path(value = "url", encode = false) String url, @FieldMap HashMap<String, String> params,
				Callback<BaseData<T>> cb);
		/**
		 * String fields and files go out as separate multipart parts named by their map keys.
		 */
		@Multipart
		@POST("/{url}")
		public <T> void customMultiFileUpload(@Path(value = "url", encode = false) String url, @PartMap HashMap<String, String> params,
				@PartMap Map<String, TypedFile> files, Callback<BaseData<T>> cb);

		@POST("/app/randomLabel.htm")
		public <T> void getLabelList(Callback<BaseData<T>> cb);

		/** 华安基金测试 */
		@POST("/FundApiServlet2.servlet")
		public <T> void huaanFundTest(@Body TypedInput typedInput, Callback<T> cb);

		@FormUrlEncoded
		@POST("/app/checkMobileLogin.htm")
		public <T> void getUserInfo(@FieldMap HashMap<String, String> params, Callback<BaseData<T>> cb);

		@Multipart
		@POST("/api/upload")
		public <T> void uploadImages(@PartMap HashMap<String, String> params, @PartMap Map<String, TypedFile> files,
				Callback<BaseData<T>> cb);

		/**
		 * The single file is sent in a part named "files", next to the string parts from params.
		 */
		@Multipart
		@POST("/api/upload")
		public <T> void uploadHead(@Part("files") TypedFile files, @PartMap HashMap<String, String> params,
				Callback<BaseData<T>> cb);
	}

}
