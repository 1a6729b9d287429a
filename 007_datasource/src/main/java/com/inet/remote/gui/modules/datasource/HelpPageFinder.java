package com.inet.remote.gui.modules.datasource;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.IOFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.report.config.datasource.swing.DialogUtils;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;

import echopointng.DirectHtml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;

@InternalApi
public class HelpPageFinder {

    /**
     * Help for the datasource wizard.
     * 
     * @param position The component that specifies the location of the help.
     * @param clazz The class to which the help class is located.
     * @param type The driver type.
     */
    public static void addHelpPage(Grid position, Class<?> clazz, String type) {
        // Needs an active Echo ApplicationInstance for the locale. For type "mysql" and locale
        // de_DE the lookup tries "mysql_de_DE.html", "mysql_de.html", then "mysql.html"; the step
        // in between, using the part before the first underscore, runs only when the language
        // itself contains one.
        Locale loc = ApplicationInstance.getActive().getLocale();
        String lang = loc.getLanguage();
        InputStream in = clazz.getResourceAsStream(type + "_" + lang + "_" + loc.getCountry() + ".html");
        if (in == null) {
            in = clazz.getResourceAsStream(type + "_" + lang + ".html");
        }
        if (in == null && lang.contains("_")) {
            in = clazz.getResourceAsStream(type + "_" + lang.substring(0, lang.indexOf('_')) + ".html");
        }
        if (in == null) {
            in = clazz.getResourceAsStream(type + ".html");
        }
        // If no resource is found the grid is left unchanged.
        if (in != null) {
            try {
                String html = IOFunctions.readAsciiString(in);
                in.close();
                // fix target statement
                html = html.replaceAll("<a\\s+href=\"(http://.*?)>", "<a href=\"$1 target=\"_blank\">");
                DirectHtml dh = new DirectHtml(html);
                position.add(dh);
                // The scroll reset applies only when the grid sits directly in a ContentPane,
                // setting the position to 0 so the help starts at the top.
                Component parent = position.getParent();
                if (parent instanceof ContentPane) {
                    ((ContentPane)parent).setVerticalScroll(new Extent(0));
                }
            } catch (IOException e) {
                // On a read failure the error is logged and no help is added.
                AngularApplicationServlet.LOGGER.error(e);
            }
        }
    }

    /**
     * Uses the same link rewrite and scroll reset as addHelpPage, but its HTML comes from
     * buildHelpHtml, so the property table is built on the first call and read from the style
     * sheet afterwards.
     */
    public static void addDynamicHelpPage(Grid position, DriverStyleSheet prop) {
        String html = buildHelpHtml(prop);
        // fix target statement
        html = html.replaceAll("<a\\s+href=\"(http://.*?)>", "<a href=\"$1 target=\"_blank\">");
        DirectHtml dh = new DirectHtml(html);
        position.add(dh);
        Component parent = position.getParent();
        if (parent instanceof ContentPane) {
            ((ContentPane)parent).setVerticalScroll(new Extent(0));
        }
    }

    /**
     * Returns the style sheet's help text when it is non-empty. Otherwise it builds a two-column
     * table of each property's display name and help text; a missing display name falls back to
     * the localized message for the property name. The result is stored with addHelp.
     */
    private static String buildHelpHtml(DriverStyleSheet prop) {
        DialogUtils lang = DialogUtils.getInstance(ApplicationInstance.getActive().getLocale());
        // if help is already present
        if (prop.getHelp().length() > 0) {
            return prop.getHelp();
        }
        // create standard header
        final String cHeader =
            "<html>\n"
            + "  <head>\n"
            + "    <style type=\"text/css\">\n"
            + "      <!--\n"
            + "        body { font-family: Arial, Verdana; }\n"
            + "      -->\n"
            + "    </style>\n"
            + "  </head>\n"
            + "  <body>\n"
            + "    <table cellspacing=\"0\" cellpadding=\"4\">\n";
        // create standard footer
        final String cFooter =
            "    </table>"
            + "  </body>\n"
            + "</html>\n";

        StringBuffer html = new StringBuffer();
        // add header
        html.append(cHeader);
        String lastGroup = null;
        // fill table with rows for each DriverProperty
        for (int i = 0; i < prop.getPropertyCount(); i++) {
            DriverProperty entry = prop.getDriverProperty(i);
            String name = entry.getName();
            String displayName = entry.getDisplayName();
            if (displayName == null || displayName.length() == 0) {
                displayName = lang.getMsg(name);
            }
            // create a header if a group exists
            if ((lastGroup == null && entry.getGroup() != null)
                || (lastGroup != null && !lastGroup.equals(entry.getGroup()))) {
                // A group header is written whenever the group differs from the previous entry's;
                // for groups A, A, B the output is header A, two rows, a blank spacer row, header
                // B, one row, with no spacer before the first header.
                if (lastGroup != null) {
                    html.append("      <tr><td colspan=\"2\">&nbsp</td></tr>");
                }
                lastGroup = entry.getGroup();
                String displayGroup = entry.getGroupDisplayName();
                if (displayGroup == null || displayGroup.length() == 0) {
                    displayGroup = lang.getMsg(lastGroup);
                }
                html.append("      <tr><td colspan=\"2\">")
                    .append("        <h3>").append(displayGroup).append("</h3>\n")
                    .append("      </td></tr>");
                // Each group header is followed by a caption row with the localized
                // "property_name" and "property_descr" labels.
                html.append("      <tr><td><b>").append(lang.getMsg("property_name")).append("</b></td>")
                    .append("        <td><b>").append(lang.getMsg("property_descr")).append("</b></td>")
                    .append("      </tr>");
            }

            html.append("      <tr>")
                .append("        <td valign=\"top\">").append(displayName).append("</td>")
                .append("        <td valign=\"top\">").append(entry.getHelp()).append("</td>")
                .append("      </tr>");
        }
        // add footer
        html.append(cFooter);
        String result = html.toString();
        // Caches the built HTML on the style sheet, so the next call returns it from the check at
        // the top.
        prop.addHelp(result);
        return result;
    }

}
