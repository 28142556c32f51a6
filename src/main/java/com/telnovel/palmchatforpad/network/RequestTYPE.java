/*
 * Names the two HTTP methods a request can be sent with.
 */
package com.telnovel.palmchatforpad.network;

public enum RequestTYPE {

	GET, POST;
	
}
