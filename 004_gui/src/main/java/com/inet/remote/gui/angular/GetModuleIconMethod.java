package com.inet.remote.gui.angular;

import com.inet.plugin.image.ProductLogoGenerator;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request the big icon of a module.
 */
public final class GetModuleIconMethod extends ServiceMethod {

    /**
     *
     * Requests the big icon of a module.
     *
     * @param request  The HttpServletRequest containing the request parameters.
     * @param response The HttpServletResponse to send the icon image.
     * @param input    The input data for the request (not used for this operation).
     * @return null, as no further response is needed.
     * @throws IOException if an I/O error occurs during the response.
     */
    public Void serveModuleIcon(HttpServletRequest request, HttpServletResponse response, Void input)
            throws IOException {
        String moduleName = request.getParameter("modulepath");
        String size = request.getParameter("iconsize");
        // Default icon size used when the parameter is missing, empty or not a number.
        int iconsize = 128;
        try {
            if (size != null && !size.isEmpty()) {
                // A non-numeric value such as "abc" leaves the size at 128 instead of failing the
                // request.
                iconsize = Integer.parseInt(size);
            }
        } catch (NumberFormatException e) {
            // no size
        }

        // The name "error" is served a fixed warning icon without looking up a module.
        if (moduleName != null && moduleName.equals("error")) {
            AngularContentService.serveLibResource(request, response, "inet/img/warning_128.png");
            return null;
        }

        IModule module = ModuleManager.getInstance().getModule(moduleName);
        if (module != null) {
            // If the module has no icon at this URL, serving throws FileNotFoundException and the
            // generated product logo is used instead.
            URL bigIconUrl = module.getBigIconUrl(iconsize);
            try {
                AngularContentService.serveStaticContent(request, response, bigIconUrl, moduleName, true);
                return null;
            } catch (FileNotFoundException e) {
                // Expected
            }
        }
        // Fallback for an unknown module or a missing icon file: a generated PNG logo in the
        // requested size.
        byte[] temp = ProductLogoGenerator.getLogo(null, null, iconsize, true, false, false, true, true);
        AngularContentService.serveStaticContent(request, response, new ByteArrayInputStream(temp),
                                                 System.currentTimeMillis(), "image/png", true);
        return null;
    }

    @Override
    public String getMethodName() {
        return "getModuleIcon";
    }

    @Override
    public short getMethodType() {
        return 2;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
        return serveModuleIcon(request, response, (Void)data);
    }
}
