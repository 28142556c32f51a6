package com.telnovel.palmchatforpad.util.image;

/**
 * Common state of every image description: the url, the callback that shows the image, the
 * downloading flag and the size limit. Subclasses describe the key, the file and the defaults.
 */
public abstract class BaseImageInfo implements IImageInfo {

	protected String url;
	private IImageCallBack callback;
	private volatile boolean downloading;
	private int maxSize;

	public String getUrl() {
		return url;
	}

	/**
	 * The image type as text, or null when the subclass has none.
	 */
	public String getType() {
		return null;
	}

	public void setCallback(IImageCallBack callback) {
		this.callback = callback;
	}

	@Override
	public IImageCallBack getCallback() {
		return callback;
	}

	@Override
	public boolean isDownloading() {
		return downloading;
	}

	@Override
	public void setDownloading(boolean flag) {
		downloading = flag;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public int getMaxSize() {
		return maxSize;
	}

	@Override
	public ImageDecorator getDecorator() {
		return null;
	}

	@Override
	public boolean needFindImage() {
		return false;
	}
}
