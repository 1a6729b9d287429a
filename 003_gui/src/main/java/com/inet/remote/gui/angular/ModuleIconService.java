/*
 * Serves an icon image for the module named by the modulepath parameter, at the size given by
 * iconsize. The special path "error" gets a fixed warning image. Otherwise the module's big icon
 * URL is served. If the module is unknown or its icon file is missing, a generated product logo
 * PNG is served instead. A FileNotFoundException reaches the caller only when no logo can be
 * generated either.
 */
package com.inet.remote.gui.angular;

import com.inet.plugin.image.ProductLogoGenerator;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * A {@link ServiceMethod} to serve one of a modules icons. If no icon can be served for the module
 * we try to serve the product logo instead
 *
 */
public final class ModuleIconService extends ServiceMethod<Void, Void>
{


    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response, Void input )
                    throws IOException
    {
        String modulePath = request.getParameter( "modulepath" );
        String sizeStr = request.getParameter( "iconsize" );
        // 128 is used when iconsize is absent, empty or not an integer, e.g. "abc" keeps 128 while
        // "64" gives 64.
        int iconSize = 128;
        try
        {
            if( sizeStr != null && !sizeStr.isEmpty() )
                iconSize = Integer.parseInt( sizeStr );
        }
        catch( NumberFormatException ex )
        {
            // ignore
        }

        // The "error" path is handled before any module lookup, and the null check keeps a missing
        // parameter out of this branch.
        if( modulePath != null && modulePath.equals( "error" ) )
        {
            AngularContentService.serveLibResource( request, response, "inet/img/warning_128.png" );
            return null;
        }

        IModule module = ModuleManager.getInstance().getModule( modulePath );
        if( module != null )
        {
            URL moduleIcon = module.getBigIconUrl( iconSize );
            try
            {
                // Only FileNotFoundException falls through to the logo. Other IOExceptions from
                // serving the icon reach the caller.
                AngularContentService.serveStaticContent( request, response, moduleIcon, modulePath, true );
                return null;
            }
            catch( FileNotFoundException e )
            {
                // fall back to logo
            }
        }
        // module icon missing, return product logo
        byte[] productLogo = ProductLogoGenerator.getLogo( null, null, iconSize, true, false, false, true, true, false );
        // A null logo leaves nothing to serve, so the request fails with the module path in the
        // message.
        if( productLogo == null )
        {
            throw new FileNotFoundException( "no module icon or product logo for " + modulePath );
        }
        // The logo bytes come from memory rather than a file, so the current time is passed as
        // their timestamp.
        AngularContentService.serveStaticContent( request, response, new ByteArrayInputStream( productLogo ),
                        System.currentTimeMillis(), "image/png", true );
        return null;
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

    @Override
    public String getMethodName()
    {
        return "getModuleIcon";
    }
}
