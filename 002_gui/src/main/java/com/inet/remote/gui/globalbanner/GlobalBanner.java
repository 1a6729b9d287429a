package com.inet.remote.gui.globalbanner;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.plugin.NamedExtension;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Global banner which is presented at the top of the remote gui
 */
@InternalApi
public interface GlobalBanner extends NamedExtension
{

    /**
     * @return the message text
     */
    @Nonnull
    String getText();

    /**
     * @return the type of the banner
     */
    @Nonnull
    BannerType getBannerType();

    /**
     * Checks if this banner is available for the current user.
     * 
     * @param user identifies the current user
     * @return true if the banner is visible
     */
    boolean isAvailableForUser( @Nullable GUID user );

    /**
     * Check if the global banner is visible in the given context.
     * 
     * @param contextPath the context path to be checked
     * @return true if the banner is visible for the current context path
     */
    boolean isVisibleInApp( @Nonnull String contextPath );

    /**
     * Get an optional link to be presented next to the banner message
     * 
     * @return url, link text or null if there is no link
     */
    @Nullable
    BannerLink getLink();

    /**
     * Type/icon of a {@link GlobalBanner}
     */
    @InternalApi
    public enum BannerType
    {
        /**
         * The declaration order matters: the manager sorts descending by ordinal, so danger is
         * listed first, then warning, then info. Reordering or inserting constants changes the
         * display order.
         */
        info,
        warning,
        danger;
    }

    /**
     * Link to show at the end of the banner to get the facility to link to further information or actions
     */
    @InternalApi
    static class BannerLink
    {

        /**
         * Neither field is checked for null. Callers read them through the getters, and a null
         * value is passed on as is.
         */
        private String href;

        private String linkText;

        /**
         * @param href url for anchor tag
         * @param linkText text for anchor tag
         */
        public BannerLink( String href, String linkText )
        {
            this.href = href;
            this.linkText = linkText;
        }

        /**
         * @return url for anchor tag
         */
        public String getHref()
        {
            return href;
        }

        /**
         * @return text for anchor tag
         */
        public String getLinkText()
        {
            return linkText;
        }

    }
}
