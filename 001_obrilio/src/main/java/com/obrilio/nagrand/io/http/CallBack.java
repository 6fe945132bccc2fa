package com.obrilio.nagrand.io.http;

import java.util.List;
import java.util.Map;

/**
 * 包括成功回调和失败回调
 * 
 *
 * @param <T> 返回结果的类型
 */
public interface CallBack<T> {

    /**
     * 成功回调的方法
     * 
     * @param code 请求响应码，如HttpURLConnection.HTTP_OK,
     *             HttpURLConnection.HTTP_INTERNAL_ERROR等
     * @param headers 响应头
     * @param data 待处理数据
     */
	void onSuccess(int code, Map<String, List<String>> headers, T data);

	/**
	 * Shared no-op callback. Every method ignores its input, so results and errors routed here are
	 * dropped.
	 */
	CallBack DEFAULT = new CallBack<Object>() {

        @Override
        public void onSuccess(int code, Map<String, List<String>> headers, Object data) {

        }

        @Override
        public Object formatData(int code, Map headers, String data) {
            // Returning null means onSuccess always receives null data for this callback.
            return null;
        }

        @Override
        public void onError(ErrorStatus errorStatus) {

        }
    };
    /**
     * 
     * 这里输入的数据要进行事先处理，处理成目标数据类型
     * 
     * @param code 请求响应码，如HttpURLConnection.HTTP_OK,
     *             HttpURLConnection.HTTP_INTERNAL_ERROR等
     * @param headers 响应头
     * @param data 待处理数据
     * @return T
     */
	T formatData(int code, Map<String, List<String>> headers, String data);

	/**
	 * 回调错误信息
	 *
	 * @param errorStatus 错误状态
	 */
	void onError(ErrorStatus errorStatus);


}
