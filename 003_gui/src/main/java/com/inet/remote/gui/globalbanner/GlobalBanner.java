package com.inet.remote.gui.globalbanner;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.plugin.NamedExtension;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Banner that is displayed at the top of every dialog at the webapp. These banners can be
 * registered to show information to every user.
 *
 */
@InternalApi
public interface GlobalBanner extends NamedExtension
{

    /**
     * Supported Types of Banners.
     */
    @InternalApi
    public enum BannerType
    {
        /**
         * Declaration order matters: the manager sorts banners by descending ordinal, so danger
         * comes first, then warning, then info. Reordering or inserting constants changes display
         * order.
         */
        info,
        warning,
        danger
    }

    /**
     * Informational Element for the {@link GlobalBanner} to add a href link to the banner.
     */
    @InternalApi
    public class BannerLink
    {

        /**
         * Stored as given with no check; null is kept and passed on as the link href.
         */
        private String href;

        private String linkText;

        /**
         * Create a new Link Element
         * 
         * @param href the URL where the link points to.
         * @param linkText the Text that should be used in the link
         */
        public BannerLink( String href, String linkText )
        {
            // Both values are kept as given, so a link may carry a null href or text.
            this.href = href;
            this.linkText = linkText;
        }

        /**
         * The URL where the link points to.
         * 
         * @return the URL where the link points to.
         */
        public String getHref()
        {
            return href;
        }

        /**
         * The Text of the Link.
         * 
         * @return the Text of the Link.
         */
        public String getLinkText()
        {
            return linkText;
        }

    }

    /**
     * The text that should be displayed.
     * 
     * @return the text that should be displayed.
     */
    @Nonnull
    String getText();

    /**
     * The type of the Banner.
     * 
     * @return the type of the Banner.
     * @see BannerType
     */
    @Nonnull
    BannerType getBannerType();

    /**
     * Checks if the Banner should be shown to the current user.
     * 
     * @param accountID the account id of the current user
     * @return a boolean indicating if this banner should be shown to the current user.
     */
    boolean isAvailableForUser( @Nullable GUID accountID );

    /**
     * Checks if this Banner should be shown in the current app opened by the user.
     * 
     * @param appIdentifier the current URI path of the connection.
     * @return a boolean indicating if this banner should be shown in the current app.
     */
    boolean isVisibleInApp( @Nonnull String appIdentifier );

    /**
     * The link content that is supposed to be added after the text.
     * 
     * @return the link information or null when no link should be added.
     * @see BannerLink
     */
    @Nullable
    BannerLink getLink();

}
