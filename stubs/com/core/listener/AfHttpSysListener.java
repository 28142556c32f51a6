// Stand-in for the maker's native core library (com.core): system message callback (1281 account loaded, 1283 friends changed, 1289 groups changed).
package com.core.listener;

public interface AfHttpSysListener {
	boolean AfHttpSysMsgProc(int msg, Object wParam, int lParam);
}
