/*
 * Retrofit Converter that delegates to Gson. When it is built with a class, every response is
 * parsed as BaseData wrapping that class, whatever type the callback declares. With null it uses
 * the declared type. Request bodies are serialized directly.
 */
package com.bm.kukacar.api;

import com.bm.kukacar.bean.BaseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * JSON 转换：给定 mClass 时按 BaseData&lt;mClass&gt; 解析，否则按回调声明的类型解析
 */
public class ApiConverter implements Converter {

	private final Class<?> mClass;
	private final GsonConverter gsonConverter = new GsonConverter(new Gson());

	public ApiConverter(Class<?> mClass) {
		this.mClass = mClass;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		// For example, ApiConverter(CityBean.class) parses each body into BaseData<CityBean>.
		Type target = mClass == null ? type : TypeToken.getParameterized(BaseData.class, mClass).getType();
		return gsonConverter.fromBody(body, target);
	}

	@Override
	public TypedOutput toBody(Object object) {
		return gsonConverter.toBody(object);
	}
}
