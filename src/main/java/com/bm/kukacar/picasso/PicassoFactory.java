/*
 * Lazily builds one Picasso instance on the application context and hands it to every caller. Its
 * request transformer passes each image URI through URLs.server and rebuilds the request only when
 * the result differs; an unchanged URI keeps the original request.
 */
package com.bm.kukacar.picasso;

import android.content.Context;
import android.net.Uri;

import com.bm.kukacar.utils.constant.URLs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * 全局共用的 Picasso，图片地址按服务器设置（URLs.server）改写
 */
public class PicassoFactory {

	private static Picasso picasso;

	public static synchronized Picasso createPicasso(Context context) {
		if (picasso == null) {
			picasso = new Picasso.Builder(context.getApplicationContext())
					.requestTransformer(new Picasso.RequestTransformer() {
						@Override
						public Request transformRequest(Request request) {
							if (request.uri == null) {
								return request;
							}
							String url = request.uri.toString();
							String serverUrl = URLs.server(url);
							return url.equals(serverUrl) ? request
									: request.buildUpon().setUri(Uri.parse(serverUrl)).build();
						}
					}).build();
		}
		return picasso;
	}
}
