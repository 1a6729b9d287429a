package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.style.AdHocStyles;

import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;

/**
 * Base class of the pages of the ad hoc wizard.
 */
public class AdHocPage extends ContentPane {

    private AdhocPanel controller;

    private PageType pageType;

    /**
     * The page type is fixed at construction and returned unchanged by getPageType.
     */
    public AdHocPage(PageType pageType) {
        this.pageType = pageType;
        setStyleName(AdHocStyles.pagePanel.getName());
    }

    /**
     * loads data from value object and sets it for UI display
     * 
     * @param vo the input value object
     */
    public void load(VO vo) {
        // nothing, over write this method if necessary
    }

    /**
     * notifies this page about being selected
     * 
     * @param vo the VO delivered by select notification
     */
    public void select(VO vo) {
        // nothing, over write this method if necessary
    }

    /**
     * returns the data displayed as value object to be used for navigation and wizard operation
     * 
     * @return VO for this particular page
     */
    public VO getVO() {
        // Pages that hold no selection return null, which callers read as nothing chosen on this
        // page.
        return null;
    }

    /**
     * returns the locale of the active application instance, otherwise the default locale
     * 
     * @return the user locale
     */
    public Locale getUserLocale() {
        // No active instance exists outside a UI request thread, so the JVM default locale is used
        // there.
        ApplicationInstance activeApplicationInstance = ApplicationInstance.getActive();
        return activeApplicationInstance == null ? Locale.getDefault() : activeApplicationInstance.getLocale();
    }

    /**
     * returns the page type
     * 
     * @return the pageType
     */
    public PageType getPageType() {
        return pageType;
    }

    /**
     * @param controller the controller to set
     */
    public void setController(AdhocPanel controller) {
        // The controller is not set by the constructor, so getController returns null until this
        // has been called.
        this.controller = controller;
    }

    /**
     * @return the AdHoc Panel
     */
    public AdhocPanel getController() {
        return controller;
    }

}
