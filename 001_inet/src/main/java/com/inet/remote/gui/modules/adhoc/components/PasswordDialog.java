/*
 * Modal window pane that asks the user for the password of a named layout file and reports to the
 * server through an AdhocPanel. The constructor builds a column with the message label, the
 * password field, an error label and an OK/Cancel row, focuses the field, and attaches itself to
 * the active application's default window. Pressing Enter in the field or clicking OK sends a
 * SetPassword request with the encoded password. The inner response listener then either shows a
 * failure text and clears the field for another try, or marks the password accepted and closes the
 * dialog.
 */
package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.LabelEx;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.PasswordField;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.ColumnLayoutData;

/**
 * A Dialog shown when the server detects that a client password is required.
 */
public class PasswordDialog extends WindowPane implements ActionListener
{

    /**
     * Panel that sends the SetPassword request and routes its reply to PasswordResponseListener.
     */
    private final AdhocPanel module;
    private Column layoutColumn;
    private TextField passwordField;
    private Button okButton;
    private Button cancelButton;
    private LabelEx errorLabel;
    /**
     * Set to true only by the response listener; stays false when the user cancels or the server
     * rejects the password.
     */
    private boolean passwordAccepted = false;
    private final Msg msg; 

    /**
     * Creates a new dialog
     * @param fileName The file name of the layout that requires a password
     * @param module The AdhocModule that needs the password
     * @param msg The message resources to use 
     */
    public PasswordDialog(String fileName, AdhocPanel module, Msg msg)
    {
        setStyleName(AdHocStyles.windowDialog.getName());
        this.module = module;
        this.msg = msg; 
        setModal(true);
        // The dialog attaches itself to this application's default window, so it fails with a
        // NullPointerException before building any component if no application is active.
        ApplicationInstance app = ApplicationInstance.getActive();
        if (app == null) {
            throw new NullPointerException("Active application not set.");
        }

        setTitle(msg.getMsg("password.request.title"));
        setHeight(new Extent(170));

        layoutColumn = new Column();
        layoutColumn.setInsets(new Insets(5));
        layoutColumn.setCellSpacing(new Extent(5));

        ColumnLayoutData colLayoutData = new ColumnLayoutData();
        colLayoutData.setAlignment(new Alignment(Alignment.LEFT, Alignment.CENTER));
        Label passwordLabel = new Label(msg.getMsg("password.request.message", fileName));
        passwordLabel.setLayoutData(colLayoutData);
        passwordLabel.setStyleName(AdHocStyles.labelOnPageBG.getName());
        layoutColumn.add(passwordLabel);

        colLayoutData = new ColumnLayoutData();
        colLayoutData.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
        // A PasswordField fires an action on Enter, and this dialog listens to it, so Enter
        // submits the password just like OK.
        passwordField = new PasswordField();
        passwordField.setWidth(new Extent(99, Extent.PERCENT));
        passwordField.setLayoutData(colLayoutData);
        passwordField.addActionListener(this);
        passwordField.setRenderId("txtPasswordField");
        passwordField.setStyleName(AdHocStyles.textFieldDefault.getName());
        
        // Starts as a single space with a fixed height, so the row is already reserved and the
        // layout does not shift when the failure text appears.
        errorLabel = new LabelEx(" ");
        errorLabel.setForeground(Color.RED);
        errorLabel.setLineWrap(false);
        errorLabel.setHeight(new Extent(16));

        okButton = new Button(msg.getMsg("OK"));
        okButton.setStyleName(AdHocStyles.buttonSmall.getName());
        okButton.addActionListener(this);

        cancelButton = new Button(msg.getMsg("Cancel"));
        cancelButton.setStyleName(AdHocStyles.buttonSmall.getName());
        cancelButton.addActionListener(this);

        Row buttonRow = new Row();
        buttonRow.setCellSpacing(new Extent(5));
        // Reuses the centered layout data created for the password field.
        buttonRow.setLayoutData(colLayoutData);
        buttonRow.add(okButton);
        buttonRow.add(cancelButton);

        layoutColumn.add(passwordField);
        layoutColumn.add(errorLabel);
        layoutColumn.add(buttonRow);
        add(layoutColumn);
        ApplicationInstance.getActive().setFocusedComponent(passwordField);
        app.getDefaultWindow().getContent().add(this);

        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The reply goes to a new PasswordResponseListener rather than to this dialog, so server
        // responses never reach this method.
        if (e.getSource() == okButton || e.getSource() == passwordField) {
            IRequest request = new Request(AHCommand.SetPassword, null, new HashMap());
            request.getProperties().put("KEY_PASSWORD", new XMLSerializableString(encrypt(passwordField.getText())));
            module.sendRequest(request, new PasswordResponseListener(), AHCommand.SetPassword.name(), false);
        }
        // Cancel closes the dialog without sending anything, so passwordAccepted stays false.
        if (e.getSource() == cancelButton) {
            userClose();
        }
    }

    /**
     * Returns a one-letter prefix plus payload: "E" followed by the AES cipher bytes encoded by
     * AHBaseUtils, or, if any step throws, "N" followed by the raw text. For example, if the
     * cipher fails for "abc", the result is "Nabc".
     */
    private String encrypt(String txt) {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            // The key bytes come from the platform default charset, and Cipher.getInstance("AES")
            // uses the provider's default mode and padding.
            SecretKeySpec secret = new SecretKeySpec("CHANGE_ME_16BYTE".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            return "E" + AHBaseUtils.encodeArrayToString(cipher.doFinal(txt.getBytes()));
        } catch(Exception e) {
            // fall back to sending the value unencrypted 
        }
        return "N" + txt;
    }

    /**
     * @return true, if the password was accepted by the remote server, false otherwise
     */
    public boolean isPasswordAccepted() {
        return passwordAccepted;
    }

    private class PasswordResponseListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Events whose source is not an IResponse are ignored, and the dialog stays open.
            if (e.getSource() instanceof IResponse) {
                HashMap props = ((IResponse)e.getSource()).getProperties();
                // KEY_PASSWORD_REQUIRED in the reply means the password was rejected, so the
                // dialog stays open for another attempt. A null or empty property map counts as
                // accepted.
                if (props != null && props.containsKey("KEY_PASSWORD_REQUIRED")) {
                    errorLabel.setText(msg.getMsg("password.request.fail"));
                    passwordField.setText("");
                } else {
                    passwordAccepted = true;
                    userClose();
                }
            }
        }

    }

}
