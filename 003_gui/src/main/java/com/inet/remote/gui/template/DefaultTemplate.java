/*
 * Hosts a single module component inside an Echo2 content pane, optionally below a collapsible
 * heading area (a heading and a description) held in a split pane. setLayout builds either the
 * split structure or a plain inner content pane. insertContent and setTitle build the split layout
 * on demand when no content pane exists yet. setDescription fills the heading labels and opens or
 * collapses the heading by moving the split separator. processInput passes module refresh requests
 * to the inserted component, and updateUserName shows the current account name when a user label
 * is present.
 */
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

public class DefaultTemplate extends ContentPane
{

    private Label titleLabel;

    private Label iconLabel;

    private Component content;

    /**
     * True while the split-pane layout with heading is active; setCurrentContentLayout changes
     * only this flag and never rebuilds the components.
     */
    private boolean contentLayout = false;

    private Msg messages;

    private Label headingLabel;

    private Label descriptionLabel;

    private SplitPane splitPane;

    private PreventSelectionSplitPane helpSplitPane;

    private boolean embedded = false;

    private Label userIcon;

    private Label userNameLabel;

    private boolean showTips = true;


    public DefaultTemplate()
    {
        // The client locale of the constructing thread is captured once here, so later messages
        // from this instance use that locale.
        messages = new Msg( ClientLocale.getThreadLocale(), "com.inet.remote.gui.i18n.LanguageResources",
                            this.getClass().getClassLoader() );
    }

    public void setEmbedded( boolean embedded )
    {
        this.embedded = embedded;
    }

    public boolean isEmbedded()
    {
        return embedded;
    }

    /**
     * @param contentLayout the contentLayout to set
     */
    public void setLayout( boolean contentLayout )
    {
        // The content null check forces the first call to build a layout even when the requested
        // value equals the default false flag.
        if( this.contentLayout == contentLayout && content != null )
        {
            return;
        }

        this.contentLayout = contentLayout;

        // Discards the previous inner content pane together with any inserted module component, so
        // callers must call insertContent again after switching layouts.
        removeAll();
        // replace the layout
        if( this.contentLayout )
        {
            splitPane = new SplitPane();
            splitPane.setOrientation( 5 );
            // A separator at 0 keeps the heading collapsed until setDescription opens it.
            splitPane.setSeparatorPosition( new Extent( 0 ) );
            splitPane.setStyleName( "template.descriptionHeading" );
            add( splitPane );

            // content heading
            ContentPane heading = new ContentPane();
            heading.setStyleName( "template.descriptionHeading" );
            Column column = new Column();
            column.setStyleName( "template.descriptionHeading" );
            headingLabel = new Label();
            headingLabel.setStyleName( "heading2" );
            descriptionLabel = new Label();
            column.add( headingLabel );
            column.add( descriptionLabel );
            heading.add( column );
            // The heading is added before the content, so it becomes the first pane of the split
            // pane and the content the second.
            splitPane.add( heading );

            // the content
            content = new ContentPane();
            content.setStyleName( "template.content" );
            splitPane.add( content );

        }
        else
        {
            content = new ContentPane();
            content.setStyleName( "template.content" );
            this.add( content );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processInput( String inputName, Object inputValue )
    {
        // Only the first child of content receives the refresh request, which matches
        // insertContent keeping exactly one child; every other input takes the ContentPane default
        // path.
        if( "module_refresh_requested".equals( inputName ) )
        {
            if( content.getComponentCount() > 0 )
            {
                Component component = content.getComponent( 0 );
                component.processInput( inputName, inputValue );
            }
        }
        else
        {
            super.processInput( inputName, inputValue );
        }
    }

    /**
     * @return is help visible
     */
    public boolean isHelpVisible()
    {
        // Help counts as hidden while no help split pane has been assigned.
        return helpSplitPane != null && helpSplitPane.getSeparatorPosition().getValue() >= 50;
    }

    /**
     * @param comp the component to show as content
     */
    public void insertContent( Component comp )
    {
        if( content == null )
        {
            setLayout( true );
        }
        if( content == null )
        {
            return;
        }
        // Clearing first keeps content at a single child, which processInput relies on when it
        // forwards refresh requests to index 0.
        content.removeAll();
        content.add( comp );
    }

    /**
     * @return the contentLayout
     */
    public boolean isCurrentContentLayout()
    {
        return contentLayout;
    }

    /**
     * @param currentContentLayout the contentLayout to set
     */
    public void setCurrentContentLayout( boolean currentContentLayout )
    {
        // A later setLayout call with the same value returns early while content exists, so
        // setting this flag alone leaves the displayed structure unchanged.
        this.contentLayout = currentContentLayout;
    }


    /**
     * @return the titlelabel
     */
    public Label getTitlelabel()
    {
        return titleLabel;
    }

    /**
     * @param titlelabel the titlelabel to set
     */
    public void setTitlelabel( Label titlelabel )
    {
        this.titleLabel = titlelabel;
    }

    /**
     * @return the content
     */
    public Component getContent()
    {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent( Component content )
    {
        // Only the reference is replaced and the component is not added to this pane;
        // insertContent and processInput then work on this component.
        this.content = content;
    }

    /**
     * @param title the current module title
     * @param windowTitle the window title prefix, may be null
     * @param module the current module
     */
    public void setTitle( String title, String windowTitle, IModule module )
    {
        if( content == null )
        {
            setLayout( true );
        }
        if( titleLabel != null )
        {
            titleLabel.setText( title );
        }

        // When iconLabel is set, module must be non-null because getIconUrl is called on it.
        if( iconLabel != null && module.getIconUrl() != null )
        {
            iconLabel.setIcon( new StaticImageReference( module.getIconUrl() ) );
        }

        // update the window title
        ApplicationInstance.getActive().getDefaultWindow().setTitle( ( windowTitle != null ? windowTitle + " - " : "" )
                + "Remote Interface" );
    }

    /**
     * Set description to the parameter.
     *
     * @param heading heading text
     * @param shortDescription information text
     */
    public void setDescription( String heading, String shortDescription )
    {
        // With tips off or without heading labels, the labels are left untouched; for example,
        // showTips false gives separator 0, and showTips true with a non-null heading gives 50.
        if( !showTips || ( headingLabel == null || descriptionLabel == null ) )
        {
            splitPane.setSeparatorPosition( new Extent( showTips && heading != null ? 50 : 0 ) );
            return;
        }
        headingLabel.setText( heading == null ? "" : heading );
        descriptionLabel.setText( shortDescription == null ? "" : shortDescription );
        // A null heading collapses the heading pane to 0, while both labels are still cleared to
        // empty text.
        splitPane.setSeparatorPosition( new Extent( heading != null ? 50 : 0 ) );
    }

    /**
     * Update the user name after current user was changed
     */
    public void updateUserName()
    {
        if( userNameLabel == null )
        {
            return;
        }
        // The localized anonymous text is kept unless a current account exists, in which case its
        // display name replaces it.
        String loginName = messages.getMsg("gui.label.anonymous");
        UserAccount uacc = UserManager.getInstance().getCurrentUserAccount();
        if( uacc != null )
        {
            loginName = uacc.getDisplayName();
            // userIcon is dereferenced whenever userNameLabel is non-null, so both labels must be
            // assigned together.
            userIcon.setVisible( true );
        }
        else
        {
            userIcon.setVisible( false );
        }
        userNameLabel.setText( loginName );
    }

    /**
     * @param showTips whether the description heading is shown
     */
    public void setShowTips( boolean showTips )
    {
        // Affects only later setDescription calls; the current separator position stays as it is.
        this.showTips = showTips;
    }
}
