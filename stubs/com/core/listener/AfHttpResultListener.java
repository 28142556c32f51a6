// Stand-in for the maker's native core library (com.core): request result callback.
package com.core.listener;

public interface AfHttpResultListener {
	void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data);
}
