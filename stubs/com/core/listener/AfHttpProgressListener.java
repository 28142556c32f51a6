// Stand-in for the maker's native core library (com.core): transfer progress callback.
package com.core.listener;

public interface AfHttpProgressListener {
	void AfOnProgress(int httpHandle, int flag, int progress, Object user_data);
}
