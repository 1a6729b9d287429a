/*
 * Opens a modal Echo2 window for browsing the server's file system and picking a file or a
 * directory; the constructor builds the window and shows it. The left table lists roots, drives
 * and home locations, the right table lists the current directory, and a row of path buttons above
 * shows each ancestor. Clicks on both tables go through one shared listener: a click on a root or
 * a quick second click on the same entry opens it through navigateTo(), and a single click in the
 * directory table copies the name into the filename field. OK runs validateEntry(), which resolves
 * the field against the current directory into selectedFile, and then closes the window. The
 * caller's WindowPaneListener reads getResult() and getSelectedFile() once the window closes.
 */
package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.lib.core.OS;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;
import echopointng.TableEx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.AwtImageReference;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.DefaultTableCellRenderer;
import nextapp.echo2.app.table.DefaultTableModel;
import nextapp.echo2.webcontainer.ContainerContext;

/**
 * File chooser
 */
@InternalApi
public class ServerFileChooser
{
    /** The user has canceled the dialog. */
    public static final int RESULT_CANCEL = 0;

    /** The users pressed OK. */
    public static final int RESULT_OK = 1;

    /** this filechooser is a dialog for opening and saving files. */
    public static final int CHOOSER_FILE = 0;

    /** this filechooser is a dialog for selecting a directory. */
    public static final int CHOOSER_DIRECTORY = 1;

    /** The answer of the user dialog. */
    private int result = RESULT_CANCEL;

    /** The type of the dialog, CHOOSER_FILE or CHOOSER_DIRECTORY. */
    private final int chooserType;

    /** The Echo2 label for displaying the current location in the path panel. */
    private LabelEx locationLabel;

    /** The (Java SE) file chooser. */
    private JFileChooser fileChooser;

    /** The file system view. */
    private FileSystemView fileSystemView;

    /**
     * Right-hand table showing the current directory's contents through directoryModel.
     */
    private TableEx directoryTable;

    /**
     * Row holding the location label at index 0, followed by one button for each ancestor of the
     * current directory.
     */
    private Row pathRow;

    /**
     * Left-hand table of roots, drives and home locations; a single click on an entry opens it.
     */
    private TableEx rootsTable;

    /**
     * Holds the rows of directoryTable and the current directory that validateEntry() resolves
     * names against.
     */
    private DirectoryTableModel directoryModel;

    /** The field where to enter a filename. */
    private TextField fileNameField;

    /**
     * State of the previous table click, used to detect a second click on the same file in the
     * same table within 1000 ms.
     */
    private TableEx lastTable;
    private File lastFile;
    private long lastClickTime;

    /**
     * The OK button; its handler is okAction.
     */
    private Button okButton;

    /** The selected file. */
    private File selectedFile;

    /**
     * Validation and close handler shared by the OK button, Enter in the filename field and a
     * double-click on a file.
     */
    private ActionListener okAction;

    /**
     * Read only when OK is pressed, so it can still be set after the constructor has shown the
     * window.
     */
    private boolean acceptMissingDirectories = false;

    /**
     * Constructor
     *
     * @param chooserType as a int
     * @param listener as a WindowPaneListener
     */
    public ServerFileChooser( int chooserType, WindowPaneListener listener )
    {
        this( chooserType, ".", listener );
    }

    /**
     * Constructor
     *
     * @param chooserType as a int
     * @param startingDir a initial directory
     * @param listener as a WindowPaneListener
     */
    public ServerFileChooser( int chooserType, String startingDir, WindowPaneListener listener )
    {
        this.chooserType = chooserType;
        result = RESULT_CANCEL;

        // Any failure here leaves fileChooser null; every later use either checks for null or
        // catches Throwable and falls back.
        try
        {
            fileChooser = new JFileChooser();
        }
        catch( Throwable t )
        {
            // the Swing file chooser is optional
        }
        if( fileChooser != null )
        {
            try
            {
                fileSystemView = fileChooser.getFileSystemView();
            }
            catch( Throwable t )
            {
                // fall back to the default file system view below
            }
        }

        // If the chooser's view cannot be obtained, the platform default view is tried;
        // fileSystemView may still stay null, and the renderer's and navigateTo()'s catch blocks
        // then absorb the resulting errors.
        if( fileSystemView == null )
        {
            try
            {
                fileSystemView = FileSystemView.getFileSystemView();
            }
            catch( Throwable t )
            {
                // no file system view available
            }
        }

        final Locale locale = ApplicationInstance.getActive().getLocale();
        final Msg msg = new Msg(locale, "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader());

        final WindowPane window = new WindowPane( msg.getMsg(
            chooserType == CHOOSER_FILE ? "gui.label.filechooser" : "gui.label.directorychooser" ), new Extent( 600 ),
            new Extent( 450 ) );
        window.setModal( true );
        window.setResizable( true );
        window.setDefaultCloseOperation( WindowPane.DISPOSE_ON_CLOSE );
        window.setInsets(new Insets(10));


        // Window layout: a 40 px path row on top; below it a 45 px button row at the bottom; above
        // that a 40 px filename strip; the remaining space holds the split between roots (150 px
        // wide) and directory.
        final SplitPane rootPanel = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 40 ) );
        pathRow = new Row();
        pathRow.setInsets(new Insets(10));
        pathRow.setCellSpacing(new Extent( 0 ));
        locationLabel = new LabelEx(msg.getMsg("gui.label.location"));
        locationLabel.setInsets( new Insets(0, 0, 5, 0) );
        pathRow.add(locationLabel);
        rootPanel.add( pathRow );

        final SplitPane panel = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 45 ) );
        rootPanel.add( panel );

        final SplitPane secondPanel = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 40 ) );
        final Grid fileNamePanel = new Grid(1);
        fileNamePanel.setInsets(new Insets(10, 5));
        fileNamePanel.setWidth(new Extent( 100, Extent.PERCENT ));
        fileNamePanel.setHeight(new Extent( 100, Extent.PERCENT ));

        fileNameField = new TextField();
        fileNameField.setWidth(new Extent(100, Extent.PERCENT));
        fileNamePanel.add(fileNameField);
        secondPanel.add( fileNamePanel );

        final Row buttonRow = new Row();
        buttonRow.setInsets(new Insets(10));
        buttonRow.setAlignment(Alignment.ALIGN_RIGHT);
        buttonRow.setCellSpacing(new Extent( 5 ));
        panel.add( buttonRow );
        panel.add( secondPanel );

        // The two tables sit side by side in a resizable horizontal split whose separator starts
        // 150 px from the left.
        SplitPane splitPane = new PreventSelectionSplitPane();
        splitPane.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        splitPane.setSeparatorPosition( new Extent( 150 ) );
        splitPane.setResizable( true );
        splitPane.setSeparatorWidth( new Extent( 2 ) );

        secondPanel.add( splitPane );

        // Shared by both tables for File cells: each label gets the file's system icon and its
        // display name instead of the default text.
        final DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer()
        {

            @Override
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                Component component = super.getTableCellRendererComponent( table, value, column, row );
                if( component instanceof Label )
                {
                    Label l = (Label)component;
                    l.setLineWrap( false );
                    l.setStyleName( "plain" );

                    if( value instanceof File )
                    {
                        final File file = (File)value;

                        BufferedImage bimg;

                        Icon icon;
                        // On Mac the JFileChooser supplies the icon, elsewhere the file system
                        // view; any error, including a null view, falls back to the look and
                        // feel's generic folder or file icon.
                        try
                        {
                            if( OS.isMac() && fileChooser != null )
                            {
                                icon = fileChooser.getIcon( file );
                            }
                            else
                            {
                                icon = fileSystemView.getSystemIcon( file );
                            }
                        }
                        catch( Throwable t ) // Swing
                        {
                            // fall back to the icons of the look and feel
                            icon = UIManager.getIcon( file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon" );
                        }

                        // The Swing icon is painted into an ABGR image so that Echo2 can send it
                        // to the browser as an AwtImageReference.
                        if( icon != null )
                        {
                            bimg = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(),
                                BufferedImage.TYPE_4BYTE_ABGR );
                            icon.paintIcon( null, bimg.getGraphics(), 0, 0 );
                            l.setIcon( new AwtImageReference( bimg ) );
                        }
                        // The Unix root "/" gets a localized label instead of its path.
                        boolean linuxRoot = "/".equals(file.getAbsolutePath());
                        if( linuxRoot)
                        {
                            l.setText(msg.getMsg("gui.label.filesystem"));
                        }
                        else
                        {
                            // Text is chosen in order: system display name, then file name, then
                            // the full path; for example a root like "C:\" has an empty name, so
                            // its path is shown if no display name is found.
                            String str = "";
                            try
                            {
                                if( OS.isMac() && fileChooser != null )
                                {
                                    str = fileChooser.getName( file );
                                }
                                else
                                {
                                    str = fileSystemView.getSystemDisplayName( file );
                                }
                            }
                            catch( Throwable t )
                            {
                                // use the file name below
                            }
                            if( str.length() == 0 )
                            {
                                str = file.getName();
                            }

                            if( str.length() == 0 )
                            {
                                str = file.toString();
                            }
                            l.setText( str );
                        }
                    }
                }
                return component;
            }
        };
        // Handles clicks from both tables. The clicked File is read from column 0 of the selected
        // row.
        final ActionListener actionListener = new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                Object source = e.getSource();

                if( source instanceof TableEx )
                {
                    TableEx table = ((TableEx)source);
                    // Echo2's getValueAt takes the column first and the row second.
                    Object result = table.getModel().getValueAt( 0, table.getSelectionModel().getMinSelectedIndex() );
                    if( (result instanceof File) )
                    {
                        File file = (File)result;

                        // a click on a root or a second click on the same file within a second opens it
                        if( !rootsTable.equals( source )
                            && !((System.currentTimeMillis() - lastClickTime < 1000) && table.equals( lastTable ) && file.equals( lastFile )) )
                        {
                            // Only the directory table fills the field. In directory mode a
                            // separator is appended, so clicking folder "docs" gives "docs"
                            // followed by the separator.
                            if( table.equals( directoryTable ) )
                            {
                                String filename = "";
                                if( chooserType == CHOOSER_DIRECTORY )
                                {
                                    filename = file.getName() + File.separator;
                                }
                                else
                                {
                                    filename = file.getName();
                                }
                                fileNameField.setText( filename );
                            }
                        }
                        else
                        {
                            // Opening a readable, existing directory navigates into it; opening an
                            // existing regular file behaves like pressing OK, using the name that
                            // the first click already put into the field.
                            if( file.isDirectory() && file.exists() && file.canRead() )
                            {
                                navigateTo( file );
                            }
                            else if( file.isFile() && file.exists() )
                            {
                                // The table's event is passed on unchanged; okAction only
                                // validates and closes and does not inspect it.
                                okAction.actionPerformed( e );
                            }
                        }
                        // clear the selection of the other table
                        if( !table.equals( directoryTable ) )
                        {
                            directoryTable.getSelectionModel().clearSelection();
                        }
                        else if( !table.equals( rootsTable ) )
                        {
                            rootsTable.getSelectionModel().clearSelection();
                        }

                        // Recorded after handling, so for example a click at 5000 ms followed by
                        // one at 5600 ms on the same file in the same table counts as opening it
                        // (600 < 1000).
                        lastClickTime = System.currentTimeMillis();
                        lastTable = table;
                        lastFile = file;

                    }
                }
            }
        };
        final Grid diskPaneTopGrid = new Grid(1);
        diskPaneTopGrid.setInsets(new Insets(10, 0, 5, 0));
        diskPaneTopGrid.setWidth(new Extent( 100, Extent.PERCENT ));
        diskPaneTopGrid.setHeight(new Extent( 100, Extent.PERCENT ));

        final Grid diskPanePanel = new Grid(1);
        diskPaneTopGrid.add(diskPanePanel);
        diskPanePanel.setBackground(Color.WHITE);
        diskPanePanel.setInsets(new Insets(0));
        diskPanePanel.setWidth(new Extent( 100, Extent.PERCENT ));
        diskPanePanel.setHeight(new Extent( 100, Extent.PERCENT ));

        // The roots are collected once, when the model is constructed, and are not refreshed while
        // the window is open.
        rootsTable = new TableEx(new RootsTableModel(fileSystemView));
        GridLayoutData diskGridLayout = new GridLayoutData();
        diskGridLayout.setAlignment(Alignment.ALIGN_TOP);
        rootsTable.setLayoutData( diskGridLayout );
        rootsTable.setStyleName("serverfilechooser");
        rootsTable.setHeaderVisible(false);
        // Single selection guarantees that getMinSelectedIndex() in the click handler points to
        // the one clicked row.
        rootsTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        diskPanePanel.add(rootsTable);

        rootsTable.setDefaultRenderer( File.class, cellRenderer );
        rootsTable.addActionListener( actionListener );

        splitPane.add( diskPaneTopGrid );

        final Grid panePanelGrid = new Grid(1);
        panePanelGrid.setInsets(new Insets(10, 0, 5, 0));
        panePanelGrid.setWidth(new Extent( 100, Extent.PERCENT ));
        panePanelGrid.setHeight(new Extent( 100, Extent.PERCENT ));

        final Grid panePanel = new Grid(1);
        panePanelGrid.add(panePanel);
        panePanel.setBackground(Color.WHITE);
        panePanel.setInsets(new Insets(0));
        panePanel.setWidth(new Extent( 100, Extent.PERCENT ));
        panePanel.setHeight(new Extent( 100, Extent.PERCENT ));

        // The directory model starts empty and is filled by the navigateTo() call at the end of
        // the constructor.
        directoryModel = new DirectoryTableModel();
        directoryTable = new TableEx(directoryModel);
        directoryTable.setLayoutData( diskGridLayout );
        directoryTable.setHeaderVisible(false);
        directoryTable.setStyleName("serverfilechooser");
        panePanel.add(directoryTable);

        directoryTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        directoryTable.setDefaultRenderer( File.class, cellRenderer );

        directoryTable.addActionListener( actionListener );

        splitPane.add( panePanelGrid );

        if(listener != null)
        {
            window.addWindowPaneListener( listener );
        }

        okButton = new Button(msg.getMsg("gui.label.ok"));
        okAction = new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // On invalid input an error dialog opens and the window stays open with result
                // unchanged.
                if( !validateEntry() )
                {
                    new MessageDialog(msg.getMsg("gui.error.novalidentry.title"), msg.getMsg( "gui.error.novalidentry.msg" ), 2);
                    return;
                }
                // result is set before userClose() so that closing listeners see RESULT_OK
                // together with the selectedFile that validateEntry() stored.
                result = RESULT_OK;
                window.userClose();
            }
        };
        okButton.addActionListener(okAction);
        fileNameField.addActionListener(okAction);

        final Button cancelButton = new Button(msg.getMsg("gui.label.cancel"));
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                result = RESULT_CANCEL;
                // Cancel clears any file stored by an earlier failed or successful validation, so
                // getSelectedFile() returns null after a cancel.
                selectedFile = null;
                window.userClose();
            }
        });

        // button order depending on platform
        String platform = ((ContainerContext)ApplicationInstance.getActive().getContextProperty(
            ContainerContext.CONTEXT_PROPERTY_NAME )).getClientProperties().getString( "navigatorPlatform").toLowerCase();
        // The client platform is lowercased; values starting with "win" put OK first, and any
        // other platform puts Cancel first.
        if( platform.startsWith("win"))
        {
            buttonRow.add(okButton);
            buttonRow.add(cancelButton);
        }
        else
        {
            buttonRow.add(cancelButton);
            buttonRow.add(okButton);
        }

        window.add( rootPanel );
        // The first navigation canonicalizes the starting directory, which defaults to ".", so the
        // path buttons can climb to the file system root.
        navigateTo( new File( startingDir ) );

        ApplicationInstance active = ApplicationInstance.getActive();
        active.getDefaultWindow().getContent().add( window );

        // The filename field gets focus so the user can type a name and press Enter, which
        // triggers okAction.
        active.setFocusedComponent( fileNameField );

        window.setVisible( true );
    }

    /**
     * Shows the given directory and rebuilds the path buttons.
     *
     * @param directory as a File
     */
    private void navigateTo( File directory )
    {
        // The field is cleared because a name typed for the old directory would otherwise be
        // resolved against the new one.
        fileNameField.setText( "" );

        if( directory != null )
        {
            try
            {
                // Canonicalizing turns a relative path such as "." into an absolute one; without
                // it getParentFile() would return null at once and only one path button would be
                // built. If it fails, the path is used as given.
                directory = directory.getCanonicalFile();
            }
            catch( IOException e )
            {
                // nothing to do here
            }
        }
        // A null directory clears the table and leaves the path row with only the label.
        directoryModel.loadDirectory( directory );

        // Only Buttons are removed, so the location label at index 0 stays in place.
        final Component[] components = pathRow.getComponents();
        if( components != null )
        {
            for( Component pathButton : components )
            {
                if( pathButton instanceof Button )
                {
                    pathRow.remove( pathButton );
                }
            }
        }
        // Walks from the directory up to its root. Each button is inserted at index 1, in front of
        // the ones added before, so /home/u/docs ends as label, "/", "home/", "u/", "docs/".
        while( directory != null )
        {
            // file system roots are shown with their full path
            String filename = directory.getName();
            try
            {
                // A root's getName() is empty or a bare drive letter, so roots use their full
                // path, such as "C:\" or "/".
                if( fileSystemView.isFileSystemRoot( directory ) )
                {
                    filename = directory.toString();
                }
            }
            catch( Throwable t )
            {
            }

            if( filename.length() == 0 )
            {
                filename = directory.toString();
            }
            if( !filename.endsWith( File.separator ) )
            {
                filename += File.separator;
            }
            Button button = new Button( filename );
            button.setLineWrap( false );
            final File target = directory;
            button.addActionListener( new ActionListener()
            {

                @Override
                public void actionPerformed( ActionEvent e )
                {
                    directoryTable.getSelectionModel().clearSelection();
                    rootsTable.getSelectionModel().clearSelection();
                    navigateTo( target );
                }
            } );
            button.setInsets( new Insets( 2, 0 ) );
            button.setBorder( new Border( 1, new Color( 218, 218, 230 ), 1 ) );
            // Each button captures its own directory in target, so clicking it clears both table
            // selections and navigates there.
            pathRow.add( button, 1 );
            directory = directory.getParentFile();
        }
    }

    /**
     * Check if the name in the field is valid - a file or directory.
     *
     * @return true if entered name is valid and exists
     */
    private boolean validateEntry()
    {
        // The name is trimmed and, unless it is a UNC path, resolved against the current directory
        // first.
        String name = fileNameField.getText().trim();
        File file;

        // allow paths in Windows UNC notation
        if( name.startsWith( "\\\\" ) && OS.isWindows() )
        {
            file = new File( name );
        }
        else
        {
            // If the current directory is null, the File constructor treats the name as a plain
            // path.
            file = new File( directoryModel.getDirectory(), name );
        }

        // An empty name passes this test only in directory mode.
        boolean valid = name.length() > 0 || chooserType == CHOOSER_DIRECTORY;

        // Directory mode needs an existing directory unless missing ones are accepted. File mode
        // accepts an existing regular file, or any path that does not exist yet; an existing
        // directory fails.
        boolean valid2 = //
            chooserType == CHOOSER_DIRECTORY ? file.isDirectory() || acceptMissingDirectories : //
                file.isFile() || !file.exists(); // the second test is for 'save file'

        valid = valid && valid2;

        if( !valid )
        {
            // Retry with the bare name. This covers absolute paths such as "/tmp/x", which the
            // parent-and-child constructor would have nested under the current directory; an empty
            // name always fails here.
            file = new File( name );

            valid = name.length() > 0;

            valid2 = //
                chooserType == CHOOSER_DIRECTORY ? file.isDirectory() || acceptMissingDirectories : //
                    file.isFile() || !file.exists(); // the second test is for 'save file'

            valid = valid && valid2;
        }

        // selectedFile is updated on every check, so a failed check also clears a previously
        // stored file.
        if( valid )
        {
            selectedFile = file;
        }
        else
        {
            selectedFile = null;
        }
        return valid;
    }

    /**
     * Getter for the result - Ok or cancel has been pressed
     *
     * @return The result is {@link #RESULT_CANCEL} or {@link #RESULT_OK}.
     */
    public int getResult()
    {
        return result;
    }

    /**
     * Getter for the selected file
     *
     * @return the selected file after {@link #RESULT_OK} has been pressed or {@code null}
     */
    public File getSelectedFile()
    {
        return selectedFile;
    }

    /**
     * @param acceptMissingDirectories Controls if it is ok to select not existing directories.
     */
    public void setAcceptMissingDirectories( boolean acceptMissingDirectories )
    {
        this.acceptMissingDirectories = acceptMissingDirectories;
    }

    /**
     * Table model with the roots, drives and home locations
     */
    private class RootsTableModel extends DefaultTableModel
    {
        /**
         * Builds the roots list once: candidates go into a TreeSet, which drops duplicates and
         * orders them, and are then filtered into result and added as one-column rows.
         */
        public RootsTableModel( FileSystemView fileSystemView )
        {
            // One column and zero rows; every row is added later by addRow.
            super( 1, 0 );

            // actual result list
            final List<File> result = new ArrayList<File>();

            // collects the candidates without duplicates
            final TreeSet<File> treeSet = new TreeSet<File>();

            try
            {
                // desktop of the user
                File f = new File(System.getProperty("user.home") + File.separator + "Desktop");
                // The Desktop folder under the user's home directory is added only on non-Windows
                // systems, and only if it exists.
                if((!OS.isWindows()) && f.exists())
                {
                    treeSet.add( f );
                }

                // user
                f = new File(System.getProperty("user.home"));
                if(f.exists())
                {
                    treeSet.add( f );
                }
            }
            catch( SecurityException e )
            {
                // if a security manager does not allow access to the system properties
                // then do nothing
            }

            // On Mac, /Applications and every subdirectory of /Volumes are offered, and the file
            // system roots are not queried at all.
            if( OS.isMac() )
            {
                // Mac applications and volumes
                try {

                    String slash = String.valueOf(File.separatorChar);
                    File volumesDir = new File(slash + "Volumes" + slash);
                    File[] volumes = volumesDir.listFiles(new FileFilter() {

                        public boolean accept(File pathname) {
                            return pathname.isDirectory();
                        }
                    });

                    treeSet.add(new File(slash + "Applications" + slash));
                    if( volumes != null ) {
                        for (File file : volumes) {
                            treeSet.add(file);
                        }
                    }
                } catch (SecurityException e) {
                    // if a security manager does not allow the access
                    // then do nothing
                }
            }
            else
            {
                // On other Unix-like systems, each subdirectory of /media is offered in addition
                // to the roots.
                if( OS.isLinux() || OS.isSolaris() || OS.isUnix() )
                {
                    // mounted media on Unix systems
                    try {

                        String slash = String.valueOf(File.separatorChar);
                        File mediaRoot = new File(slash + "media" + slash);
                        File[] unixMedia = mediaRoot.listFiles(new FileFilter() {

                            public boolean accept(File pathname) {
                                return pathname.isDirectory();
                            }
                        });
                        if( unixMedia != null ) {
                            for (File file : unixMedia) {
                                treeSet.add(file);
                            }
                        }
                    } catch (SecurityException e) {
                        // if a security manager does not allow the access
                        // then do nothing
                    }
                }

                // Roots come from two sources, the Swing view and File.listRoots(); the TreeSet
                // merges entries that appear in both.
                File[] roots = null;
                try
                {
                    roots = fileSystemView.getRoots();
                }
                catch( Throwable t )
                {
                    // roots of the file system view are optional
                }

                File[] roots2 = null;

                try
                {
                    roots2 = File.listRoots();
                }
                catch( Throwable t )
                {
                    // file system roots are optional
                }

                // On Windows only entries that the view reports as drives are added; if that check
                // throws, the entry is added anyway.
                if( roots != null )
                {
                    for( File file : roots )
                    {
                        // on Windows only drives are added
                        if(System.getProperty("os.name", "").toLowerCase().indexOf("windows") != -1)
                        {
                            try
                            {
                                if( fileSystemView.isDrive( file ) )
                                {
                                    treeSet.add( file );
                                }
                            }
                            catch( Throwable t ) // Swing
                            {
                                treeSet.add( file );
                            }
                        }
                        else
                        {
                            treeSet.add( file );
                        }
                    }
                }
                if( roots2 != null )
                {
                    for( File file : roots2 )
                    {
                        // on Windows only drives are added
                        if(System.getProperty("os.name", "").toLowerCase().indexOf("windows") != -1)
                        {
                            try
                            {
                                if( fileSystemView.isDrive( file ) )
                                {
                                    treeSet.add( file );
                                }
                            }
                            catch( Throwable t ) // Swing
                            {
                                treeSet.add( file );
                            }
                        }
                        else
                        {
                            treeSet.add( file );
                        }
                    }
                }
            }

            // Only roots that are traversable, exist and can be read are listed. Traversability
            // defaults to true when the view cannot answer.
            for( File root : treeSet )
            {
                // only readable locations that can be traversed
                boolean isTraversable = true;
                try
                {
                    isTraversable = fileSystemView.isTraversable( root );
                }
                catch( Throwable t )
                {
                    // assume it is traversable
                }

                // Outside Windows, floppy drives are dropped; if that check throws, the root is
                // kept so the chooser can still be shown.
                if(isTraversable && root.exists() && root.canRead())
                {
                    if(System.getProperty("os.name", "").toLowerCase().indexOf("windows") != -1)
                    {
                        result.add( root );
                    }
                    else
                    {
                        // skip floppy drives
                        try
                        {
                            if( !fileSystemView.isFloppyDrive( root ) )
                            {
                                result.add( root );
                            }
                        }
                        catch( Throwable t )
                        {
                            // an exception MUST not prevent the fileChooser to be shown
                            result.add( root );
                        }
                    }
                }
            }
            Collections.sort( result );

            for( File file : result )
            {
                addRow( new Object[]{file} );
            }
        }

        public int getColumnCount()
        {
            return 1;
        }

        public Class<?> getColumnClass( int index )
        {
            return File.class;
        }
    }

    /**
     * The table with the content of the current directory
     */
    private class DirectoryTableModel extends DefaultTableModel
    {
        /**
         * The directory whose contents are listed; it may be null, and validateEntry() resolves
         * typed names against it.
         */
        private File directory;

        /**
         * Constructor
         */
        public DirectoryTableModel()
        {
            super( 1, 0 );
        }

        /**
         * Loads the files and folders from the give file.
         *
         * @param directory as a File
         */
        public void loadDirectory( File directory )
        {
            // The directory is stored before listing, so it is updated even when listFiles()
            // returns null.
            this.directory = directory;
            // Removes every old row, always taking row 0, before the new listing is added.
            while( getRowCount() > 0 )
            {
                deleteRow( 0 );
            }
            if( directory != null )
            {
                File[] folders = directory.listFiles( new FileFilter()
                {

                    @Override
                    public boolean accept( File pathname )
                    {
                        // Hidden entries are always skipped; directory mode also drops anything
                        // that is not a directory.
                        boolean include = !pathname.isHidden();
                        if( chooserType == CHOOSER_DIRECTORY )
                        {
                            include = include && pathname.isDirectory();
                        }
                        return include;
                    }
                } );
                // listFiles() returns null for an unreadable path or one that is not a directory,
                // leaving the table empty.
                if( folders != null )
                {
                    Arrays.sort( folders, new FileComparator() );
                    for( File file : folders )
                    {
                        addRow( new Object[]{file} );
                    }
                }

            }
        }

        public int getColumnCount()
        {
            return 1;
        }

        public Class<?> getColumnClass( int index )
        {
            return File.class;
        }

        public File getDirectory()
        {
            return directory;
        }
    }

    /**
     * Orders directories before files, then by lowercase name; for example directory "A" and files
     * "b.txt" and "a.txt" sort as A, a.txt, b.txt.
     */
    private class FileComparator implements Comparator
    {
        public int compareFiles( File o1, File o2 )
        {
            if( o1.isDirectory() && !o2.isDirectory() )
            {
                return -1;
            }
            else if( o2.isDirectory() && !o1.isDirectory() )
            {
                return 1;
            }
            // When names differ only in case, this comparison returns 0.
            return o1.getName().toLowerCase().compareTo( o2.getName().toLowerCase() );
        }

        public int compare( Object face1, Object face2 )
        {
            return compareFiles( (File)face1, (File)face2 );
        }
    }
}
