/*
 * Builds the HTML preview page around a resource URL, choosing its content by export type.
 * "prompt" is matched case-sensitively and gives a hidden image whose load calls the preview
 * service so prompts get prepared. pdf gives an embedded object, error gives an empty block, and
 * any other type gives a visible image. A positive page is added as "&page=N", so the resource URL
 * must already carry a query string.
 */
package com.inet.remote.gui.modules.adhoc;

public class PreviewHtmlBuilder {
    private final String resourceUrl;

    public PreviewHtmlBuilder(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String buildContent(String type, int page) {
        if ("prompt".equals(type)) {
            return "<h3><b>Preparing Prompts...</b><img style=\"visibility: hidden;\" src=\"" + resourceUrl + (page > 0 ? "&page=" + page : "") + "\"></h3>";
        }
        if ("pdf".equalsIgnoreCase(type)) {
            return "<object data=\"" + resourceUrl + "\" type=\"application/pdf\" width=\"99%\" height=\"99%\">Missing PDF Plugin</object>";
        }
        if ("error".equalsIgnoreCase(type)) {
            return "<div style=\"padding:10px; text-align:center;\">&nbsp;</div>";
        }
        return "<div style=\"padding:10px; text-align:center;\"><img onload=\"this.style.border='1px solid #444444';\" src=\"" + resourceUrl + (page > 0 ? "&page=" + page : "") + "\"></div>";
    }

    /**
     * Wraps buildContent in a complete HTML 4.01 document whose body fills the window with no
     * margin or padding.
     */
    public String toHtmlDocument(String type, int page) {
        StringBuilder buffy = new StringBuilder();
        buffy.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
        buffy.append("<html>");
        buffy.append("<head>");
        buffy.append("<title>Preview SnapShot</title>");
        buffy.append("</head>");
        buffy.append("<body style=\"width:100%; height:100%; padding: 0px; margin: 0px;\">");
        buffy.append(buildContent(type, page));
        buffy.append("</body>");
        buffy.append("</html>");
        return buffy.toString();
    }
}
