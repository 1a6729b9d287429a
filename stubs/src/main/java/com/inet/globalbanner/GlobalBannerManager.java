/*
 * Stand-in for the host platform's GlobalBannerManager: banners shown at the top of every page.
 * Here: the banners that were registered, for every user and module; none unless registered.
 */
package com.inet.globalbanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import com.inet.id.GUID;

public class GlobalBannerManager {

    private static final GlobalBannerManager INSTANCE = new GlobalBannerManager();

    private final List<GlobalBannerDescription> banners = new CopyOnWriteArrayList<>();

    public static GlobalBannerManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param banner the banner to show from now on
     */
    public void registerGlobalBanner( GlobalBannerDescription banner ) {
        banners.add( banner );
    }

    /**
     * @param accountID the current user, null if anonymous
     * @param appIdentifier the path of the module shown
     * @return the registered banners
     */
    public List<GlobalBannerDescription> getBanners( @Nullable GUID accountID, @Nullable String appIdentifier ) {
        return new ArrayList<>( banners );
    }

    /**
     * A banner as the client shows it.
     */
    public static final class GlobalBannerDescription {

        private String id;

        private String type;

        private String text;

        private String linkHref;

        private String linkText;

        /**
         * @param id the id of the banner
         * @param type "info", "warning" or "danger"
         * @param text the text
         * @param linkHref the target of the link, null for none
         * @param linkText the text of the link, null for none
         */
        public GlobalBannerDescription( String id, String type, String text, @Nullable String linkHref, @Nullable String linkText ) {
            this.id = id;
            this.type = type;
            this.text = text;
            this.linkHref = linkHref;
            this.linkText = linkText;
        }
    }
}
