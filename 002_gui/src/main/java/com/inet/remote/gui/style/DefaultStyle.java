/*
 * Builds the stylesheet that gives the Echo2 and EchoPointNG components of the remote GUI their
 * fonts, colors, borders, insets and images, keyed by component class and style name. The
 * constructor first loads an optional external XML stylesheet. It then runs the four register
 * methods, each of which creates one fresh MutableStyle per entry and passes it to the overridden
 * addStyle, and finally hands the sheet to AdHocStyles. Because addStyle copies the properties of
 * an already registered style over the new one, the first registration wins for each property:
 * external XML values override the built-in ones, and the string "UNSET" strips a built-in
 * property. Lookups with a null style name fall back to the style registered under the empty name,
 * which is the key the built-in per-class defaults use.
 */
package com.inet.remote.gui.style;

import com.inet.annotations.InternalApi;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.angular.AngularApplicationServlet;

import echopointng.BorderEx;
import echopointng.ButtonEx;
import echopointng.ComboBox;
import echopointng.ContainerEx;
import echopointng.DropDown;
import echopointng.LabelEx;
import echopointng.MenuItem;
import echopointng.TableEx;
import echopointng.Tree;
import echopointng.table.SortableTable;

import java.io.InputStream;
import java.util.Iterator;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.FillImageBorder;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ListBox;
import nextapp.echo2.app.MutableStyle;
import nextapp.echo2.app.MutableStyleSheet;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.componentxml.ComponentXmlException;
import nextapp.echo2.app.componentxml.StyleSheetLoader;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.app.text.TextComponent;
import nextapp.echo2.extras.app.TabPane;

/**
 * The default style sheet for the remote GUI components.
 */
@InternalApi
public class DefaultStyle extends MutableStyleSheet {

    /**
     * Accent color used in this sheet for rollover borders, selected table rows, the active tab,
     * the selected tab border and the selected repository preview tile.
     */
    public static final Color HIGHLIGHT_COLOR = new Color(81, 100, 146);
    /**
     * Light background used here for upload fields, the "tabpane" content pane, disabled
     * table-wrapper grids and the repository browser property fields and buttons. The window pane
     * style repeats the same RGB values as a separate Color, so changing this constant does not
     * change windows.
     */
    public static final Color BACKGROUND_COLOR = new Color(236, 236, 242);
    /**
     * Used in this sheet only by repository browser preview styles: the preview button fill and 2
     * px border, the spacer grid border, and the preview content pane and grid backgrounds.
     */
    public static final Color REPORT_SELECT_BACKGROUND_COLOR = new Color(199, 207, 213);
    public static final Color INVALID_COLOR = new Color(255, 179, 179);
    public static final Color ORANGE_HIGHLIGHT = new Color(222, 125, 51);
    /**
     * Row background under the pointer in the selectable tables: the server file chooser, the
     * config manager scope and repository tables, and the repository detail view.
     */
    public static final Color ROLLOVER_COLOR = new Color(230, 230, 240);
    /**
     * A single 10 pt plain Arial instance shared by the default styles of labels, trees, text
     * components, select fields, combo boxes, check boxes and the description-heading column. The
     * "plain" label style builds an equal but separate Font.
     */
    public static final Font DEFAULT_FONT = new Font(Font.ARIAL, Font.PLAIN, new Extent(10, Extent.PT));
    public static final int MINIMUM_HELPSPACING = 10;

    /**
     * Creates a new DefaultStyle.
     *
     * @param externalXmlStyleSheet stream of an optional external XML stylesheet, may be null
     */
    public DefaultStyle(InputStream externalXmlStyleSheet) {
        // A null stream skips loading, and only the built-in and AdHocStyles entries are
        // registered. The stream is not closed here, so the caller keeps ownership of it.
        if (externalXmlStyleSheet != null) {
            try {
                // The external sheet is added before any built-in style so that, through the
                // merging addStyle, its values take precedence: a built-in style added later under
                // the same class and name only contributes the properties the external one does
                // not set. The loader's result is cast to MutableStyleSheet, and only
                // ComponentXmlException is caught below.
                addStyleSheet((MutableStyleSheet)StyleSheetLoader.load(externalXmlStyleSheet, getClass().getClassLoader()));
            } catch (ComponentXmlException e) {
                // A malformed external sheet does not stop construction. The message and the
                // exception are logged only when error logging is enabled, and the built-in styles
                // are still registered.
                if (AngularApplicationServlet.LOGGER.isError()) {
                    AngularApplicationServlet.LOGGER.error("Could not load external stylesheet file.");
                    AngularApplicationServlet.LOGGER.error(e);
                }
            }
        }

        // Registration order matters only against earlier entries under the same class and name,
        // because the first registration wins per property. Across these four methods each class
        // and name pair is used once, so their relative order does not change the merged result;
        // it matters against the external sheet and AdHocStyles.
        registerLabelStyles();
        registerDefaultStyles();
        registerTemplateStyles();
        registerConfigManagerStyles();
        registerRepositoryBrowserStyles();
        // Runs last. If AdHocStyles adds a style through addStyle under a class and name already
        // registered here, that style only fills in properties the existing style lacks.
        AdHocStyles.registerAllStyles(this);
    }

    /**
     * When a style is already registered under the same class and name, its properties are copied into the new style;
     * properties whose value is "UNSET" are removed from the new style.
     */
    @Override
    public void addStyle(Class componentClass, String styleName, Style style) {
        // Goes through the overridden getStyle, so a null styleName also finds and merges from a
        // style registered under the empty name.
        Style existingStyle = getStyle(componentClass, styleName);
        // Merging needs a MutableStyle to write into. A first registration, or a style that is not
        // mutable, goes to the else branch and is stored as given; in the second case it replaces
        // any existing style outright.
        if (existingStyle != null && style instanceof MutableStyle) {
            // The caller's style object itself receives the merged properties and is then
            // registered.
            MutableStyle newStyle = (MutableStyle)style;
            Iterator propertyNames = existingStyle.getPropertyNames();
            while (propertyNames.hasNext()) {
                Object next = propertyNames.next();
                // Property names that are not Strings are not carried over into the new style.
                if (next instanceof String) {
                    String propertyName = (String)next;
                    // Existing values overwrite new ones. If the external sheet gave Label "" a
                    // red foreground and the built-in Label "" style then sets foreground
                    // (50,50,50) plus DEFAULT_FONT, the stored style ends with the red foreground
                    // and DEFAULT_FONT.
                    Object property = existingStyle.getProperty(propertyName);
                    // The marker removes the property from the new style instead of copying it. An
                    // external font of "UNSET" on Label "" leaves that label style with no font at
                    // all, and the marker itself is not carried into the registered style.
                    if ("UNSET".equals(property)) {
                        newStyle.removeProperty(propertyName);
                    } else {
                        newStyle.setProperty(propertyName, property);
                    }
                }
            }
            // The merged style takes the place of the existing one under the same class and name.
            super.addStyle(componentClass, styleName, newStyle);
        } else {
            super.addStyle(componentClass, styleName, style);
        }
    }

    /**
     * A null style name first tries the null key and then the empty name, which the per-class
     * defaults in this sheet use. A non-null name never falls back, so an unregistered name such
     * as "heading4" returns null.
     */
    @Override
    public Style getStyle(Class componentClass, String styleName) {
        Style style = super.getStyle(componentClass, styleName);
        if (style == null && styleName == null) {
            // fall back to the style registered under the empty name
            style = super.getStyle(componentClass, "");
        }
        return style;
    }

    /**
     * Registers the per-class defaults under the empty style name, which getStyle also serves for
     * null-name lookups, plus named variants for the file chooser table and the tabbed-pane
     * buttons. Each block starts from a new MutableStyle so that properties set for one entry do
     * not leak into the next.
     */
    private void registerDefaultStyles() {
        MutableStyle style = null;
        {
            style = new MutableStyle();
            // Unnamed labels get dark gray text (50,50,50) in DEFAULT_FONT.
            style.setProperty(Label.PROPERTY_FOREGROUND, new Color(50, 50, 50));
            style.setProperty(Label.PROPERTY_FONT, DEFAULT_FONT);
            addStyle(Label.class, "", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(LabelEx.PROPERTY_FOREGROUND, new Color(50, 50, 50));
            // Several properties here are set by string name rather than by a constant. The name
            // must match the property the component reads, and nothing in this class checks it.
            style.setProperty("disabledForeground", new Color(150, 150, 150));
            style.setProperty(LabelEx.PROPERTY_FONT, DEFAULT_FONT);
            addStyle(LabelEx.class, "", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Tree.PROPERTY_FOREGROUND, new Color(50, 50, 50));
            style.setProperty("disabledForeground", new Color(150, 150, 150));
            // Trees share the label text color and font and turn light gray with gray text when
            // disabled.
            style.setProperty("disabledBackground", Color.LIGHTGRAY);
            style.setProperty(Tree.PROPERTY_FONT, DEFAULT_FONT);
            addStyle(Tree.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Registered for the TextComponent base class: a 1 px solid dark gray border,
            // DEFAULT_FONT, and a light gray background with dark gray text when disabled.
            style.setProperty("border", new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            style.setProperty("disabledBackground", Color.LIGHTGRAY);
            style.setProperty(TextComponent.PROPERTY_FONT, DEFAULT_FONT);
            style.setProperty("disabledForeground", Color.DARKGRAY);
            addStyle(TextComponent.class, "", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Select fields get the same border and disabled colors as text components, so both
            // kinds of input look alike.
            style.setProperty("border", new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            style.setProperty("disabledBackground", Color.LIGHTGRAY);
            style.setProperty("disabledForeground", Color.DARKGRAY);
            style.setProperty(SelectField.PROPERTY_FONT, DEFAULT_FONT);
            addStyle(SelectField.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Combo boxes use the same 1 px border on a white background, with zero insets on all
            // sides.
            style.setProperty("border", new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            style.setProperty(ComboBox.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty(ComboBox.PROPERTY_FONT, DEFAULT_FONT);
            style.setProperty("insets", new Insets(0, 0, 0, 0));
            addStyle(ComboBox.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Check boxes only get the default font and a dark gray disabled text color.
            style.setProperty("font", DEFAULT_FONT);
            style.setProperty("disabledForeground", Color.DARKGRAY);
            addStyle(CheckBox.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Plain buttons show a 1 px dark gray border that turns light gray while pressed and
            // HIGHLIGHT_COLOR on rollover. The two enable flags below switch these alternate
            // borders on.
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(1, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            // Line wrap off keeps button text on one line.
            style.setProperty(Button.PROPERTY_LINE_WRAP, Boolean.FALSE);
            style.setProperty(Button.PROPERTY_DISABLED_FOREGROUND, Color.LIGHTGRAY);
            // Insets(5, 2) gives 5 px left and right and 2 px top and bottom.
            style.setProperty("insets", new Insets(5, 2));
            style.setProperty(Button.PROPERTY_TEXT_ALIGNMENT, Alignment.ALIGN_CENTER);
            // The same category_button.png fill is reused by the tab buttons, the config manager
            // category button, the expandable buttons and the toolbar pane.
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(Button.class, "", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Inactive tabs get a 0 px border, white background, dark gray text and their own
            // image. The active tab gets HIGHLIGHT_COLOR as background and as a 1 px border, black
            // text and a different image.
            style.setProperty("tabInactiveBackgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/tab_inakt_bg.png")));
            style.setProperty("tabInactiveBorder", new Border(0, new Color(190, 190, 200), Border.STYLE_SOLID));
            style.setProperty("tabInactiveBackground", Color.WHITE);
            style.setProperty("tabInactiveForeground", Color.DARKGRAY);
            style.setProperty("tabActiveBackgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/tab_akt_bg.png")));
            style.setProperty("tabActiveBackground", HIGHLIGHT_COLOR);
            style.setProperty("tabActiveForeground", Color.BLACK);
            style.setProperty("tabActiveBorder", new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            addStyle(TabPane.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Frames windows with eight edge and corner images. Border and content insets of 18 px
            // on every side size that image frame.
            FillImageBorder fillImageBorder = new FillImageBorder();
            fillImageBorder.setBorderInsets(new Insets(18));
            fillImageBorder.setContentInsets(new Insets(18));
            fillImageBorder.setFillImage(FillImageBorder.TOP_LEFT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_TL.png")));
            fillImageBorder.setFillImage(FillImageBorder.TOP, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_T.png")));
            fillImageBorder.setFillImage(FillImageBorder.TOP_RIGHT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_TR.png")));
            fillImageBorder.setFillImage(FillImageBorder.RIGHT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_R.png")));
            fillImageBorder.setFillImage(FillImageBorder.BOTTOM_RIGHT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_BR.png")));
            fillImageBorder.setFillImage(FillImageBorder.BOTTOM, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_B.png")));
            fillImageBorder.setFillImage(FillImageBorder.BOTTOM_LEFT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_BL.png")));
            fillImageBorder.setFillImage(FillImageBorder.LEFT, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_L.png")));
            style.setProperty("border", fillImageBorder);
            // Same RGB values as BACKGROUND_COLOR, but a separate instance.
            style.setProperty(WindowPane.PROPERTY_BACKGROUND, new Color(236, 236, 242));
            // The title bar is filled with the center frame image and shows bold 11 pt white text.
            style.setProperty("titleBackgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/window/border_C.png")));
            style.setProperty("titleFont", new Font(Font.ARIAL, Font.BOLD, new Extent(11, Extent.PT)));
            style.setProperty("titleForeground", Color.WHITE);
            // A peer-specific property keyed by its full name, stored like any other entry.
            style.setProperty("nextapp.echo2.webcontainer.syncpeer.WindowPanePeer.ieAlphaRenderBorder", Boolean.TRUE);
            addStyle(WindowPane.class, "", style); //$NON-NLS-1$
        }

        {
            style = new MutableStyle();
            // Full-width white table with no visible border (0 px, STYLE_NONE). Rows take
            // ROLLOVER_COLOR under the pointer and show white text on HIGHLIGHT_COLOR when
            // selected. The config manager and repository browser tables repeat this rollover and
            // selection set, so a change to that look needs making in each.
            style.setProperty(TableEx.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            // Insets(3, 1) gives 3 px left and right and 1 px top and bottom.
            style.setProperty("insets", new Insets(3, 1));
            style.setProperty("border", new Border(0, HIGHLIGHT_COLOR, Border.STYLE_NONE));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("selectionEnabled", Boolean.TRUE);
            style.setProperty("rolloverBackground", ROLLOVER_COLOR);
            style.setProperty("selectionBackground", HIGHLIGHT_COLOR);
            style.setProperty("selectionForeground", Color.WHITE);
            addStyle(TableEx.class, "serverfilechooser", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Upload fields get only the shared light background.
            style.setProperty(UploadSelect.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            addStyle(UploadSelect.class, "", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // List boxes are white with black text and use the same disabled colors as text
            // components.
            style.setProperty(ListBox.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty(ListBox.PROPERTY_FOREGROUND, Color.BLACK);
            style.setProperty("disabledBackground", Color.LIGHTGRAY);
            style.setProperty("disabledForeground", Color.DARKGRAY);
            addStyle(ListBox.class, "", style); //$NON-NLS-1$
        }
        //tabbedPanel.tab
        {
            style = new MutableStyle();
            // Tab buttons have white borders on all four sides, with the third side 2 px instead
            // of 1 px. The selected variant below differs in that side's color, HIGHLIGHT_COLOR,
            // and in not setting a foreground.
            style.setProperty("border", new BorderEx(new Extent(1), Color.WHITE, Border.STYLE_SOLID,//
                new Extent(1), Color.WHITE, Border.STYLE_SOLID, //
                new Extent(2), Color.WHITE, Border.STYLE_SOLID, //
                new Extent(1), Color.WHITE, Border.STYLE_SOLID));
            // Pressed and rollover effects are off, so tab buttons do not change on hover or
            // click; only switching between the two style names changes their look.
            style.setProperty("pressedEnabled", Boolean.FALSE);
            style.setProperty("rolloverEnabled", Boolean.FALSE);
            style.setProperty("lineWrap", Boolean.FALSE);
            style.setProperty("disabledForeground", Color.LIGHTGRAY);
            style.setProperty(ButtonEx.PROPERTY_FOREGROUND, Color.DARKGRAY);
            style.setProperty("insets", new Insets(5, 2));
            style.setProperty("textAlignment", Alignment.ALIGN_CENTER);
            style.setProperty("backgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(ButtonEx.class, "tabbedpane.tab", style); //$NON-NLS-1$
        }
        //tabbedPanel.tab.selected
        {
            style = new MutableStyle();
            // Only the 2 px side takes HIGHLIGHT_COLOR, which marks the selected tab against the
            // white borders of the others.
            style.setProperty("border", new BorderEx(new Extent(1), Color.WHITE, Border.STYLE_SOLID,//
                new Extent(1), Color.WHITE, Border.STYLE_SOLID, //
                new Extent(2), HIGHLIGHT_COLOR, Border.STYLE_SOLID, //
                new Extent(1), Color.WHITE, Border.STYLE_SOLID));
            style.setProperty("pressedEnabled", Boolean.FALSE);
            style.setProperty("rolloverEnabled", Boolean.FALSE);
            style.setProperty("lineWrap", Boolean.FALSE);
            style.setProperty("disabledForeground", Color.LIGHTGRAY);
            style.setProperty("insets", new Insets(5, 2));
            style.setProperty("textAlignment", Alignment.ALIGN_CENTER);
            style.setProperty("backgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(ButtonEx.class, "tabbedpane.tab.selected", style); //$NON-NLS-1$
        }
    }

    /**
     * Registers named text variants for Label (bold headings at 16, 12 and 11 pt, 10 pt plain,
     * bold and italic, small gray, pixel-sized and code fonts) and a few generic named styles for
     * Component, ContentPane, ContainerEx, Grid and Tree. It runs before registerDefaultStyles,
     * but the two share no class and name pair.
     */
    private void registerLabelStyles() {
        MutableStyle style = null;
        {
            style = new MutableStyle();
            // Heading sizes step down 16, 12 and 11 pt, all bold Arial.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(16, Extent.PT)));
            addStyle(Label.class, "heading1", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(12, Extent.PT)));
            addStyle(Label.class, "heading2", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(11, Extent.PT)));
            addStyle(Label.class, "heading3", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Same 10 pt size as DEFAULT_FONT, but in the monospace family.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.MONOSPACE, Font.PLAIN, new Extent(10, Extent.PT)));
            addStyle(Label.class, "monospace", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(10, Extent.PT)));
            addStyle(Label.class, "plain", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            addStyle(Label.class, "bold", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.ITALIC, new Extent(10, Extent.PT)));
            addStyle(Label.class, "italic", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Font style values are bit flags, so BOLD | ITALIC combines both.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD | Font.ITALIC, new Extent(10, Extent.PT)));
            addStyle(Label.class, "bold.italic", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // 9 pt plain text in mid gray (150,150,150); the ".bold" variant below only swaps in
            // the bold style.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(9, Extent.PT)));
            style.setProperty(Label.PROPERTY_FOREGROUND, new Color(150, 150, 150));
            addStyle(Label.class, "light.small", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Sized as 12 px, unlike the point sizes of the other label styles, with a lighter
            // gray (175,175,175).
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(12, Extent.PX)));
            style.setProperty(Label.PROPERTY_FOREGROUND, new Color(175, 175, 175));
            addStyle(Label.class, "highlight.verysmall", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(9, Extent.PT)));
            style.setProperty(Label.PROPERTY_FOREGROUND, new Color(150, 150, 150));
            addStyle(Label.class, "light.small.bold", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // 8 pt Courier New, the smallest font in this sheet.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.COURIER_NEW, Font.PLAIN, new Extent(8, Extent.PT)));
            addStyle(Label.class, "code", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // Registered for Component itself, carrying only a 1 px dark gray border;
            // "errormessage" likewise carries only a red foreground.
            style.setProperty("border", new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            addStyle(Component.class, "bordered", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(Component.PROPERTY_FOREGROUND, Color.RED);
            addStyle(Component.class, "errormessage", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            // The "tabpane" content pane uses BACKGROUND_COLOR. Its disabled counterpart is
            // registered for ContainerEx and is light gray.
            style.setProperty(ContentPane.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            addStyle(ContentPane.class, "tabpane", style); //$NON-NLS-1$
        }
        {
            style = new MutableStyle();
            style.setProperty(ContentPane.PROPERTY_BACKGROUND, Color.LIGHTGRAY);
            addStyle(ContainerEx.class, "tabpane.disabled", style); //$NON-NLS-1$
        }
        //tablewrapper.grid
        {
            style = new MutableStyle();
            // Table wrapper grid: 1 px insets, white, with a 1 px black border. The disabled
            // variant below switches to BACKGROUND_COLOR with a light gray border.
            style.setProperty(Grid.PROPERTY_INSETS, new Insets(1));
            style.setProperty(Grid.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty(Grid.PROPERTY_BORDER, new Border(1, Color.BLACK, Border.STYLE_SOLID));
            addStyle(Grid.class, "tablewrapper.grid", style); //$NON-NLS-1$
        }
        //tablewrapper.gridDisabled
        {
            style = new MutableStyle();
            style.setProperty(Grid.PROPERTY_INSETS, new Insets(1));
            style.setProperty(Grid.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty(Grid.PROPERTY_BORDER, new Border(1, Color.LIGHTGRAY, Border.STYLE_SOLID));
            addStyle(Grid.class, "tablewrapper.gridDisabled", style); //$NON-NLS-1$
        }

        //Tree.disabled
        {
            style = new MutableStyle();
            // Disabled trees turn light gray with dark gray text.
            style.setProperty(Tree.PROPERTY_BACKGROUND, Color.LIGHTGRAY);
            style.setProperty(Tree.PROPERTY_FOREGROUND, Color.DARKGRAY);
            addStyle(Tree.class, "tree.disabled", style); //$NON-NLS-1$
        }
    }

    /**
     * Registers the page frame styles: header background images and fixed split positions,
     * description and content insets, three icon buttons and the link-like close-help button.
     * Several names, such as "template.header", are shared by ContentPane, SplitPane, Label and
     * Column; these are separate entries because the key includes the component class.
     */
    private void registerTemplateStyles() {
        MutableStyle style = null;
        //template.headerHighlightLeft
        {
            style = new MutableStyle();
            // The left and right header highlight panes differ only in their background image.
            style.setProperty(ContentPane.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/header-right-bg.png")));
            addStyle(ContentPane.class, "template.headerHighlightLeft", style); //$NON-NLS-1$
        }
        //template.headerHighlightRight
        {
            style = new MutableStyle();
            style.setProperty(ContentPane.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/header-right-right-bg.png")));
            addStyle(ContentPane.class, "template.headerHighlightRight", style); //$NON-NLS-1$
        }
        //template.headerHighlightRight
        {
            style = new MutableStyle();
            // A fixed 300 px split with a zero-width, non-resizable separator, so the divider is
            // invisible and cannot be dragged. The Center variant below does the same at 150 px.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_POSITION, new Extent(300));
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_WIDTH, new Extent(0));
            style.setProperty(SplitPane.PROPERTY_RESIZABLE, Boolean.FALSE);
            addStyle(SplitPane.class, "template.headerHighlightRight", style); //$NON-NLS-1$
        }
        //template.headerHighlightCenter
        {
            style = new MutableStyle();
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_POSITION, new Extent(150));
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_WIDTH, new Extent(0));
            style.setProperty(SplitPane.PROPERTY_RESIZABLE, Boolean.FALSE);
            addStyle(SplitPane.class, "template.headerHighlightCenter", style); //$NON-NLS-1$
        }

        //template.header
        {
            style = new MutableStyle();
            // The header pane gets its background image and zero insets, so its content reaches
            // its edges.
            style.setProperty(ContentPane.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/header-bg.png")));
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(0));
            addStyle(ContentPane.class, "template.header", style); //$NON-NLS-1$
        }
        //template.header
        {
            style = new MutableStyle();
            // Splits the header at 110 px; separator width and resizing are left unset here.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_POSITION, new Extent(110));
            addStyle(SplitPane.class, "template.header", style); //$NON-NLS-1$
        }
        //template.header
        {
            style = new MutableStyle();
            // Header label text is bold 14 pt Arial.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(14, Extent.PT)));
            addStyle(Label.class, "template.header", style); //$NON-NLS-1$
        }
        //template.description
        {
            style = new MutableStyle();
            // Insets(10, 0) gives 10 px left and right and none top and bottom.
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(10, 0));
            addStyle(ContentPane.class, "template.description", style); //$NON-NLS-1$
        }
        //template.description
        {
            style = new MutableStyle();
            // A 2 px draggable separator; this is the only SplitPane style in this sheet that sets
            // resizable to true.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_WIDTH, new Extent(2));
            style.setProperty(SplitPane.PROPERTY_RESIZABLE, Boolean.TRUE);
            addStyle(SplitPane.class, "template.description", style); //$NON-NLS-1$
        }
        //template.descriptionHeading
        {
            style = new MutableStyle();
            // The description heading split has a hidden, fixed separator, like the header
            // highlight splits.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_WIDTH, new Extent(0));
            style.setProperty(SplitPane.PROPERTY_RESIZABLE, Boolean.FALSE);
            addStyle(SplitPane.class, "template.descriptionHeading", style); //$NON-NLS-1$
        }
        //template.descriptionHeading
        {
            style = new MutableStyle();
            // Insets(10, 10, 10, 5) is left, top, right, bottom, leaving only 5 px below the
            // heading.
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(10, 10, 10, 5));
            addStyle(ContentPane.class, "template.descriptionHeading", style); //$NON-NLS-1$
        }
        //template.descriptionHeading
        {
            style = new MutableStyle();
            // The heading column uses the same text color and font as unnamed labels.
            style.setProperty(Column.PROPERTY_FOREGROUND, new Color(50, 50, 50));
            style.setProperty(Column.PROPERTY_FONT, DEFAULT_FONT);
            addStyle(Column.class, "template.descriptionHeading", style); //$NON-NLS-1$
        }
        //template.content
        {
            style = new MutableStyle();
            // Insets(10, 10, 15, 10) gives the content pane a wider 15 px right margin.
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(10, 10, 15, 10));
            addStyle(ContentPane.class, "template.content", style); //$NON-NLS-1$
        }
        //template.spacing
        {
            style = new MutableStyle();
            // Insets(5, 0, 5, 5) leaves no space at the top.
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(5, 0, 5, 5));
            addStyle(ContentPane.class, "template.spacing", style); //$NON-NLS-1$
        }
        //template.button.help
        {
            style = new MutableStyle();
            // The help, home and logout button styles each set only an icon.
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/help_24.gif"));
            addStyle(Button.class, "template.button.help", style); //$NON-NLS-1$
        }
        //template.button.home
        {
            style = new MutableStyle();
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/home_24.gif"));
            addStyle(Button.class, "template.button.home", style); //$NON-NLS-1$
        }
        //template.button.logout
        {
            style = new MutableStyle();
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/logout_24.gif"));
            addStyle(Button.class, "template.button.logout", style); //$NON-NLS-1$
        }
        //template.closeHelp.outer
        {
            style = new MutableStyle();
            // The outer pane is light gray with a 1 px top inset only; with the white inner pane
            // filling the rest, a 1 px gray strip stays visible at the top.
            style.setProperty(ContentPane.PROPERTY_BACKGROUND, Color.LIGHTGRAY);
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(0, 1, 0, 0));
            addStyle(ContentPane.class, "template.closeHelp.outer", style); //$NON-NLS-1$
        }
        //template.closeHelp.inner
        {
            style = new MutableStyle();
            style.setProperty(ContentPane.PROPERTY_BACKGROUND, Color.WHITE);
            addStyle(ContentPane.class, "template.closeHelp.inner", style); //$NON-NLS-1$
        }
        //template.closeHelp
        {
            style = new MutableStyle();
            // Link-like button: no background, invisible 1 px borders (STYLE_NONE) in every state,
            // and blue text. Rollover is enabled and only the rollover font adds Font.UNDERLINE,
            // so the text gains an underline under the pointer. configmanager.needhelp repeats
            // this exact set.
            style.setProperty(Button.PROPERTY_BACKGROUND, null);
            style.setProperty(Button.PROPERTY_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_FOREGROUND, new Color(0, 65, 183));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(10, Extent.PT)));
            style.setProperty(Button.PROPERTY_ROLLOVER_FONT, new Font(Font.ARIAL, Font.PLAIN | Font.UNDERLINE, new Extent(10, Extent.PT)));
            addStyle(Button.class, "template.closeHelp", style); //$NON-NLS-1$
        }
    }

    /**
     * Registers the config manager styles: subtitle split and insets, the active-config label, the
     * scope and repository tables, the category buttons, the group heading and the "need help"
     * link button.
     */
    private void registerConfigManagerStyles() {
        MutableStyle style = null;
        //configmanager.subtitle
        {
            style = new MutableStyle();
            // The subtitle split sits at 75 px.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_POSITION, new Extent(75));
            addStyle(SplitPane.class, "configmanager.subtitle", style); //$NON-NLS-1$
        }
        //configmanager.subtitle
        {
            style = new MutableStyle();
            // Insets(0, 0, 0, 5) leaves 5 px at the bottom only.
            style.setProperty(ContentPane.PROPERTY_INSETS, new Insets(0, 0, 0, 5));
            addStyle(ContentPane.class, "configmanager.subtitle", style); //$NON-NLS-1$
        }
        //configmanager.activeconfig
        {
            style = new MutableStyle();
            // The active config name is bold 10 pt Arial.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            addStyle(Label.class, "configmanager.activeconfig", style); //$NON-NLS-1$
        }
        //configmanager.scopetable
        {
            style = new MutableStyle();
            // The sortable scope table uses the same full-width white look and rollover and
            // selection colors as the file chooser table.
            style.setProperty(SortableTable.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("selectionEnabled", Boolean.TRUE);
            style.setProperty("rolloverBackground", ROLLOVER_COLOR);
            style.setProperty("selectionBackground", HIGHLIGHT_COLOR);
            style.setProperty("selectionForeground", Color.WHITE);
            addStyle(SortableTable.class, "configmanager.scopetable", style); //$NON-NLS-1$
        }
        //configmanager.repository
        {
            style = new MutableStyle();
            style.setProperty(TableEx.PROPERTY_BACKGROUND, Color.WHITE);
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("selectionEnabled", Boolean.TRUE);
            style.setProperty("rolloverBackground", ROLLOVER_COLOR);
            style.setProperty("selectionBackground", HIGHLIGHT_COLOR);
            style.setProperty("selectionForeground", Color.WHITE);
            addStyle(TableEx.class, "configmanager.repository", style); //$NON-NLS-1$
        }
        //configmanager.repository.disabled
        {
            style = new MutableStyle();
            // The disabled repository table turns light gray with dark gray text but keeps
            // rollover and selection enabled, so rows still highlight.
            style.setProperty(TableEx.PROPERTY_BACKGROUND, Color.LIGHTGRAY);
            style.setProperty(TableEx.PROPERTY_FOREGROUND, Color.DARKGRAY);
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("selectionEnabled", Boolean.TRUE);
            style.setProperty("rolloverBackground", ROLLOVER_COLOR);
            style.setProperty("selectionBackground", HIGHLIGHT_COLOR);
            style.setProperty("selectionForeground", Color.WHITE);
            addStyle(TableEx.class, "configmanager.repository.disabled", style); //$NON-NLS-1$
        }
        //configmanager.catbutton
        {
            style = new MutableStyle();
            // Category button: the plain button look with black text and without the line-wrap and
            // alignment settings. The selected variant below uses white text, a black border and
            // category_button_active.png.
            style.setProperty(Button.PROPERTY_FOREGROUND, Color.BLACK);
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(1, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_DISABLED_FOREGROUND, Color.LIGHTGRAY);
            style.setProperty("insets", new Insets(5, 2));
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(Button.class, "configmanager.catbutton", style); //$NON-NLS-1$
        }
        //configmanager.catbuttonselected
        {
            style = new MutableStyle();
            style.setProperty(Button.PROPERTY_FOREGROUND, Color.WHITE);
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, Color.BLACK, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(1, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_DISABLED_FOREGROUND, Color.LIGHTGRAY);
            style.setProperty("insets", new Insets(5, 2));
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button_active.png")));
            addStyle(Button.class, "configmanager.catbuttonselected", style); //$NON-NLS-1$
        }
        //configmanager.edit.group
        {
            style = new MutableStyle();
            // The group heading is a bold 10 pt Label, while the LabelEx entry of the same name
            // adds a groupline.gif background image.
            style.setProperty(Label.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            addStyle(Label.class, "configmanager.edit.group", style); //$NON-NLS-1$
        }
        //configmanager.edit.group
        {
            style = new MutableStyle();
            style.setProperty("backgroundImage", new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/groupline.gif")));
            addStyle(LabelEx.class, "configmanager.edit.group", style); //$NON-NLS-1$
        }
        //configmanager.needhelp
        {
            style = new MutableStyle();
            // Same link-like set as template.closeHelp.
            style.setProperty(Button.PROPERTY_BACKGROUND, null);
            style.setProperty(Button.PROPERTY_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(new Extent(1), Color.WHITE, Border.STYLE_NONE));
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_FOREGROUND, new Color(0, 65, 183));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(10, Extent.PT)));
            style.setProperty(Button.PROPERTY_ROLLOVER_FONT, new Font(Font.ARIAL, Font.PLAIN | Font.UNDERLINE, new Extent(10, Extent.PT)));
            addStyle(Button.class, "configmanager.needhelp", style); //$NON-NLS-1$
        }
    }

    /**
     * Registers the repository browser styles: preview tiles, the preview grid, enabled and
     * disabled panes, the detail table, property fields, expandable buttons, toolbar controls, the
     * split separator and the drop-down entries.
     */
    private void registerRepositoryBrowserStyles() {
        MutableStyle style = null;
        //repositorybrowser.previewView
        {
            style = new MutableStyle();
            // Tile-like button 120 by 129 px with wrapped text below the icon, aligned
            // center-bottom. Its 2 px border matches the background, so it stays invisible until
            // rollover shows HIGHLIGHT_COLOR.
            style.setProperty(Button.PROPERTY_FOREGROUND, Color.BLACK);
            style.setProperty(Button.PROPERTY_BACKGROUND, REPORT_SELECT_BACKGROUND_COLOR);
            style.setProperty(Button.PROPERTY_BORDER, new Border(2, REPORT_SELECT_BACKGROUND_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(2, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(2, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty("insets", new Insets(0, 0));
            style.setProperty(Button.PROPERTY_LINE_WRAP, Boolean.TRUE);
            style.setProperty("width", new Extent(120));
            style.setProperty("height", new Extent(129));
            style.setProperty(Button.PROPERTY_TEXT_POSITION, Alignment.ALIGN_BOTTOM);
            style.setProperty("alignment", new Alignment(Alignment.CENTER, Alignment.BOTTOM));
            addStyle(Button.class, "repositorybrowser.previewView", style); //$NON-NLS-1$
        }
        //repositorybrowser.previewView.spacer
        {
            style = new MutableStyle();
            // The spacer grid repeats the tile's 120 by 129 px size and 2 px border, so it takes
            // the same space as a preview button.
            style.setProperty("border", new Border(2, REPORT_SELECT_BACKGROUND_COLOR, Border.STYLE_SOLID));
            style.setProperty("width", new Extent(120));
            style.setProperty("height", new Extent(129));
            addStyle(Grid.class, "repositorybrowser.previewView.spacer", style); //$NON-NLS-1$
        }
        //repositorybrowser.previewViewSelected
        {
            style = new MutableStyle();
            // The selected tile keeps a permanent HIGHLIGHT_COLOR border, uses white text and
            // switches its rollover border to black.
            style.setProperty(Button.PROPERTY_FOREGROUND, Color.WHITE);
            style.setProperty(Button.PROPERTY_BACKGROUND, REPORT_SELECT_BACKGROUND_COLOR);
            style.setProperty(Button.PROPERTY_BORDER, new Border(2, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(2, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(2, Color.BLACK, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty("insets", new Insets(0, 0));
            style.setProperty(Button.PROPERTY_LINE_WRAP, Boolean.TRUE);
            style.setProperty("width", new Extent(120));
            style.setProperty("height", new Extent(129));
            style.setProperty(Button.PROPERTY_TEXT_POSITION, Alignment.ALIGN_BOTTOM);
            style.setProperty("alignment", new Alignment(Alignment.CENTER, Alignment.BOTTOM));
            addStyle(Button.class, "repositorybrowser.previewViewSelected", style); //$NON-NLS-1$
        }
        //repositorybrowser.previewView
        {
            style = new MutableStyle();
            // The preview content pane is filled with the preview background color.
            style.setProperty(Component.PROPERTY_BACKGROUND, REPORT_SELECT_BACKGROUND_COLOR);
            addStyle(ContentPane.class, "repositorybrowser.previewView", style); //$NON-NLS-1$
        }
        //repositorybrowser.previewView
        {
            style = new MutableStyle();
            style.setProperty(Component.PROPERTY_BACKGROUND, REPORT_SELECT_BACKGROUND_COLOR);
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            // The grid's size, autoboxed to an Integer; with Insets(0, 5) each cell gets 5 px
            // above and below.
            style.setProperty("size", 5);
            style.setProperty(Grid.PROPERTY_INSETS, new Insets(0, 5));
            addStyle(Grid.class, "repositorybrowser.previewView", style); //$NON-NLS-1$
        }
        //pane.enabled
        {
            style = new MutableStyle();
            // Enabled panes are white; disabled ones are light gray with dark gray text.
            style.setProperty(Grid.PROPERTY_BACKGROUND, Color.WHITE);
            addStyle(Grid.class, "pane.enabled", style); //$NON-NLS-1$
        }
        //pane.disabled
        {
            style = new MutableStyle();
            style.setProperty(Grid.PROPERTY_BACKGROUND, Color.LIGHTGRAY);
            style.setProperty(Grid.PROPERTY_FOREGROUND, Color.DARKGRAY);
            addStyle(Grid.class, "pane.disabled", style); //$NON-NLS-1$
        }
        //repositorybrowser.detailView
        {
            style = new MutableStyle();
            // The detail table fills its container in both directions, shows BACKGROUND_COLOR rows
            // with light gray header and footer and zero insets, and has an invisible 0 px border.
            style.setProperty(SortableTable.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty("border", new Border(0, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty("width", new Extent(100, Extent.PERCENT));
            style.setProperty("height", new Extent(100, Extent.PERCENT));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("selectionEnabled", Boolean.TRUE);
            style.setProperty("rolloverBackground", ROLLOVER_COLOR);
            style.setProperty("selectionBackground", HIGHLIGHT_COLOR);
            style.setProperty("selectionForeground", Color.WHITE);
            style.setProperty("headerBackground", Color.LIGHTGRAY);
            style.setProperty("footerBackground", Color.LIGHTGRAY);
            style.setProperty("insets", new Insets(0));
            addStyle(SortableTable.class, "repositorybrowser.detailView", style); //$NON-NLS-1$
        }
        //repositorybrowser.properties
        {
            style = new MutableStyle();
            // Property text fields share BACKGROUND_COLOR and a 0 px border with their content
            // pane, so they show no field outline.
            style.setProperty(TextField.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty(TextField.PROPERTY_FOREGROUND, Color.BLACK);
            style.setProperty("border", new Border(0, Color.LIGHTGRAY, Border.STYLE_SOLID));
            addStyle(TextField.class, "repositorybrowser.properties", style); //$NON-NLS-1$
        }
        //repositorybrowser.properties
        {
            style = new MutableStyle();
            style.setProperty(TextArea.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty(TextArea.PROPERTY_FOREGROUND, Color.BLACK);
            style.setProperty("border", new Border(0, Color.LIGHTGRAY, Border.STYLE_SOLID));
            style.setProperty("border", new Border(1, Color.DARKGRAY, Border.STYLE_SOLID));
            addStyle(TextArea.class, "repositorybrowser.properties", style); //$NON-NLS-1$
        }
        //repositorybrowser.properties
        {
            style = new MutableStyle();
            style.setProperty(ContentPane.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            addStyle(ContentPane.class, "repositorybrowser.properties", style); //$NON-NLS-1$
        }
        //repositorybrowser.expandableButtonOpen
        {
            style = new MutableStyle();
            // The open and closed expandable buttons differ only in their icon, navi_down.gif or
            // navi_right.gif.
            style.setProperty(Button.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/navi_down.gif"));
            style.setProperty("insets", new Insets(5, 3));
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, Color.WHITE, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(Button.class, "repositorybrowser.expandableButtonOpen", style); //$NON-NLS-1$
        }
        //repositorybrowser.expandableButtonClosed
        {
            style = new MutableStyle();
            style.setProperty(Button.PROPERTY_BACKGROUND, BACKGROUND_COLOR);
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/navi_right.gif"));
            style.setProperty("insets", new Insets(5, 3));
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, Color.WHITE, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(Button.class, "repositorybrowser.expandableButtonClosed", style); //$NON-NLS-1$
        }
        //repositorybrowser.toolbar
        {
            style = new MutableStyle();
            // The toolbar pane uses the same category_button.png fill as the buttons.
            style.setProperty(ContentPane.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button.png")));
            addStyle(ContentPane.class, "repositorybrowser.toolbar", style); //$NON-NLS-1$
        }
        //repositorybrowser.toolbar
        {
            style = new MutableStyle();
            // Compact toolbar buttons: 2 px insets, a 1 px border in (203,210,216) that turns
            // black when pressed and HIGHLIGHT_COLOR on rollover, and a 9 pt font. searchbarFolder
            // repeats this but sets a HIGHLIGHT_COLOR disabled border instead of a disabled text
            // color.
            style.setProperty("insets", new Insets(2, 2));
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(1, Color.BLACK, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_DISABLED_FOREGROUND, Color.DARKGRAY);
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(9, Extent.PT)));
            addStyle(Button.class, "repositorybrowser.toolbar", style); //$NON-NLS-1$
        }
        //repositorybrowser.splitpane
        {
            style = new MutableStyle();
            // The separator color matches the light border color used by the toolbar and search
            // buttons.
            style.setProperty(SplitPane.PROPERTY_SEPARATOR_COLOR, new Color(203, 210, 216));
            addStyle(SplitPane.class, "repositorybrowser.splitpane", style); //$NON-NLS-1$
        }
        //repositorybrowser.expandableButtonSearchClosed
        {
            style = new MutableStyle();
            // Insets(0, 2, 8, 2) gives 8 px on the right and none on the left. The closed and open
            // search buttons differ only in their icon.
            style.setProperty("insets", new Insets(0, 2, 8, 2));
            style.setProperty(Button.PROPERTY_BORDER, new Border(0, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/navi_right.gif"));
            addStyle(Button.class, "repositorybrowser.expandableButtonSearchClosed", style); //$NON-NLS-1$
        }
        //repositorybrowser.expandableButtonSearchOpen
        {
            style = new MutableStyle();
            style.setProperty("insets", new Insets(0, 2, 8, 2));
            style.setProperty(Button.PROPERTY_BORDER, new Border(0, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            style.setProperty(Button.PROPERTY_ICON, new StaticImageReference("/com/inet/remote/gui/template/images/navi_down.gif"));
            addStyle(Button.class, "repositorybrowser.expandableButtonSearchOpen", style); //$NON-NLS-1$
        }
        //repositorybrowser.expandableButtonSearchDouble
        {
            style = new MutableStyle();
            // The double search button has no icon, 2 px insets and the groupline.gif background
            // image.
            style.setProperty("insets", new Insets(2, 2));
            style.setProperty(Button.PROPERTY_BORDER, new Border(0, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.BOLD, new Extent(10, Extent.PT)));
            style.setProperty(Button.PROPERTY_BACKGROUND_IMAGE, new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/groupline.gif")));
            addStyle(Button.class, "repositorybrowser.expandableButtonSearchDouble", style); //$NON-NLS-1$
        }
        //repositorybrowser.searchbarFolder
        {
            style = new MutableStyle();
            style.setProperty("insets", new Insets(2, 2));
            style.setProperty(Button.PROPERTY_BORDER, new Border(1, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_PRESSED_BORDER, new Border(1, Color.BLACK, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_BORDER, new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_ROLLOVER_ENABLED, Boolean.TRUE);
            style.setProperty(Button.PROPERTY_PRESSED_ENABLED, Boolean.TRUE);
            style.setProperty("disabledBorder", new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty(Button.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(9, Extent.PT)));
            addStyle(Button.class, "repositorybrowser.searchbarFolder", style); //$NON-NLS-1$
        }
        //repositorybrowser.toolbar
        {
            style = new MutableStyle();
            // The toolbar drop-down has zero insets, the light 1 px border, rollover enabled and a
            // 9 pt font matching the toolbar buttons.
            style.setProperty("insets", new Insets(0, 0));
            style.setProperty("border", new Border(1, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty("rolloverRolloverBorder", new Border(1, HIGHLIGHT_COLOR, Border.STYLE_SOLID));
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty(DropDown.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(9, Extent.PT)));
            addStyle(DropDown.class, "repositorybrowser.toolbar", style); //$NON-NLS-1$
        }
        //repositorybrowser.dropdownentry
        {
            style = new MutableStyle();
            // Drop-down entries show white text on HIGHLIGHT_COLOR under the pointer, with 0 px
            // borders and Insets(2, 0), which is 2 px left and right only.
            style.setProperty("insets", new Insets(2, 0));
            style.setProperty("rolloverBackground", HIGHLIGHT_COLOR);
            style.setProperty("rolloverForeground", Color.WHITE);
            style.setProperty("rolloverEnabled", Boolean.TRUE);
            style.setProperty("rolloverBorder", new Border(0, new Color(203, 210, 216), Border.STYLE_SOLID));
            style.setProperty(MenuItem.PROPERTY_FONT, new Font(Font.ARIAL, Font.PLAIN, new Extent(9, Extent.PT)));
            style.setProperty("border", new Border(0, new Color(203, 210, 216), Border.STYLE_SOLID));
            addStyle(MenuItem.class, "repositorybrowser.dropdownentry", style); //$NON-NLS-1$
        }
    }

}
