/*
 * Defines the application's named Echo2 styles as enum constants and registers them into a
 * MutableStyleSheet. Each constant's constructor splits its argument list into a style name, the
 * component classes it is bound to, key/value property pairs and parent style references.
 * registerAllStyles visits the constants in declaration order, and registerStyle builds each style
 * through getStyle. getStyle merges in any parent styles already present in the stylesheet, then
 * applies the constant's own properties. Parents are looked up in the stylesheet rather than in
 * the enum, so a parent must be registered before its children, and declaration order ensures that
 * for parents given as constants.
 */
package com.inet.remote.gui.style;

import com.inet.remote.gui.StaticImageReference;

import echopointng.DropDown;
import echopointng.LabelEx;
import echopointng.Menu;
import echopointng.MenuButton;
import echopointng.MenuItem;
import echopointng.TableEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import nextapp.echo2.app.MutableStyle;
import nextapp.echo2.app.MutableStyleSheet;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;

/**
 *
 * The default style bindings for common adhoc components.<br>
 * Each style has a name, the component classes it is bound to, its own
 * properties and optionally parent styles whose content is inherited.
 *
 */
public enum AdHocStyles
{
	/**
	 * These single-property colour styles are bound to Component.class and serve mostly as
	 * parents. A child names them by (Component.class, name), so the name strings, including the
	 * differing "adhoc"/"adHoc" casing, must match exactly.
	 */
	foregroundActive("adhoc.default.foreground.active", Component.class, "foreground", Color.BLACK),
	foregroundInctive("adhoc.default.foreground.inactive", Component.class, "foreground", Color.DARKGRAY),
	contentBackground("adHoc.default.contentBackground", Component.class, "background", Color.WHITE),
	contrastBackground("adHoc.default.contrastBackground", Component.class, "background",DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR),
	pageBackground("adHoc.default.pageBackground", Component.class, "background", DefaultStyle.BACKGROUND_COLOR),
	/**
	 * Split pane to be used around the toolbarRow.
	 */
	toolbarHelperSplit("adhoc.toolbar.helperSplit",SplitPane.class,"separatorPosition",new Extent(255),"separatorWidth",new Extent(0)),
	/**
	 * Main toolbar.
	 * toolbarHelperSplit should be used around this.
	 */
	toolbarRow("adhoc.toolbar.row",Row.class,"insets",new Insets(3,3,3,2),"cellSpacing",new Extent(2),"alignment",new Alignment(Alignment.LEFT,Alignment.CENTER)),
	/**
	 * Default toolbar background image.
	 */
	toolbarBgImage("adhoc.toolbar.bgImage",ContentPane.class,"backgroundImage",new FillImage(new StaticImageReference("/com/inet/adhoc/base/images/bar_bg_50.png"))),
	/**
	 * small toolbar background image.
	 */
	toolbarBgImageSmall("adhoc.toolbar.bgImageSmall",ContentPane.class,"backgroundImage",new FillImage(new StaticImageReference("/com/inet/adhoc/base/images/bar_bg_40.png"))),
	/**
	 * Secondary (aligned bottom right) toolbar.
	 */
	toolbarHelperRow("adhoc.toolbar.helperRow",Row.class,"insets",new Insets(3,18,3,2),"cellSpacing",new Extent(2),"alignment",new Alignment(Alignment.RIGHT,Alignment.BOTTOM)),
	/**
	 * Base for the toolbar and navigation buttons declared below, which inherit its borders,
	 * rollover/pressed flags and 9pt Arial font.
	 */
	buttonToolbarDefault("adhoc.button.toolbarDefault",Button.class,"insets",new Insets(2,2),"border",new Border(1,new Color(203,210,216),Border.STYLE_SOLID),"pressedBorder",new Border(1,Color.BLACK,Border.STYLE_SOLID), "rolloverBorder",new Border(1,DefaultStyle.HIGHLIGHT_COLOR,Border.STYLE_SOLID), "rolloverEnabled",Boolean.TRUE, "pressedEnabled",Boolean.TRUE, "disabledForeground",Color.DARKGRAY, "font",new Font(Font.ARIAL,Font.PLAIN,new Extent(9,Extent.PT))),

	/**
	 * Small button style, based on the default button style.
	 */
	buttonSmall("adhoc.button.small",Button.class,new StyleReference("",Button.class)),

	/**
	 * pressedEnabled repeats the value inherited from buttonToolbarDefault; own properties are
	 * applied after parent content, so this entry decides the result either way.
	 */
	buttonToolbar("adhoc.toolbar.button", Button.class,"pressedEnabled", Boolean.TRUE, buttonToolbarDefault),
	buttonToolbarActive("adhoc.toolbar.button.active", Button.class,"backgroundImage",new FillImage(new StaticImageReference("/com/inet/adhoc/base/images/toolbar/background.png")),buttonToolbarDefault),
	/**
	 * The first/prev/next/last buttons differ only in their icon and disabledIcon pair; every
	 * other property comes from buttonToolbarDefault.
	 */
	buttonFirst("adhoc.button.first",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/start.gif"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/start_disabled.gif"),buttonToolbarDefault),
	buttonPrev("adhoc.button.prev",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/back.gif"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/back_disabled.gif"),buttonToolbarDefault),
	buttonNext("adhoc.button.next",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/next.gif"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/next_disabled.gif"),buttonToolbarDefault),
	buttonLast("adhoc.button.last",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/end.gif"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/end_disabled.gif"),buttonToolbarDefault),


	buttonExport("adhoc.button.export",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/export.png"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/export_disabled.png"),buttonToolbarDefault),
	buttonSnapshot("adhoc.button.snapshot",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/snapshot.png"),"disabledIcon", new StaticImageReference("/com/inet/adhoc/base/images/snapshot_disabled.png"),buttonToolbarDefault),


	/**
	 *  warning button
	 */
	buttonWarning("adhoc.button.warning",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/warning.gif"),"border", new Border(1,DefaultStyle.BACKGROUND_COLOR, Border.STYLE_NONE),"pressedBorder", new Border(1,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_NONE), "rolloverBorder", new Border(1,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_NONE), "pressedEnabled", Boolean.FALSE, "rolloverEnabled", Boolean.FALSE, "insets",new Insets(0),"foreground",Color.RED,"backgroundImage",null,"lineWrap",Boolean.FALSE, "iconTextMargin", new Extent(5)),

	buttonVerify("adhoc.button.verify", Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/verify.gif"), "border", new Border(1,DefaultStyle.BACKGROUND_COLOR, Border.STYLE_SOLID), "pressedBorder", new Border(1,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_SOLID), "rolloverBorder", new Border(1,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_SOLID), "pressedEnabled", Boolean.TRUE, "rolloverEnabled", Boolean.TRUE, "insets",new Insets(0),"foreground",null,"backgroundImage",null,"height",new Extent(32),"width",new Extent(32)),


	/**
	 * Button style for pictogram buttons.
	 */
	buttonPictogram("adhoc.button.pictogram", Button.class,"border", new Border(2,DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR, Border.STYLE_SOLID),"pressedBorder", new Border(2,Color.LIGHTGRAY, Border.STYLE_SOLID),"rolloverBorder", new Border(2,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_SOLID),"pressedEnabled", Boolean.TRUE,"rolloverEnabled", Boolean.TRUE,"insets",new Insets(0,0),"lineWrap",Boolean.TRUE,"width",new Extent(120),"height",new Extent(129),"textPosition", Alignment.ALIGN_BOTTOM,"alignment",new Alignment(Alignment.CENTER,Alignment.BOTTOM)),

	/**
	 * Only foreground, border and rolloverBorder are replaced; pressedBorder, size, insets and
	 * alignment still come from buttonPictogram.
	 */
	buttonPictogramSelected("adhoc.button.pictogram.selected", Button.class,"foreground", Color.WHITE,"border", new Border(2,DefaultStyle.HIGHLIGHT_COLOR, Border.STYLE_SOLID), "rolloverBorder", new Border(2,Color.BLACK, Border.STYLE_SOLID), buttonPictogram),
	/**
	 * Button that adds a column source.
	 */
	buttonAddColumn("adhoc.button.columnSource",Button.class,"border",new Border(0,Color.LIGHTGRAY,Border.STYLE_NONE),"rolloverBackground", DefaultStyle.HIGHLIGHT_COLOR),


	buttonChartSelect("adhoc.button.chartSelect",Button.class,"insets",new Insets(0),"rolloverEnabled",Boolean.TRUE,"background",Color.WHITE,"border", new Border(1,Color.WHITE, Border.STYLE_SOLID), "rolloverBorder",new Border(1,new Color(239,190,153), Border.STYLE_SOLID)),
	/**
	 * The selected variant changes only the two border colours; insets, background and rollover
	 * flag are inherited from buttonChartSelect.
	 */
	buttonChartSelectSelected("adhoc.button.chartSelect.selected",Button.class,"border",new Border(1,DefaultStyle.ORANGE_HIGHLIGHT, Border.STYLE_SOLID),"rolloverBorder",new Border(1,DefaultStyle.ORANGE_HIGHLIGHT, Border.STYLE_SOLID), buttonChartSelect),
	buttonSort("adhoc.button.sort",Button.class,"border",new Border(0,Color.LIGHTGRAY, Border.STYLE_NONE),"insets",new Insets(0,0),"rolloverEnabled",Boolean.TRUE,"rolloverBackground", DefaultStyle.HIGHLIGHT_COLOR),

	/**
	 * The sort arrows add just an icon on top of buttonSort's borderless, rollover-highlighted
	 * look.
	 */
	buttonSortUp("adhoc.button.sort.up",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/move_up.gif"),buttonSort),
	buttonSortDown("adhoc.button.sort.down",Button.class,"icon", new StaticImageReference("/com/inet/adhoc/base/images/move_down.gif"),buttonSort),

	buttonCsvUpload("adhoc.button.csvUpload",Button.class,"border",new Border(2,DefaultStyle.BACKGROUND_COLOR,Border.STYLE_SOLID),"pressedBorder", new Border(2,DefaultStyle.HIGHLIGHT_COLOR,Border.STYLE_SOLID),"rolloverBorder", new Border(2,DefaultStyle.HIGHLIGHT_COLOR,Border.STYLE_SOLID), "pressedEnabled", Boolean.TRUE,"rolloverEnabled", Boolean.TRUE,"lineWrap",Boolean.FALSE,"disabledForeground",Color.LIGHTGRAY,"insets",new Insets(4,1),"textAlignment", Alignment.ALIGN_CENTER,"foreground",Color.WHITE,"font",new Font(Font.ARIAL,Font.BOLD,new Extent(10,Extent.PT)),"backgroundImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/category_button_active.png"))),


	/**
	 * The parent is the stylesheet's Label entry stored under the empty name. If the stylesheet
	 * holds no such entry, getStyle skips it and the style has no properties at all.
	 */
	labelOnPageBG("adhoc.label.pageBG",Label.class,new StyleReference("",Label.class)),
	/**
	 * Two parents are merged in order, labelOnPageBG first and the stylesheet's "bold" Label style
	 * second.
	 */
	labelOnPageBGBold("adhoc.label.pageBG.bold",Label.class,labelOnPageBG,new StyleReference("bold",Label.class)),
	labelOnPageBGheading1("adhoc.label.pageBG.H1",Label.class,labelOnPageBG,new StyleReference("heading1",Label.class)),
	labelHint("adhoc.label.hint",Label.class,"font",new Font(Font.ARIAL,Font.BOLD,new Extent(12,Extent.PT)),"foreground",Color.LIGHTGRAY),


	checkBox("adhoc.checkbox",CheckBox.class,new StyleReference("",CheckBox.class)),

	/**
	 * Bound to two classes, so registerStyle stores the same style under Label and under LabelEx.
	 * Its parent labelOnPageBG is looked up under Label only, that parent's first class.
	 */
	exportGroup("adhoc.export.group",Label.class, LabelEx.class,"font",new Font(Font.ARIAL,Font.ITALIC,new Extent(10,Extent.PT)), "backgroundImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/groupline.gif")),labelOnPageBG  ),
	rulerUnits("adhoc.ruler.units",Label.class,"font",new Font(Font.ARIAL,Font.PLAIN,new Extent(12,Extent.PX)),labelOnPageBG),

	labelHintSmall("adhoc.label.hint.small",Label.class,"foreground",Color.DARKGRAY,"font",new Font(Font.ARIAL,Font.BOLD,new Extent(9,Extent.PT))),
	labelHintSmallError("adhoc.label.hint.small.error",Label.class,"foreground",Color.RED,"font",new Font(Font.ARIAL,Font.BOLD,new Extent(9,Extent.PT))),


	/**
	 * The inherited white background is found under (Component.class,
	 * "adHoc.default.contentBackground"), because contentBackground's first class is Component.
	 */
	columPageCount("adhoc.column.pagecount",Column.class,"border",new Border(1,Color.BLACK,Border.STYLE_SOLID),contentBackground),
	columPageCountInactive("adhoc.column.pagecount.inactive",Column.class,"border",new Border(1,Color.DARKGRAY,Border.STYLE_SOLID),"background",Color.LIGHTGRAY),
	/**
	 * The value 5 is autoboxed to an Integer, as is -1 for popUpLeftOffset further down.
	 */
	gridPictograms("adhoc.grid.pictograms",Grid.class,"width",new Extent(97,Extent.PERCENT),"size",5,"insets",new Insets(0,0)),
	gridTableWrapper("adhoc.grid.tablewrapper",Grid.class,"insets",new Insets(1),"border",new Border(1,Color.BLACK,Border.STYLE_SOLID),contentBackground),
	/**
	 * With no own properties, the result is gridTableWrapper's content followed by
	 * pageBackground's background, added in that order.
	 */
	gridTableWrapperDisabled("adhoc.grid.tablewrapper.disabled",Grid.class,gridTableWrapper,pageBackground),
	gridPreviewSpacer("adhoc.grid.spacer",Grid.class,"width",new Extent(124),"height",new Extent(133)),

	textAreaDefault("adhoc.textarea.default",TextArea.class,contentBackground,new StyleReference("",TextArea.class)),
	textFieldDefault("adhoc.textfield.default",TextField.class,contentBackground,new StyleReference("",TextField.class)),
	/**
	 * Shared parent of the table styles below: rollover and selection colours and a 99% width.
	 */
	tableRolloverBase("adhoc.default.table",Table.class,"rolloverEnabled",Boolean.TRUE,"rolloverBackground",DefaultStyle.ROLLOVER_COLOR, "rolloverForeground", Color.BLACK,"selectionEnabled",Boolean.TRUE,"selectionBackground",DefaultStyle.HIGHLIGHT_COLOR,"selectionForeground",Color.WHITE, "width",new Extent(99,Extent.PERCENT)),

	tableList("adhoc.table.list",Table.class,contentBackground, tableRolloverBase),

	/**
	 * A table that is used for chart crosstab display.
	 */
	tableChartCrossTab("adhoc.table.chartCrosstab",Table.class,TableEx.class,"border",new Border(1,Color.WHITE, Border.STYLE_NONE),"insets",new Insets(0),tableRolloverBase,contentBackground),
	/**
	 * Its own selectionEnabled FALSE overrides the TRUE inherited from tableRolloverBase. Parents
	 * are merged first and own properties are set last, so the final value is FALSE.
	 */
	tableRollover("adhoc.table.rollover",Table.class, TableEx.class, "border",new Border(1,Color.WHITE, Border.STYLE_NONE),"selectionEnabled",Boolean.FALSE,"insets",new Insets(3,1),contentBackground, tableRolloverBase    ),

	/**
	 * TableEx is its only class, so it is registered under TableEx alone and getPrimaryClass
	 * returns TableEx.
	 */
	tableUpload("adhoc.table.upload",TableEx.class,"border",new Border(new Extent(1),Color.WHITE, Border.STYLE_NONE),contentBackground, tableRolloverBase    ),

	/**
	 * Base for the three wrapper panes below, which add a black outer background, a white inner
	 * background or the contrast background.
	 */
	tableWrapperBase("adhoc.table.wrapper.base",ContentPane.class,"insets",new Insets(1)	 ),
	tableWrapperOuter("adhoc.table.wrapper.outer",ContentPane.class,"background",Color.BLACK,tableWrapperBase),
	tableWrapperInner("adhoc.table.wrapper.inner", ContentPane.class, tableWrapperBase, contentBackground),
	tableWrapperInnerDisabled("adhoc.table.wrapper.inner.disabled", ContentPane.class, tableWrapperBase, contrastBackground),

	tableWrapperHeader("adhoc.table.wrapper.header", Label.class,new StyleReference("bold",Label.class)),


	/**
	 * Parent of the viewer, table-wrapper, header and report-select split styles.
	 */
	splitDefault("adhoc.split",SplitPane.class,"separatorColor",DefaultStyle.BACKGROUND_COLOR,"separatorWidth",new Extent(5),"separatorHeight",new Extent(5)),
	splitViewer("adhoc.split.viewer",SplitPane.class,"separatorHorizontalImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/separator.jpg")),"separatorVerticalImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/separator.jpg")),splitDefault),

	splitRulerMarkerImage("adhoc.split.rulerMarker.image",SplitPane.class,"separatorHorizontalImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/markerEcho.gif")),"separatorColor",DefaultStyle.BACKGROUND_COLOR),
	splitRulerMarkerNoImage("adhoc.split.rulerMarker.noimage",SplitPane.class,"separatorHorizontalImage",null, "separatorColor",DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR),

	/**
	 * Its own WHITE separatorColor replaces splitDefault's colour while keeping its 5-pixel
	 * separator size.
	 */
	tableWrapperSplit("adhoc.table.wrapper.split",SplitPane.class,"separatorColor",Color.WHITE, splitDefault),
	splitHeader("adhoc.split.header",SplitPane.class,"separatorColor",Color.WHITE, splitDefault),
	splitReportSelect("adhoc.split.reportSelect",SplitPane.class,"separatorPosition",new Extent(200),"resizable",Boolean.TRUE, splitDefault),



	/**
	 * Bound to MenuItem, so children that name this constant as a parent look it up under
	 * MenuItem.class.
	 */
	defaultDropDown("adhoc.dropDown.default",MenuItem.class,"border",new Border(0,Color.BLACK,Border.STYLE_NONE),"insets",new Insets(0,0),"rolloverEnabled",Boolean.TRUE,"rolloverBorder",new Border(0,Color.BLACK,Border.STYLE_NONE),"rolloverBackground",DefaultStyle.HIGHLIGHT_COLOR,"outsets",new Insets(0,0),contentBackground),
	/**
	 * Registered under both MenuButton and Menu. The parent defaultDropDown is still fetched under
	 * MenuItem, its first class.
	 */
	defaultDropDownButton("adhoc.dropDown.default.button",MenuButton.class,Menu.class,"submenuImage",null,"menuBackgroundImage",null,"rolloverEnabled",Boolean.FALSE,defaultDropDown,contentBackground),
	menuChartSelect("adhoc.chart.selectMenu",SelectField.class,contentBackground),

	/**
	 * Finds buttonSmall under (Button.class, "adhoc.button.small"), which in turn carries the
	 * stylesheet's unnamed Button style.
	 */
	buttonInTable("adhoc.button.inTable",Button.class,buttonSmall),
	buttonInTableHeader("adhoc.button.inTableHeader",Button.class,"disabledForeground",Color.BLACK,buttonSmall),



	dropDownChartSelect("adhoc.dropDown.chartSelect",DropDown.class,"outsets",new Insets(2),"insets",new Insets(0),"border",new Border(1,Color.BLACK,Border.STYLE_SOLID),"rolloverEnabled",Boolean.FALSE,"background",Color.WHITE,"popUpLeftOffset",-1,"popUpBorder",new Border(1,Color.BLACK,Border.STYLE_SOLID)),
	/**
	 * Overrides outsets, insets and border of dropDownChartSelect; popUp settings, background and
	 * rollover flag are inherited.
	 */
	dropDownChartSelectActive("adhoc.dropDown.chartSelect.active",DropDown.class,"outsets",new Insets(0),"insets",new Insets(0),"border",new Border(3,DefaultStyle.ORANGE_HIGHLIGHT, 6),dropDownChartSelect),


	defaultSelect("adhoc.select.default",SelectField.class,"border",new Border(1,Color.LIGHTGRAY, Border.STYLE_SOLID),"background",Color.WHITE,"insets",new Insets(0,0),"width",new Extent(99,Extent.PERCENT)),


	/**
	 * These panel styles consist of a parent background only, apart from pagePanel's insets and
	 * the red error background.
	 */
	viewerBackground("adhoc.panel.viewer",ContentPane.class,contrastBackground),
	reportSelectBackground("adhoc.panel.reportSelect",ContentPane.class,contrastBackground),
	rulerMarkerBackground("adhoc.panel.rulerMarker",ContentPane.class,"background", DefaultStyle.REPORT_SELECT_BACKGROUND_COLOR),
	wizardBackground("adhoc.panel.wizard",ContentPane.class,pageBackground),
	errorBackground("adhoc.panel.error",ContentPane.class,"background", Color.RED),
	pagePanel("adhoc.panel.page",ContentPane.class,"insets",new Insets(5,5),pageBackground),

	paneRulerMM("adhoc.pane.ruler.mm",ContentPane.class,"backgroundImage",new FillImage(new StaticImageReference("/com/inet/adhoc/base/images/ruler.gif"))),
	paneRulerInch("adhoc.pane.ruler.inch",ContentPane.class,"backgroundImage",new FillImage(new StaticImageReference("/com/inet/adhoc/base/images/rulerIN.gif"))),
	/**
	 * The title background image and frame border are set here; the content background comes from
	 * contentBackground.
	 */
	windowVisualLinking("adhoc.window.visualLinking",WindowPane.class,"border",new FillImageBorder(new Color( 128, 128, 128 ),new Insets( 2, 1, 2, 2 ),new Insets( 2, 1, 2, 2 )),"insets",new Insets(2,2),"titleBackgroundImage",new FillImage(new StaticImageReference("/com/inet/remote/gui/template/images/VOTableHeader.png")), contentBackground),
	/**
	 * Merges the stylesheet's unnamed WindowPane style first, then pageBackground.
	 */
	windowDialog("adhoc.window.dialog",WindowPane.class,new StyleReference("",WindowPane.class), pageBackground);


	/**
	 * Own properties keyed by property name. A key repeated in the constructor arguments keeps
	 * only its last value, and HashMap iteration gives no fixed order when they are applied.
	 */
	private final HashMap<String,Object> properties= new HashMap<String, Object>();

	/**
	 * Key under which the style is stored for each bound class and looked up by child styles.
	 */
	private String name;

	/**
	 * Never empty after construction; the first entry is the class under which child styles look
	 * this style up.
	 */
	private List<Class<?>> componentClasses=new ArrayList<Class<?>>();
	/**
	 * Order matters: getStyle merges parents in this list's order.
	 */
	private List<StyleReference> parentStyles=new ArrayList<AdHocStyles.StyleReference>();

	/**
	 * Expects the style name, then the component classes, then key/value property pairs
	 * and finally the parent styles.
	 */
	AdHocStyles(Object... vals) {
		// An empty argument list would leave nothing to read a name from, so it is rejected before
		// vals[0] is read.
		if (vals.length==0){
			throw new IllegalArgumentException("Style name and parameters required");
		}
		if (!(vals[0] instanceof String)){
			throw new IllegalArgumentException("Style name required as parameter 1");
		}
		name=(String)vals[0];
		// The index is shared by the three loops below, and each loop resumes where the previous
		// one stopped. For buttonSortUp the arguments are name, Button.class, "icon", image,
		// buttonSort. Index 1 is a class, 2 and 3 form a property pair, and 4 stops the pair loop
		// and becomes a parent.
		int i=1;
		// Collects the leading run of Class arguments; the first non-Class value ends the run.
		for (;i<vals.length;i++){
			if (!(vals[i] instanceof Class)){
				break;
			}
			componentClasses.add((Class<?>) vals[i]);
		}
		if (componentClasses.size()==0){
			throw new IllegalArgumentException("At least one component class to bind to has to be defined");
		}

		// Only the key slot is checked, so a value may be of any type, including null or a Class.
		// A parent in a key position ends the pairs.
		for (;i<vals.length;i+=2){
			if (vals[i] instanceof AdHocStyles||vals[i] instanceof StyleReference){
				break;
			}
			if (!(vals[i] instanceof String)){
				throw new IllegalArgumentException("Every odd parameter after the classes has to be a key name(String)");
			}
			// Catches an odd trailing key such as a lone "width" with no value after it.
			if (i+1==vals.length){
				throw new IllegalArgumentException("Missing property value for the last key( "+vals[i]+")");
			}
			properties.put((String) vals[i],vals[i+1]);
		}
		// Everything left must be a parent. A String or other value after the first parent makes
		// the constructor throw.
		for (;i<vals.length;i++){
			if (vals[i] instanceof AdHocStyles){
				AdHocStyles style=(AdHocStyles) vals[i];
				// A parent constant is referenced as a constant declared earlier, because Java
				// rejects forward references among enum constants. It is therefore fully
				// constructed here, and its first class is always present.
				parentStyles.add(new StyleReference(style.getName(),style.componentClasses.get(0)));
			}else if (vals[i] instanceof StyleReference){
				parentStyles.add((StyleReference) vals[i]);
			}else {
				throw new IllegalArgumentException("Parent AdHocStyle key expected at index "+i);
			}
		}
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The constructor rejects constants without a class, so every constant returns its first
	 * declared class.
	 */
	public Class<?> getPrimaryClass() {
		if (componentClasses.size()>0){
			return componentClasses.get(0);
		}
		return Component.class;
	}

	/**
	 * Builds a new style on each call without registering it. Parents missing from the stylesheet
	 * are skipped silently, so the result depends on what was registered before this call.
	 */
	public MutableStyle getStyle(MutableStyleSheet stylesheet){
		MutableStyle style=new MutableStyle();
		for(StyleReference ref:parentStyles){
			Style sty=stylesheet.getStyle(ref.getStyleClass(),ref.getStyleName());
			if (sty!=null){
				style.addStyleContent(sty);
			}
		}
		// Own properties are set after all parent content, so they override any inherited value
		// with the same name.
		for(Map.Entry<String,Object> ent:properties.entrySet()){
			style.setProperty(ent.getKey(),ent.getValue());
		}
		return style;
	}

	/**
	 * The same MutableStyle instance is stored under every bound class, so later changes to it are
	 * seen through all of them.
	 */
	public void registerStyle(MutableStyleSheet stylesheet){
		MutableStyle style=getStyle(stylesheet);
		for(Class<?> cls:componentClasses){
			stylesheet.addStyle(cls,name,style);
		}
	}


	/**
	 * values() returns the constants in declaration order, so each AdHocStyles parent is
	 * registered before the styles that inherit from it.
	 */
	public static void registerAllStyles(MutableStyleSheet stylesheet){
		AdHocStyles[] vals=AdHocStyles.values();
		for(AdHocStyles val:vals){
			val.registerStyle(stylesheet);
		}
	}

	/**
	 * Immutable pair of style name and class used as the lookup key into the stylesheet. It serves
	 * both for parents given as constants and for styles defined only in the stylesheet.
	 */
	private static class StyleReference{
		private final String styleName;
		private final Class<?> styleClass;

		public StyleReference(String styleName, Class<?> styleClass) {
			this.styleName = styleName;
			this.styleClass = styleClass;
		}

		/**
		 * @return the styleName
		 */
		public String getStyleName() {
			return styleName;
		}

		/**
		 * @return the styleClass
		 */
		public Class<?> getStyleClass() {
			return styleClass;
		}


	}
}
