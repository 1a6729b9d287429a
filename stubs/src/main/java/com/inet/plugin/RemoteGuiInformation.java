/*
 * Stand-in for the host platform's look of the web interface: the product title (the application
 * name), the main colour, no custom editor font, and no module priorities of its own.
 */
package com.inet.plugin;

import java.awt.Font;
import java.util.function.Supplier;

import com.inet.config.ModulePriority;

public class RemoteGuiInformation {

    /**
     * The product name shown in texts such as mails.
     */
    public static final Supplier<String> PRODUCT_NAME = () -> ApplicationDescription.get().getRemoteGuiInformation().getProductTitle();

    private static final String MAIN_COLOR = "#238199";

    private final String title;

    RemoteGuiInformation( String title ) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getProductTitle() {
        return title;
    }

    public String getMainColor() {
        return MAIN_COLOR;
    }

    /**
     * @return null: the HTML editor uses its own default font
     */
    public Font getDefaultHtmlEditorFont() {
        return null;
    }

    /**
     * @return an empty priority, so the modules keep the order of the module manager
     */
    public ModulePriority getModulePriority() {
        return new ModulePriority();
    }
}
