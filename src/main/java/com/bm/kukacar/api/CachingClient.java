/*
 * Wraps UrlConnectionClient with an optional offline fallback. When caching is on, each 2xx
 * response that has a body is read fully into memory and stored by request URL in a static map.
 * That stored copy is what gets returned. If a later request to the same URL throws IOException,
 * the stored copy is returned instead. The map is shared by every instance and lasts for the life
 * of the process.
 */
package com.bm.kukacar.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * isCache 时在内存中按 URL 保存成功响应，网络失败时返回保存的响应
 */
public class CachingClient implements Client {

	private static final Map<String, Response> CACHE = new ConcurrentHashMap<String, Response>();

	private final Client client = new UrlConnectionClient();
	private final boolean isCache;

	public CachingClient(boolean isCache) {
		this.isCache = isCache;
	}

	@Override
	public Response execute(Request request) throws IOException {
		if (!isCache) {
			return client.execute(request);
		}
		Response response;
		try {
			response = client.execute(request);
		} catch (IOException e) {
			Response cached = CACHE.get(request.getUrl());
			if (cached == null) {
				throw e;
			}
			return cached;
		}
		TypedInput body = response.getBody();
		if (body == null || response.getStatus() < 200 || response.getStatus() >= 300) {
			return response;
		}
		// The original body stream can be read only once, so it is buffered into a TypedByteArray
		// that both this caller and later cache hits can read.
		Response copy = new Response(response.getUrl(), response.getStatus(), response.getReason(),
				response.getHeaders(), new TypedByteArray(body.mimeType(), readBytes(body)));
		CACHE.put(request.getUrl(), copy);
		return copy;
	}

	private static byte[] readBytes(TypedInput body) throws IOException {
		InputStream in = body.in();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
