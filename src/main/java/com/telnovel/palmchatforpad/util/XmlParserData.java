/*
 * Declares callbacks that a pull-parser-driven XML reader invokes at document start, per data
 * item, per-file end, and overall end.
 */
package com.telnovel.palmchatforpad.util;

import org.xmlpull.v1.XmlPullParser;

public interface XmlParserData {

	//数据解析后的回调
	public void dataParse(XmlPullParser parser,String data);
	//数据开始解析的回调
	public void startDoc(XmlPullParser parser,String fileName);
	//数据解析结束的回调
	public void endParse(String fileName);
	//整个文件解析结束的回调
	public void endDoc();
}
