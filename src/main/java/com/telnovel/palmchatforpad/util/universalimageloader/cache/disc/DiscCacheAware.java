package com.telnovel.palmchatforpad.util.universalimageloader.cache.disc;

import java.io.File;

/**
 * <p>Description disk cache management interface  </p>
 */
public interface DiscCacheAware {

    /**
     * @param uri      Image URI
     * @param imageFile Image Files
     */
    void put(String uri, File imageFile) ;

    /**
     * @param uri Image URI
     * @return {@link File} Image Files
     */
    File get(String uri);

    /**
     * Clear cache
     */
    void clear();
}
