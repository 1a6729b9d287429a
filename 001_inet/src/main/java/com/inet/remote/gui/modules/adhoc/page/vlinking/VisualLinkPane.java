/*
 * Draws one join between two table windows as black line segments with arrow heads, plus a small
 * drop-down menu for choosing the join type, choosing the comparison operator, or deleting the
 * link. The join operator is read and written on the link itself, while the join type is read and
 * written on the link's owner. The caller sets both targets, the placement and the index, then
 * calls layout with the pane's bounds; layout places the menu, lays out the lines and arrows, and
 * refreshes the icons. Both targets must be set before layout, because the lines and arrows take
 * their z-index from the two windows and the arrow choice compares their positions.
 */
package com.inet.remote.gui.modules.adhoc.page.vlinking;

import com.inet.adhoc.base.model.Link;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.ContainerEx;
import echopointng.MenuBar;
import echopointng.MenuButton;
import echopointng.MenuItem;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.AwtImageReference;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.FillImageBorder;
import nextapp.echo2.app.FloatingPane;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * This class represents the "line-connection" that indicates a join in the
 * visual editing-panel. the panel consists of an arrow (start and end) and a
 * menu that enables the joiningType-selection.
 */
public class VisualLinkPane extends ContainerEx implements FloatingPane
{

    /**
     * The four join type icons serve two purposes: createIcon composites them into menu item
     * icons, and updateMenuIcon uses them unchanged as the menu button icon.
     */
    private static final ResourceImageReference iconJoinInner = AdHocResources.getImageReference("JoinType_I.png");

    private static final ResourceImageReference iconJoinLeftOuter = AdHocResources.getImageReference("JoinType_LO.png");

    private static final ResourceImageReference iconJoinRightOuter = AdHocResources.getImageReference("JoinType_RO.png");

    private static final ResourceImageReference iconJoinFullOuter = AdHocResources.getImageReference("JoinType_FO.png");

    /**
     * The six operator icons are picked by join op values 0 to 5 in updateJoinOpIcon and in the
     * constructor.
     */
    private static final ResourceImageReference iconOpEqual = AdHocResources.getImageReference("JoinOp_EQ.png");

    private static final ResourceImageReference iconOpGreaterEqual = AdHocResources.getImageReference("JoinOp_GET.png");

    private static final ResourceImageReference iconOpGreater = AdHocResources.getImageReference("JoinOp_GT.png");

    private static final ResourceImageReference iconOpLesserEqual = AdHocResources.getImageReference("JoinOp_LET.png");

    private static final ResourceImageReference iconOpLesser = AdHocResources.getImageReference("JoinOp_LT.png");

    private static final ResourceImageReference iconOpNotEqual = AdHocResources.getImageReference("JoinOp_NE.png");

    /**
     * This overlay is drawn at the left of a 32x16 item icon by createIcon to mark the current
     * choice.
     */
    private static final ResourceImageReference iconSelected = AdHocResources.getImageReference("Selected.png");

    /**
     * The link is read by every listener; the join operator lives here, and the join type lives on
     * its owner.
     */
    private Link link;

    /**
     * Both target windows must be set before layout, since configureLine and layoutLines read
     * their z-index and updateArrows compares their positions; deleteListener also refreshes both.
     */
    private LinkTableWindow firstTarget;

    private LinkTableWindow secondTarget;

    /**
     * The menu container is 40x20 px and holds the menu bar; layout centers it on the vertical
     * segment or on an edge, depending on placement.
     */
    private ContainerEx menuContainer;

    /**
     * The placement chooses the geometry in layoutLines: 0 and 1 draw a vertical segment inside
     * the pane, 2 and 3 draw it on the left edge, and 4 and 5 draw it on the right edge. Any other
     * value leaves the lines at their 1x1 start and adds no arrows.
     */
    private int placement = 0;

    private MenuButton menuButton;

    /**
     * The action command is the join type number that createMenuItem stored as a string. The type
     * is set on the owner first, so that the icon and arrow refreshes read the new value; the
     * controller is told last.
     */
    private ActionListener joinTypeListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            int command = Integer.parseInt(event.getActionCommand());
            link.getOwner().setJoinType(command);
            updateJoinTypeIcons();
            updateMenuIcon();
            updateArrows();
            controller.updateLinks();
        }
    };

    /**
     * Order matters here, because updateJoinOpIcon finds the item from the link's current
     * operator. For example, going from 0 to 3 first redraws the equal item without the check
     * mark, then sets 3, then draws the lesser item with the check mark.
     */
    private ActionListener joinOpListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            updateJoinOpIcon(false);
            int command = Integer.parseInt(event.getActionCommand());
            link.setJoinOp(command);
            updateJoinOpIcon(true);
        }
    };

    /**
     * The delete item's command of -1 is never parsed here. The link is removed through the
     * controller, and then both windows are refreshed.
     */
    private ActionListener deleteListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            // removes the Link from the controller.
            controller.removeLink(link);
            firstTarget.refreshTable();
            secondTarget.refreshTable();
        }
    };

    /**
     * The panel that owns the links; it is told after join type changes and asked to remove the
     * link on delete.
     */
    private final LinkingPanel controller;

    /**
     * There are four 10x7 arrow heads, at the start and end on each side. layoutLines removes them
     * and re-adds only those its placement uses, and updateArrows decides which of them are
     * visible.
     */
    private ContainerEx leftArrowStart;
    private ContainerEx rightArrowStart;
    private ContainerEx leftArrowEnd;
    private ContainerEx rightArrowEnd;

    /**
     * The join type items are kept so updateJoinTypeIcons can redraw their check marks.
     */
    private MenuItem innerJoinItem;

    private MenuItem rightOuterJoinItem;

    private MenuItem leftOuterJoinItem;

    private MenuItem fullOuterJoinItem;

    /**
     * The operator items are kept so updateJoinOpIcon can redraw the check mark on one of them.
     */
    private MenuItem equalOpItem;

    private MenuItem greaterOpItem;

    private MenuItem greaterEqualOpItem;

    private MenuItem lesserOpItem;

    private MenuItem lesserEqualOpItem;

    private MenuItem notEqualOpItem;

    /**
     * The three black segments are created lazily on the first layoutLines call and repositioned
     * on later calls.
     */
    private ContainerEx lineStart;

    private ContainerEx lineMiddle;

    private ContainerEx lineEnd;

    /**
     * The index shifts the vertical segment and the menu by 30 px per step, so several links
     * between the same region do not overlap; layout raises values of 0 or less to 1.
     */
    private int index = 0;

    /**
     * Sets up the VisualLinkPane.
     *
     * @param controller
     *            the controller
     * @param link
     *            the represented link
     * @param msg
     *            the translation service
     */
    public VisualLinkPane(LinkingPanel controller, Link link, Msg msg)
    {
        super();
        this.controller = controller;
        this.link = link;
        setPosition(2);
        this.menuContainer = new ContainerEx();
        this.menuContainer.setPosition(2);
        this.menuContainer.setWidth(new Extent(40));
        this.menuContainer.setHeight(new Extent(20));
        // Each arrow head has a fixed size of 10x7 px; its position is set later by layoutLines.
        this.leftArrowStart = new ContainerEx();
        this.leftArrowStart.setBackgroundImage(new FillImage(AdHocResources.getImageReference("arrow_left.gif")));
        this.leftArrowStart.setPosition(2);
        this.leftArrowStart.setWidth(new Extent(10));
        this.leftArrowStart.setHeight(new Extent(7));
        this.rightArrowStart = new ContainerEx();
        this.rightArrowStart.setBackgroundImage(new FillImage(AdHocResources.getImageReference("arrow_right.gif")));
        this.rightArrowStart.setPosition(2);
        this.rightArrowStart.setWidth(new Extent(10));
        this.rightArrowStart.setHeight(new Extent(7));

        this.leftArrowEnd = new ContainerEx();
        this.leftArrowEnd.setBackgroundImage(new FillImage(AdHocResources.getImageReference("arrow_left.gif")));
        this.leftArrowEnd.setPosition(2);
        this.leftArrowEnd.setWidth(new Extent(10));
        this.leftArrowEnd.setHeight(new Extent(7));
        this.rightArrowEnd = new ContainerEx();
        this.rightArrowEnd.setBackgroundImage(new FillImage(AdHocResources.getImageReference("arrow_right.gif")));
        this.rightArrowEnd.setPosition(2);
        this.rightArrowEnd.setWidth(new Extent(10));
        this.rightArrowEnd.setHeight(new Extent(7));

        // No icon is set on the button here; layout calls updateMenuIcon so it shows the current
        // join type.
        this.menuButton = new MenuButton();
        this.menuButton.setKeepAlive(false);
        this.menuButton.setLeftOffset(-1);
        this.menuButton.setMenuAlwaysOnTop(true);
        this.menuButton.setStyleName(AdHocStyles.defaultDropDown.getName());
        this.menuButton.setBorder(new Border(0, Color.BLACK, Border.STYLE_NONE));
        this.menuButton.setBackground(null);
        this.menuButton.setInsets(new Insets(0));
        this.menuButton.setOutsets(new Insets(0));
        this.menuButton.setMenuOutsets(new Insets(0));
        this.menuButton.setMenuInsets(new Insets(0));
        this.menuButton.setIconTextMargin(new Extent(0));
        MenuBar menuBar = new MenuBar(this.menuButton);
        menuBar.setStyleName("gibtsnicht");
        menuBar.setBorder(new Border(1, Color.BLACK, Border.STYLE_NONE));
        menuBar.setBackground(null);
        menuBar.setInsets(new Insets(0));
        menuBar.setOutsets(new Insets(0));
        this.menuContainer.add(menuBar);

        MenuButton joinTypeMenu = new MenuButton(msg.getMsg("VisualLink.joinType"));
        joinTypeMenu.setLeftOffset(-2);
        joinTypeMenu.setTopOffset(-1);

        joinTypeMenu.setMenuOutsets(new Insets(0));
        joinTypeMenu.setMenuInsets(new Insets(0));
        joinTypeMenu.setStyleName(AdHocStyles.defaultDropDown.getName());
        joinTypeMenu.setSubmenuImage(AdHocResources.getImageReference("Submenu.png"));

        // The command number equals the join type value that the listener parses, and the last
        // argument adds the check mark when it matches the owner's current type.
        this.innerJoinItem = createMenuItem(0, // cmd-type
                msg.getMsg("VisualLink.inner"), // label
                iconJoinInner, // icon
                this.joinTypeListener, // listener
                0 == link.getOwner().getJoinType());
        joinTypeMenu.add(this.innerJoinItem);

        this.leftOuterJoinItem = createMenuItem(1, msg.getMsg("VisualLink.left_outer"), iconJoinLeftOuter, this.joinTypeListener,
                                           1 == link.getOwner().getJoinType());
        joinTypeMenu.add(this.leftOuterJoinItem);

        this.rightOuterJoinItem = createMenuItem(2, msg.getMsg("VisualLink.right_outer"), iconJoinRightOuter, this.joinTypeListener,
                                            2 == link.getOwner().getJoinType());
        joinTypeMenu.add(this.rightOuterJoinItem);

        this.fullOuterJoinItem = createMenuItem(3, msg.getMsg("VisualLink.full_outer"), iconJoinFullOuter, this.joinTypeListener,
                                           3 == link.getOwner().getJoinType());
        joinTypeMenu.add(this.fullOuterJoinItem);
        this.menuButton.add(joinTypeMenu);

        MenuButton joinOpMenu = new MenuButton(msg.getMsg("VisualLink.linkType"));
        joinOpMenu.setLeftOffset(-2);
        joinOpMenu.setTopOffset(-1);
        joinOpMenu.setMenuOutsets(new Insets(0));
        joinOpMenu.setMenuInsets(new Insets(0));
        joinOpMenu.setStyleName(AdHocStyles.defaultDropDown.getName());
        joinOpMenu.setSubmenuImage(AdHocResources.getImageReference("Submenu.png"));

        // The operator commands 0 to 5 line up with the values returned by link.getJoinOp() and
        // with the cases in updateJoinOpIcon.
        this.equalOpItem = createMenuItem(0, // cmd-type
                msg.getMsg("VisualLink.equal"), // label
                iconOpEqual, // icon
                this.joinOpListener, // listener
                0 == link.getJoinOp());
        joinOpMenu.add(this.equalOpItem);

        this.greaterOpItem = createMenuItem(1, msg.getMsg("VisualLink.greater"), iconOpGreater, this.joinOpListener,
                                           1 == link.getJoinOp());
        joinOpMenu.add(this.greaterOpItem);

        this.greaterEqualOpItem = createMenuItem(2, msg.getMsg("VisualLink.greater_equal"), iconOpGreaterEqual,
                                            this.joinOpListener, 2 == link.getJoinOp());
        joinOpMenu.add(this.greaterEqualOpItem);

        this.lesserOpItem = createMenuItem(3, msg.getMsg("VisualLink.lesser"), iconOpLesser, this.joinOpListener,
                                          3 == link.getJoinOp());
        joinOpMenu.add(this.lesserOpItem);

        this.lesserEqualOpItem = createMenuItem(4, msg.getMsg("VisualLink.lesser_equal"), iconOpLesserEqual,
                this.joinOpListener, 4 == link.getJoinOp());
        joinOpMenu.add(this.lesserEqualOpItem);

        this.notEqualOpItem = createMenuItem(5, msg.getMsg("VisualLink.not_equal"), iconOpNotEqual, this.joinOpListener,
                                        5 == link.getJoinOp());
        joinOpMenu.add(this.notEqualOpItem);

        this.menuButton.add(joinOpMenu);

        // The delete item has no icon, and its command is -1.
        this.menuButton.add(createMenuItem(-1, msg.getMsg("VisualLink.delete"), null, this.deleteListener, false));

        // Only the menu is added now; the line segments and arrow heads are added by layoutLines.
        add(this.menuContainer);
    }

    /**
     * @param index
     *            the index to set
     */
    public void setIndex(int index)
    {
        // The new index takes effect at the next layout call, where values of 0 or less become 1.
        this.index = index;
    }

    /**
     * Updates the icons (with the new state).
     */
    private void updateJoinTypeIcons()
    {
        // All four items are redrawn, so only the item matching the owner's join type keeps the
        // check mark.
        this.innerJoinItem.setIcon(createIcon(iconJoinInner, link.getOwner().getJoinType() == 0));
        this.leftOuterJoinItem.setIcon(createIcon(iconJoinLeftOuter, link.getOwner().getJoinType() == 1));
        this.rightOuterJoinItem.setIcon(createIcon(iconJoinRightOuter, link.getOwner().getJoinType() == 2));
        this.fullOuterJoinItem.setIcon(createIcon(iconJoinFullOuter, link.getOwner().getJoinType() == 3));
    }

    private void updateJoinOpIcon(boolean selected)
    {
        // With no default branch, an operator outside 0 to 5 leaves every item as it is.
        switch (link.getJoinOp())
        {
            case 0:
                this.equalOpItem.setIcon(createIcon(iconOpEqual, selected));
                break;
            case 1:
                this.greaterOpItem.setIcon(createIcon(iconOpGreater, selected));
                break;
            case 2:
                this.greaterEqualOpItem.setIcon(createIcon(iconOpGreaterEqual, selected));
                break;
            case 3:
                this.lesserOpItem.setIcon(createIcon(iconOpLesser, selected));
                break;
            case 4:
                this.lesserEqualOpItem.setIcon(createIcon(iconOpLesserEqual, selected));
                break;
            case 5:
                this.notEqualOpItem.setIcon(createIcon(iconOpNotEqual, selected));
                break;
        }
    }

    /**
     * The command is stored as a decimal string, which the listeners turn back into an int with
     * Integer.parseInt. The update flag draws the check mark into the icon.
     */
    private MenuItem createMenuItem(int command, String text, ResourceImageReference icon, ActionListener listener, boolean update)
    {
        MenuItem result = new MenuItem(text);
        result.setStyleName(AdHocStyles.defaultDropDown.getName());
        result.addActionListener(listener);
        result.setActionCommand(String.valueOf(command));
        if (icon != null)
        {
            result.setIcon(createIcon(icon, update));
        }
        result.setInsets(new Insets(0));
        return result;
    }

    private AwtImageReference createIcon(ResourceImageReference old, boolean update)
    {
        // The canvas is 32x16, with the base icon at x=17 and the check mark at x=0. Unselected
        // items keep the left part transparent, so their labels line up with the selected item.
        BufferedImage resultImage = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = resultImage.getGraphics();
        // The image is loaded from the classpath root by the resource path. Toolkit loads images
        // asynchronously, so the MediaTracker waits up to 2000 ms; after a timeout or an
        // interruption, drawImage draws whatever has loaded.
        Image baseImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/" + old.getResource()));
        MediaTracker tracker = new MediaTracker(new JLabel());
        tracker.addImage(baseImage, 1);
        try
        {
            tracker.waitForAll(2000);
        }
        catch (InterruptedException e)
        {
        }
        g.drawImage(baseImage, 17, 0, null);
        if (update)
        {
            Image secondaryImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/" + iconSelected.getResource()));
            // waitForAll also covers the base image, which is already loaded, so in effect it
            // waits only for the overlay.
            tracker.addImage(secondaryImage, 2);
            try
            {
                tracker.waitForAll(2000);
            }
            catch (InterruptedException e)
            {
            }
            g.drawImage(secondaryImage, 0, 0, null);
        }
        // Wrapping the painted image lets Echo2 serve it as a component icon.
        AwtImageReference result = new AwtImageReference(resultImage);
        return result;
    }

    /**
     * @return the link
     */
    public Link getLink()
    {
        return this.link;
    }

    /**
     * @param source
     *            the component to set
     */
    public void setFirstTarget(LinkTableWindow source)
    {
        this.firstTarget = source;
    }

    /**
     * @return the component
     */
    public LinkTableWindow getFirstTarget()
    {
        return this.firstTarget;
    }

    /**
     * @param target
     *            the component to set
     */
    public void setSecondTarget(LinkTableWindow target)
    {
        this.secondTarget = target;
    }

    /**
     * @return the component
     */
    public LinkTableWindow getSecondTarget()
    {
        return this.secondTarget;
    }

    /**
     * Positions this pane, its menu and its lines within the given bounds.
     *
     * @param rectangle
     *            the bounds of this pane
     */
    public void layout(Rectangle rectangle)
    {
        // The pane's bounds come straight from the rectangle; the menu and line positions below
        // are relative to it.
        setLeft(new Extent(rectangle.x));
        setWidth(new Extent(rectangle.width));
        setTop(new Extent(rectangle.y));
        setHeight(new Extent(rectangle.height));
        if (this.index <= 0)
        {
            this.index = 1;
        }
        // The menu button icon and the join type check marks are refreshed on each layout, which
        // is the first time the button gets an icon.
        updateMenuIcon();
        updateJoinTypeIcons();
        // The insets come from the border of the first target's style, but only if it is a
        // FillImageBorder; otherwise they stay zero. They shift the lines so they meet the
        // windows' visible edges.
        Insets insets = new Insets(0);
        ApplicationInstance app = ApplicationInstance.getActive();
        if (app != null)
        {
            Style temp = app.getStyle(getFirstTarget().getClass(), getFirstTarget().getStyleName());
            if (temp != null)
            {
                Object oo = temp.getProperty("border");
                if (oo instanceof FillImageBorder)
                {
                    insets = ((FillImageBorder) oo).getBorderInsets();
                }
            }
        }
        // The full top inset is used, but only half the left inset. Both are passed to
        // layoutLines.
        int top = insets.getTop().getValue();
        int left = insets.getLeft().getValue() / 2;

        // By default, which applies to placements 2 and 3, the 40 px menu is centered on the left
        // edge, giving -20.
        int menuLeft = 0 - this.menuContainer.getWidth().getValue() / 2;
        if (placement == 0 || placement == 1)
        {
            // For example, with width 200 and index 2, the menu left is 100 + 30 - 20 = 110, which
            // centers it on the vertical segment drawn by layoutLines.
            menuLeft = rectangle.width / 2 + 30 * (index - 1) - this.menuContainer.getWidth().getValue() / 2;
        }
        else
        {
            if (placement == 4 || placement == 5)
            {
                // For placements 4 and 5, the menu is centered on the right edge; with width 200
                // this gives 180.
                menuLeft = rectangle.width - this.menuContainer.getWidth().getValue() / 2;
            }
        }
        // For example, with height 100 and a top inset of 5, the menu top is 50 - 10 + 5 = 45,
        // which centers it vertically.
        int menuTop = rectangle.height / 2 - this.menuContainer.getHeight().getValue() / 2 + top;
        this.menuContainer.setLeft(new Extent(menuLeft));
        this.menuContainer.setTop(new Extent(menuTop));
        layoutLines(rectangle, top, left);
    }

    private void updateMenuIcon()
    {
        // There is no default branch, so a join type outside 0 to 3 keeps the previous button
        // icon.
        switch (link.getOwner().getJoinType())
        {
            case 0:
                this.menuButton.setIcon(iconJoinInner);
                break;
            case 1:
                this.menuButton.setIcon(iconJoinLeftOuter);
                break;
            case 2:
                this.menuButton.setIcon(iconJoinRightOuter);
                break;
            case 3:
                this.menuButton.setIcon(iconJoinFullOuter);
                break;
        }
    }

    private void layoutLines(Rectangle rectangle, int top, int left)
    {
        // The segments are created once at 1x1 and added as children; the placement branches below
        // set their real geometry.
        if (lineStart == null)
        {
            lineStart = configureLine(null, 1, 1, 1, 1);
            add(lineStart);
        }
        if (lineMiddle == null)
        {
            lineMiddle = configureLine(null, 1, 1, 1, 1);
            add(lineMiddle);
        }
        if (lineEnd == null)
        {
            lineEnd = configureLine(null, 1, 1, 1, 1);
            add(lineEnd);
        }

        // All arrows are removed first, so that only those the current placement positions are
        // children afterwards.
        remove(this.leftArrowStart);
        remove(this.rightArrowStart);
        remove(this.leftArrowEnd);
        remove(this.rightArrowEnd);
        int middle = rectangle.width / 2;
        if (placement == 0)
        {
            // In placement 0, the top segment runs from the vertical segment to the right edge,
            // and the bottom segment runs from the left edge to it. For example, with width 200,
            // index 1 and left 0, the top spans 100 to 200 and the bottom spans 0 to 100.
            configureLine(lineStart, middle + 30 * (index - 1), 0 + top, middle - 30 * (index - 1) + left, 1);
            configureLine(lineMiddle, middle + 30 * (index - 1), 0 + top, 1, rectangle.height);
            configureLine(lineEnd, 0 - left, rectangle.height + top, middle + 30 * (index - 1) + left, 1);

            this.leftArrowStart.setLeft(new Extent(0 - left));
            this.leftArrowStart.setTop(new Extent(rectangle.height - 3 + top));
            add(this.leftArrowStart);
            this.rightArrowStart.setLeft(new Extent(rectangle.width - 10 + left));
            this.rightArrowStart.setTop(new Extent(-3 + top));
            add(this.rightArrowStart);
        }
        else if (placement == 1)
        {
            // Placement 1 mirrors placement 0: the top segment starts at the left edge, the bottom
            // segment ends at the right edge, and the arrows swap between top and bottom.
            configureLine(lineStart, 0 - left, 0 + top, middle + 30 * (index - 1) + left, 1);
            configureLine(lineMiddle, middle + 30 * (index - 1), 0 + top, 1, rectangle.height);
            configureLine(lineEnd, middle + 30 * (index - 1), rectangle.height + top, middle - 30 * (index - 1) + left, 1);
            this.leftArrowStart.setLeft(new Extent(0 - left));
            this.leftArrowStart.setTop(new Extent(-3 + top));
            add(this.leftArrowStart);
            this.rightArrowStart.setLeft(new Extent(rectangle.width - 10 + left));
            this.rightArrowStart.setTop(new Extent(rectangle.height - 3 + top));
            add(this.rightArrowStart);
        }
        else if (placement == 2 || placement == 3)
        {
            // The vertical segment sits on the left edge at x=0 and spans the full height.
            add(configureLine(lineMiddle, 0, 0 + top, 1, rectangle.height));
            if (placement == 2)
            {
                // In placement 2, the top segment spans the whole width, while the bottom segment
                // is only 30*index px long; with index 1, the bottom arrow's left is at 20 plus
                // the inset.
                configureLine(lineStart, 0, 0 + top, rectangle.width + left, 1);
                configureLine(lineEnd, 0, rectangle.height + top, 30 * index + left, 1);
                this.rightArrowStart.setLeft(new Extent(rectangle.width - 10 + left));
                this.rightArrowStart.setTop(new Extent(-3 + top));
                add(this.rightArrowStart);
                this.rightArrowEnd.setLeft(new Extent(30 * index - 10 + left));
                this.rightArrowEnd.setTop(new Extent(rectangle.height - 3 + top));
                add(this.rightArrowEnd);
            }
            else
            {
                // Placement 3 swaps placement 2: the short 30*index segment is at the top and the
                // full-width one is at the bottom.
                configureLine(lineStart, 0, 0 + top, 30 * index + left, 1);
                configureLine(lineEnd, 0, rectangle.height + top, rectangle.width + left, 1);
                this.rightArrowStart.setLeft(new Extent(30 * index - 10 + left));
                this.rightArrowStart.setTop(new Extent(-3 + top));
                add(this.rightArrowStart);
                this.rightArrowEnd.setLeft(new Extent(rectangle.width - 10 + left));
                this.rightArrowEnd.setTop(new Extent(rectangle.height - 3 + top));
                add(this.rightArrowEnd);
            }
        }
        else
        {
            if (placement == 4 || placement == 5)
            {
                // The vertical segment sits on the right edge, at x equal to the width.
                add(configureLine(lineMiddle, rectangle.width, 0 + top, 1, rectangle.height));
                if (placement == 4)
                {
                    configureLine(lineStart, 0 - left, 0 + top, rectangle.width + left, 1);
                    // In placement 4, the bottom segment is 30*index px long and ends at the right
                    // edge; for example, with width 200, index 1 and left 0, it starts at 170.
                    configureLine(lineEnd, rectangle.width - 30 * index - left, rectangle.height + top, 30 * index + left, 1);
                    this.leftArrowStart.setLeft(new Extent(0 - left));
                    this.leftArrowStart.setTop(new Extent(-3 + top));
                    add(this.leftArrowStart);
                    this.leftArrowEnd.setLeft(new Extent(rectangle.width - 30 * index - left));
                    this.leftArrowEnd.setTop(new Extent(rectangle.height - 3 + top));
                    add(this.leftArrowEnd);
                }
                else
                {
                    // Placement 5 swaps placement 4: the short segment is at the top, and the
                    // full-width one is at the bottom.
                    configureLine(lineStart, rectangle.width - 30 * index - left, 0 + top, 30 * index + left, 1);
                    configureLine(lineEnd, 0 - left, rectangle.height + top, rectangle.width + left, 1);
                    this.leftArrowStart.setLeft(new Extent(rectangle.width - 30 * index - left));
                    this.leftArrowStart.setTop(new Extent(-3 + top));
                    add(this.leftArrowStart);
                    this.leftArrowEnd.setLeft(new Extent(0 - left));
                    this.leftArrowEnd.setTop(new Extent(rectangle.height - 3 + top));
                    add(this.leftArrowEnd);
                }
            }
        }
        // The lines take the lower z-index of the two windows, and the menu and arrows sit one
        // above it; for example, windows at 5 and 8 give lines at 5 and arrows and menu at 6.
        int zIndex = Math.min(firstTarget.getZIndex(), secondTarget.getZIndex()) + 1;
        this.menuContainer.setZIndex(zIndex);
        this.leftArrowStart.setZIndex(zIndex);
        this.leftArrowEnd.setZIndex(zIndex);
        this.rightArrowStart.setZIndex(zIndex);
        this.rightArrowEnd.setZIndex(zIndex);

        // Arrow visibility is set last, after the arrows have been re-added for this placement.
        updateArrows();
    }

    private void updateArrows()
    {
        // Every arrow is hidden first, so each case only has to show the arrows it needs. Type 0
        // shows none, and type 3 shows all four, including any that layoutLines did not add for
        // this placement.
        leftArrowStart.setVisible(false);
        leftArrowEnd.setVisible(false);
        rightArrowStart.setVisible(false);
        rightArrowEnd.setVisible(false);
        switch (link.getOwner().getJoinType())
        {
            case 0:
                this.leftArrowStart.setVisible(false);
                this.leftArrowEnd.setVisible(false);
                this.rightArrowStart.setVisible(false);
                this.rightArrowEnd.setVisible(false);
                break;
            case 1:
                if (placement == 0 || placement == 1)
                {
                    // For placements 0 and 1 the windows' x positions are compared; for example,
                    // if the first window is at x 50 and the second at x 300, only the right start
                    // arrow is shown.
                    if (getFirstTarget().getPositionX().getValue() <= getSecondTarget().getPositionX().getValue())
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(true);
                        this.rightArrowEnd.setVisible(false);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(true);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                }
                else if (placement == 3 || placement == 2)
                {
                    // For placements 2 to 5 the comparison uses the windows' y positions instead
                    // of x.
                    if (getFirstTarget().getPositionY().getValue() <= getSecondTarget().getPositionY().getValue())
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(true);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(true);
                        this.rightArrowEnd.setVisible(false);
                    }

                }
                else if (placement == 5 || placement == 4)
                {
                    if (getFirstTarget().getPositionY().getValue() <= getSecondTarget().getPositionY().getValue())
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(true);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(true);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                }
                break;
            case 2:
                // Type 2 shows the arrow opposite to the one type 1 shows for the same placement
                // and window order.
                if (placement == 0 || placement == 1)
                {
                    if (getFirstTarget().getPositionX().getValue() <= getSecondTarget().getPositionX().getValue())
                    {
                        this.leftArrowStart.setVisible(true);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(true);
                        this.rightArrowEnd.setVisible(false);
                    }
                }
                else if (placement == 3 || placement == 2)
                {
                    if (getFirstTarget().getPositionY().getValue() <= getSecondTarget().getPositionY().getValue())
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(true);
                        this.rightArrowEnd.setVisible(false);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(true);
                    }
                }
                else if (placement == 5 || placement == 4)
                {
                    if (getFirstTarget().getPositionY().getValue() <= getSecondTarget().getPositionY().getValue())
                    {
                        this.leftArrowStart.setVisible(true);
                        this.leftArrowEnd.setVisible(false);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                    else
                    {
                        this.leftArrowStart.setVisible(false);
                        this.leftArrowEnd.setVisible(true);
                        this.rightArrowStart.setVisible(false);
                        this.rightArrowEnd.setVisible(false);
                    }
                }
                break;
            case 3:
                this.leftArrowStart.setVisible(true);
                this.leftArrowEnd.setVisible(true);
                this.rightArrowStart.setVisible(true);
                this.rightArrowEnd.setVisible(true);
                break;
        }
    }

    /**
     * Passing null creates a new absolutely sized black pane; an existing pane is reused. The
     * z-index is the lower of the two windows', which puts lines beneath the arrows and menu, so
     * both targets must be set. The pane is returned so callers can store it or add it.
     */
    private ContainerEx configureLine(ContainerEx pane, int xPos, int yPos, int width, int height)
    {
        int zIndex = Math.min(firstTarget.getZIndex(), secondTarget.getZIndex());
        if (pane == null)
        {
            pane = new ContainerEx();
            pane.setPosition(2);
            pane.setBackground(Color.BLACK);
        }
        pane.setWidth(new Extent(width));
        pane.setHeight(new Extent(height));
        pane.setLeft(new Extent(xPos));
        pane.setTop(new Extent(yPos));
        pane.setZIndex(zIndex);
        return pane;
    }

    /**
     * @param placement the placement to set
     */
    public void setPlacement(int placement)
    {
        // The new placement takes effect at the next layout call, which repositions the menu and
        // lines and chooses the arrows.
        this.placement = placement;
    }
}
