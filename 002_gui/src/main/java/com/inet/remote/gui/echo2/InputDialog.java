package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;

import java.util.Set;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.Window;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.DocumentEvent;
import nextapp.echo2.app.event.DocumentListener;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.app.text.TextComponent;
import nextapp.echo2.webcontainer.ContainerContext;

/**
 * Input dialog
 *
 */
@InternalApi
public class InputDialog {

    /**
     * The button result for 'Ok'
     */
    public static final int RESULT_OK = 1;

    /**
     * The button result for 'Cancel'
     */
    public static final int RESULT_CANCEL = 0;

    /**
     * Stays RESULT_CANCEL unless OK passes every check, so closing with the window button also
     * reads as cancel.
     */
    private int result = RESULT_CANCEL;
    private int permissions = 0;
    private com.inet.remote.gui.echo2.UserGroupsEntry value = null;
    private String text = null;
    private final boolean withPermissions;
    private CheckBox executeCheckBox;
    private CheckBox writeCheckBox;
    private CheckBox visibleCheckBox;
    private boolean verifyNoWildcard = false;
    private Msg msg;

    /**
     * Create a permission dialog with ok and cancel and a selection of the known users and groups.
     *
     * @param title the title
     * @param message the message
     * @param permissions the user permissions
     * @param defaultValues the known users and groups
     * @param windowListener the listener to intercept action on the dialog
     * @param isEdit true to hide the selection of the known users and groups
     */
    public InputDialog(String title, String message, int permissions, Set<com.inet.remote.gui.echo2.UserGroupsEntry> defaultValues, WindowPaneListener windowListener, boolean isEdit) {
        this(title, message, true, false, defaultValues, windowListener, isEdit);
        // Called again after the delegated constructor, which ran applyPermissions while
        // this.permissions was still 0 and so left all checkboxes clear.
        applyPermissions(permissions);
    }

    /**
     * Create a permission dialog with ok and cancel.
     *
     * @param title the title
     * @param message the message
     * @param permissions the user permissions
     * @param multiline true for a higher dialog
     * @param windowListener the listener to intercept action on the dialog
     * @param isEdit true to hide the selection of the known users and groups
     */
    public InputDialog(String title, String message, int permissions, boolean multiline, WindowPaneListener windowListener, boolean isEdit) {
        this(title, message, true, multiline, null, windowListener, isEdit);
        applyPermissions(permissions);
    }

    /**
     * Create a dialog with only ok and cancel
     *
     * @param title the title
     * @param message the text
     * @param multiline true for a higher dialog
     * @param windowListener the listener to intercept action on the dialog
     * @param isEdit true to hide the selection of the known users and groups
     */
    public InputDialog(String title, String message, boolean multiline, WindowPaneListener windowListener, boolean isEdit) {
        this(title, message, false, multiline, null, windowListener, isEdit);
    }

    /**
     * Create a dialog with ok and cancel and a selection of the known users and groups.
     *
     * @param title the title
     * @param message the text
     * @param withPermissions true to create permission checkboxes
     * @param multiline true for a higher dialog
     * @param defaultValues the known users and groups
     * @param windowListener the listener to intercept action on the dialog
     * @param isEdit true to hide the selection of the known users and groups
     */
    public InputDialog(String title, String message, boolean withPermissions, boolean multiline, Set<com.inet.remote.gui.echo2.UserGroupsEntry> defaultValues, WindowPaneListener windowListener, boolean isEdit) {
        this.withPermissions = withPermissions;
        result = RESULT_CANCEL;

        // Local bundle for button and error labels; this.msg below loads a different bundle for
        // permission texts.
        Msg msg = new Msg(ApplicationInstance.getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader());

        final WindowPane parent = new WindowPane(title, new Extent(450),
                new Extent((multiline ? 300 : 200) + (withPermissions ? 80 : 0) + (defaultValues != null && defaultValues.size() > 0 && !multiline ? 30 : 0)));
        parent.setModal(true);
        parent.setResizable(true);
        parent.setDefaultCloseOperation(WindowPane.DISPOSE_ON_CLOSE);
        parent.setInsets(new Insets(10));
        final Grid grid = new Grid(1);
        grid.setInsets(new Insets(5));
        grid.setWidth(new Extent(100, Extent.PERCENT));
        grid.setHeight(new Extent(100, Extent.PERCENT));

        LabelEx mess = new LabelEx(message);
        mess.setIntepretNewlines(true);
        grid.add(mess);

        // The selector is shown only for a non-empty set, single line and not editing; the height
        // above adds 30 even when isEdit hides it.
        if (defaultValues != null && defaultValues.size() > 0 && !multiline && !isEdit) {
            final SelectField field = new SelectField();
            field.setWidth(new Extent(100, Extent.PERCENT));
            field.setModel(new DefaultListModel(defaultValues.toArray(new com.inet.remote.gui.echo2.UserGroupsEntry[defaultValues.size()])));
            field.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    com.inet.remote.gui.echo2.UserGroupsEntry tmpValue = (com.inet.remote.gui.echo2.UserGroupsEntry)((SelectField)e.getSource()).getSelectedItem();
                    value = tmpValue;
                    ApplicationInstance app = ApplicationInstance.getActive();
                    Window window = app.getDefaultWindow();
                    // Adds the dialog to the window content again after a selection.
                    window.getContent().add(parent);
                }
            });
            Grid tgrid = new Grid();
            tgrid.setWidth(new Extent(100, Extent.PERCENT));
            tgrid.setColumnWidth(0, new Extent(10, Extent.PERCENT));
            LabelEx topTitle = new LabelEx(msg.getMsg("Permission.knownNames"));
            GridLayoutData layoutData = new GridLayoutData();
            layoutData.setInsets(new Insets(0, 0, 5, 0));
            topTitle.setLayoutData(layoutData);
            tgrid.add(topTitle);
            tgrid.add(field);
            grid.add(tgrid);
        }

        this.msg = new Msg(ApplicationInstance.getActive().getLocale(),
                "com.inet.remote.gui.echo2.i18n.LanguageResources", getClass().getClassLoader());

        if (withPermissions) {
            visibleCheckBox = new CheckBox(this.msg.getMsg("Permission.visible"));

            grid.add(visibleCheckBox);

            writeCheckBox = new CheckBox(this.msg.getMsg("Permission.write"));

            grid.add(writeCheckBox);

            executeCheckBox = new CheckBox(this.msg.getMsg("Permission.execute"));

            grid.add(executeCheckBox);
            // Uses the field, still 0 at this point; callers with permissions set them afterwards
            // through applyPermissions.
            applyPermissions(permissions);
        }

        final Row row = new Row();
        row.setAlignment(Alignment.ALIGN_CENTER);
        row.setCellSpacing(new Extent(5));
        grid.add(row);

        if (windowListener != null) {
            parent.addWindowPaneListener(windowListener);
        }

        Button okButton = new Button(msg.getMsg("gui.label.ok"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = RESULT_OK;
                // Bit mask: visible = 4, write = 2, execute = 1. For example visible and execute
                // give 5; applyPermissions reads the same bits back.
                permissions = 0;
                if (withPermissions) {
                    if (visibleCheckBox.isSelected()) {
                        permissions += 4;
                    }
                    if (writeCheckBox.isSelected()) {
                        permissions += 2;
                    }
                    if (executeCheckBox.isSelected()) {
                        permissions += 1;
                    }
                }
                parent.userClose();
            }
        });

        Button noButton = new Button(msg.getMsg("gui.label.cancel"));
        noButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = RESULT_CANCEL;
                value = null;
                permissions = 0;
                parent.userClose();
            }
        });

        // Windows clients get OK before Cancel; all others get Cancel first. A missing
        // "navigatorPlatform" property would throw on toLowerCase.
        String platform = ((ContainerContext)ApplicationInstance.getActive().getContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME)).getClientProperties().getString("navigatorPlatform").toLowerCase();
        if (platform.startsWith("win")) {
            row.add(okButton);
            row.add(noButton);
        } else {
            row.add(noButton);
            row.add(okButton);
        }

        parent.add(grid);

        Window window = ApplicationInstance.getActive().getDefaultWindow();
        window.getContent().add(parent);
        parent.setVisible(true);
    }

    /**
     * Create a dialog with ok and cancel and a edit field
     *
     * @param title the title
     * @param message the text
     * @param initValue the initial text of the edit field, can be null
     * @param withPermissions true to create permission checkboxes
     * @param multiline true to create a multiline edit field
     * @param defaultValues the values which can be selected for the edit field
     * @param windowListener the listener to intercept action on the dialog
     * @param isEdit true to hide the selection of the default values
     */
    public InputDialog(String title, String message, String initValue, boolean withPermissions, boolean multiline, Set<String> defaultValues, WindowPaneListener windowListener, boolean isEdit) {
        this.withPermissions = withPermissions;
        result = RESULT_CANCEL;

        Msg msg = new Msg(ApplicationInstance.getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader());

        final WindowPane parent = new WindowPane(title, new Extent(450),
                new Extent((multiline ? 300 : 200) + (withPermissions ? 80 : 0) + (defaultValues != null && defaultValues.size() > 0 && !multiline ? 30 : 0)));
        parent.setModal(true);
        parent.setResizable(true);
        parent.setDefaultCloseOperation(WindowPane.DISPOSE_ON_CLOSE);
        parent.setInsets(new Insets(10));
        final Grid grid = new Grid(1);
        grid.setInsets(new Insets(5));
        grid.setWidth(new Extent(100, Extent.PERCENT));
        grid.setHeight(new Extent(100, Extent.PERCENT));

        LabelEx mess = new LabelEx(message);
        mess.setIntepretNewlines(true);
        grid.add(mess);
        final TextComponent inputComponent;
        if (multiline) {
            inputComponent = new TextArea();
            inputComponent.setHeight(new Extent(150, Extent.PX));
        } else {
            inputComponent = new TextField();
        }
        if (initValue != null) {
            inputComponent.setText(initValue);
        }
        inputComponent.setWidth(new Extent(100, Extent.PERCENT));
        // Fixed render id, so two open dialogs of this kind share the same client element id.
        inputComponent.setRenderId("inputDialogTxtField");


        // String version of the known-name selector; choosing an entry copies it into the input
        // field and refocuses it.
        if (defaultValues != null && defaultValues.size() > 0 && !multiline && !isEdit) {
            final SelectField field = new SelectField();
            field.setWidth(new Extent(100, Extent.PERCENT));
            field.setModel(new DefaultListModel(defaultValues.toArray(new String[defaultValues.size()])));
            field.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String tmpValue = ((SelectField)e.getSource()).getSelectedItem().toString();
                    inputComponent.setText(tmpValue);
                    ApplicationInstance app = ApplicationInstance.getActive();
                    Window window = app.getDefaultWindow();
                    window.getContent().add(parent);
                    app.setFocusedComponent(inputComponent);
                }
            });
            Grid tgrid = new Grid();
            tgrid.setWidth(new Extent(100, Extent.PERCENT));
            tgrid.setColumnWidth(0, new Extent(10, Extent.PERCENT));
            LabelEx topTitle = new LabelEx(msg.getMsg("Permission.knownNames"));
            GridLayoutData layoutData = new GridLayoutData();
            layoutData.setInsets(new Insets(0, 0, 5, 0));
            topTitle.setLayoutData(layoutData);
            tgrid.add(topTitle);
            tgrid.add(field);
            grid.add(tgrid);
        }

        grid.add(inputComponent);

        inputComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void documentUpdate(DocumentEvent de) {
                // Removes the disabled characters on every document change. The listener is
                // removed around setText so its own change does not call it again.
                if (disabledCharacters != null && disabledCharacters.length > 0) {
                    String text = inputComponent.getText();
                    for (char c : disabledCharacters) {
                        text = text.replace(String.valueOf(c), "");
                    }

                    inputComponent.getDocument().removeDocumentListener(this);
                    inputComponent.setText(text);
                    inputComponent.getDocument().addDocumentListener(this);
                }
            }
        });

        this.msg = new Msg(ApplicationInstance.getActive().getLocale(),
                "com.inet.remote.gui.echo2.i18n.LanguageResources", getClass().getClassLoader());

        if (withPermissions) {
            visibleCheckBox = new CheckBox(this.msg.getMsg("Permission.visible"));

            grid.add(visibleCheckBox);

            writeCheckBox = new CheckBox(this.msg.getMsg("Permission.write"));

            grid.add(writeCheckBox);

            executeCheckBox = new CheckBox(this.msg.getMsg("Permission.execute"));

            grid.add(executeCheckBox);
            applyPermissions(permissions);
        }

        final Row row = new Row();
        row.setAlignment(Alignment.ALIGN_CENTER);
        row.setCellSpacing(new Extent(5));
        grid.add(row);

        if (windowListener != null) {
            parent.addWindowPaneListener(windowListener);
        }

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = inputComponent.getText();
                // reject an empty user or group name in the permission dialog
                if (text.trim().length() == 0 && withPermissions) {
                    new MessageDialog(msg.getMsg("gui.label.error"), InputDialog.this.msg.getMsg("Permission.UserRoleIsEmty"), 2);
                    return;
                }

                if (verifier != null) {
                    // The verifier gets the trimmed text, but the untrimmed text is what gets
                    // stored.
                    String message = verifier.verify(text.trim());
                    if (message != null) {
                        new MessageDialog(msg.getMsg("gui.label.error"), message, 2);
                        return;
                    }
                }

                // A lone "*" is allowed; any other text containing "*" is rejected when the check
                // is on.
                if (verifyNoWildcard && text.indexOf("*") >= 0 && !text.equals("*")) {
                    new MessageDialog(msg.getMsg("gui.label.error"), InputDialog.this.msg.getMsg("Permission.nopatternallowed"), 2);
                    return;
                }

                result = RESULT_OK;
                InputDialog.this.text = text;
                permissions = 0;
                if (withPermissions) {
                    if (visibleCheckBox.isSelected()) {
                        permissions += 4;
                    }
                    if (writeCheckBox.isSelected()) {
                        permissions += 2;
                    }
                    if (executeCheckBox.isSelected()) {
                        permissions += 1;
                    }
                }
                parent.userClose();
            }
        };

        // Enter in the field runs the same validation and close as the OK button.
        inputComponent.addActionListener(actionListener);

        Button okButton = new Button(msg.getMsg("gui.label.ok"));
        okButton.addActionListener(actionListener);

        Button noButton = new Button(msg.getMsg("gui.label.cancel"));
        noButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = RESULT_CANCEL;
                // Cancel clears the stored text, so getStringValue returns null after cancel.
                text = null;
                permissions = 0;
                parent.userClose();
            }
        });

        String platform = ((ContainerContext)ApplicationInstance.getActive().getContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME)).getClientProperties().getString("navigatorPlatform").toLowerCase();
        if (platform.startsWith("win")) {
            row.add(okButton);
            row.add(noButton);
        } else {
            row.add(noButton);
            row.add(okButton);
        }

        parent.add(grid);

        ApplicationInstance app = ApplicationInstance.getActive();
        Window window = app.getDefaultWindow();
        window.getContent().add(parent);
        // Focus goes to the input so the user can type at once.
        app.setFocusedComponent(inputComponent);
        parent.setVisible(true);
    }

    /**
     * @return the button result {@link #RESULT_OK} or {@link #RESULT_CANCEL}
     */
    public int getResult() {
        return result;
    }

    /**
     * @param verifier the verifier, which check before the ok button action, if the input text is valid
     */
    public void setImputVerifier(InputVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * @return the input string
     */
    public String getStringValue() {
        return text;
    }

    /**
     * Uses only for group permissions
     *
     * @return the selected user or group entry
     */
    public UserGroupsEntry getValue() {
        return value;
    }

    /**
     * Stores the mask and, when checkboxes exist, mirrors bits 4, 2 and 1 onto visible, write and
     * execute.
     */
    private void applyPermissions(int permissions) {
        this.permissions = permissions;
        if (withPermissions) {
            visibleCheckBox.setSelected((permissions & 4) == 4);
            writeCheckBox.setSelected((permissions & 2) == 2);
            executeCheckBox.setSelected((permissions & 1) == 1);
        }
    }

    /**
     * Uses only for group permissions
     *
     * @return the permissions
     */
    public int getPermissions() {
        return permissions;
    }

    /**
     * If true, verification fails on pattern syntax
     *
     * @param verifyThatNoWildcard true, if wildcards are not allowed
     */
    public void setVerifyThatNoWildcard(boolean verifyThatNoWildcard) {
        this.verifyNoWildcard = verifyThatNoWildcard;
    }

    /**
     * Both are read when the user acts, so setting them after construction still takes effect.
     */
    private InputVerifier verifier;
    private char[] disabledCharacters;

    /**
     * Verifies the input before the dialog is closed with 'OK'.
     */
    @InternalApi
    public static interface InputVerifier {

        /**
         * The verifier should verify if the current input is valid.
         * <p>
         * Returning a string shows it in an error message dialog and keeps the dialog open.
         * A null result accepts the input.
         *
         * @param input the current input
         * @return a error message or null
         */
        public String verify(String input);

    }

    /**
     * If specific characters are disabled, they are removed from the input text directly
     *
     * @param disabledCharacters the disabled characters
     */
    public void setDisabledCharacters(char... disabledCharacters) {
        // The array is stored as given; null or empty turns the filtering off.
        this.disabledCharacters = disabledCharacters;
    }
}
