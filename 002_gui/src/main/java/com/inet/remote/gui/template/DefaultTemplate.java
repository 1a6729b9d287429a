package com.inet.remote.gui.template;

import com.inet.http.servlet.ClientLocale;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;

/**
 * Default template for this application
 */
public class DefaultTemplate extends ContentPane {

    private Label titleLabel;

    private Label iconLabel;

    private Component content;

    private boolean contentLayout = false;

    private Msg messages;

    private Label headingLabel;

    private Label descriptionLabel;

    private SplitPane splitPane;

    private PreventSelectionSplitPane helpSplitPane;

    private boolean embedded = false;

    private Label userLabel;

    private Label userNameLabel;

    private boolean showTips = true;

    /**
     * Create the template
     */
    public DefaultTemplate() {
        messages = new Msg(ClientLocale.getThreadLocale(),
                           "com.inet.remote.gui.i18n.LanguageResources",
                           getClass().getClassLoader());
    }

    /**
     * @param embedded The embedded to set.
     */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * @return Returns the embedded.
     */
    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * Set the layout of this template
     *
     * @param isContentLayout <code>true</code> - use the content layout
     */
    public void setLayout(boolean isContentLayout) {
        // Skip the rebuild only when the layout already matches and a content pane exists; a null
        // content always forces a build, which is what insertContent and setTitle rely on.
        if (contentLayout == isContentLayout && content != null) {
            return;
        }

        contentLayout = isContentLayout;

        // Every child is dropped before rebuilding, so any previously inserted module panel is
        // discarded and must be inserted again.
        removeAll();

        if (contentLayout) {
            splitPane = new SplitPane();
            splitPane.setOrientation(SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM);
            // The description area starts collapsed at 0; setDescription later opens it to 50 when
            // a heading is given.
            splitPane.setSeparatorPosition(new Extent(0));
            splitPane.setStyleName("template.descriptionHeading");
            add(splitPane);

            ContentPane overlay = new ContentPane();
            overlay.setStyleName("template.descriptionHeading");
            Column layout = new Column();
            layout.setStyleName("template.descriptionHeading");
            headingLabel = new Label();
            headingLabel.setStyleName("heading2");
            descriptionLabel = new Label();
            layout.add(headingLabel);
            layout.add(descriptionLabel);
            overlay.add(layout);
            // Order matters: a SplitPane takes its first child as the top pane and the second as
            // the bottom, so the overlay goes in before the content.
            splitPane.add(overlay);

            content = new ContentPane();
            content.setStyleName("template.content");
            splitPane.add(content);
        } else {
            content = new ContentPane();
            content.setStyleName("template.content");
            add(content);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processInput(String name, Object value) {
        // forward refresh requests to the currently displayed module content
        if ("module_refresh_requested".equals(name)) {
            // Only the first child is forwarded to, since insertContent keeps at most one panel in
            // the content pane.
            if (content.getComponentCount() > 0) {
                content.getComponent(0).processInput(name, value);
            }
        } else {
            super.processInput(name, value);
        }
    }

    /**
     * Return <code>true</code> if the help window is visible
     *
     * @return <code>true</code> if help visible
     */
    public boolean isHelpVisible() {
        // Reads helpSplitPane, which no shown code assigns; while the field is unset the help
        // window counts as not visible.
        return helpSplitPane != null && helpSplitPane.getSeparatorPosition().getValue() >= 50;
    }

    /**
     * Insert new content into this panel
     *
     * @param panel the new component to display
     */
    public void insertContent(Component panel) {
        // Builds the content layout on first use so there is a pane to insert into.
        if (content == null) {
            setLayout(true);
        }
        if (content == null) {
            return; // we can not display the module content
        }
        // Replaces the previous module panel; the content pane holds one panel at a time.
        content.removeAll();
        content.add(panel);
    }

    /**
     * @return Returns the currentContentLayout.
     */
    public boolean isCurrentContentLayout() {
        return contentLayout;
    }

    /**
     * Set the new content layout
     *
     * @param currentContentLayout
     *            The currentContentLayout to set.
     */
    public void setCurrentContentLayout(boolean currentContentLayout) {
        // Only the flag changes; the components are not rebuilt, so a following setLayout with the
        // same value returns early if content exists.
        this.contentLayout = currentContentLayout;
    }

    /**
     * @return Returns the titlelabel.
     */
    public Label getTitlelabel() {
        return titleLabel;
    }

    /**
     * @param titlelabel
     *            The titlelabel to set.
     */
    public void setTitlelabel(Label titlelabel) {
        this.titleLabel = titlelabel;
    }

    /**
     * @return Returns the content.
     */
    public Component getContent() {
        return content;
    }

    /**
     * @param content
     *            The content to set.
     */
    public void setContent(Component content) {
        // Replaces the pane that insertContent and processInput address; a null value makes the
        // next insertContent or setTitle rebuild the layout.
        this.content = content;
    }

    /**
     * Set the module title
     *
     * @param title the new title
     * @param titleLine2 the prefix of the window title, may be null
     * @param module the module whose icon is shown
     */
    public void setTitle(String title, String titleLine2, IModule module) {
        if (content == null) {
            setLayout(true);
        }
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        // iconLabel is never assigned in the shown code, so the icon is only set if it is provided
        // elsewhere.
        if (iconLabel != null && module.getIconUrl() != null) {
            iconLabel.setIcon(new StaticImageReference(module.getIconUrl()));
        }
        // With titleLine2 "Users" the window title becomes "Users - Remote Interface"; with null
        // it is just "Remote Interface".
        ApplicationInstance.getActive()
                           .getDefaultWindow()
                           .setTitle((titleLine2 != null ? titleLine2 + " - " : "") + "Remote Interface");
    }

    /**
     * Set the description for the activated module
     *
     * @param heading
     * @param shortDescription
     */
    public void setDescription(String heading, String shortDescription) {
        // The labels exist only after the content layout was built; otherwise only the separator
        // is moved.
        if (showTips && headingLabel != null && descriptionLabel != null) {
            headingLabel.setText(heading == null ? "" : heading);
            descriptionLabel.setText(shortDescription == null ? "" : shortDescription);
            // A null heading collapses the description area to 0; any heading, even empty, opens
            // it to 50.
            splitPane.setSeparatorPosition(new Extent(heading != null ? 50 : 0));
        } else {
            // splitPane is null if the content layout was never built, so this call then throws.
            splitPane.setSeparatorPosition(new Extent(showTips && heading != null ? 50 : 0));
        }
    }

    /**
     * Update the label of the users name
     */
    public void updateUserName() {
        if (userNameLabel == null) {
            return;
        }
        // Falls back to the localized anonymous text when no user is logged in.
        String label = messages.getMsg("gui.label.anonymous");
        final UserAccount currentUser = UserManager.getInstance().getCurrentUserAccount();
        if (currentUser != null) {
            label = currentUser.getDisplayName();
            // userLabel must be set whenever userNameLabel is, otherwise this throws.
            userLabel.setVisible(true);
        } else {
            userLabel.setVisible(false);
        }
        userNameLabel.setText(label);
    }

    /**
     * specify if tips are displayed in the short descriptions
     *
     * @param showTips
     */
    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }
}
