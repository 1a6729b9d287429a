/*
 * Modal Echo2 window that edits one summary definition: its name, first field, operation and,
 * depending on the operation, either a number parameter or a second numeric field. All edits go to
 * a copy of the passed SumVO, and getResult returns that copy only after OK passed validation;
 * otherwise it returns the untouched original. The chosen first field decides which operations are
 * offered. applyOperation ties the parts together: it refreshes the operation list, falls back to
 * a supported operation, swaps the parameter controls and regenerates the name while auto naming
 * is active. Names are rejected when empty or equal to another sum's name.
 */
package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.SumOperationFactory.OperationAction;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.style.DefaultStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.SplitPaneLayoutData;
import nextapp.echo2.app.list.DefaultListModel;

/**
 * Acts as its own listener for the operation select field and the auto-name check box; the buttons
 * and the field selectors use separate anonymous listeners.
 */
public class SumDialog extends WindowPane implements ActionListener {

    /**
     * Shared 99 percent width for the select and text fields so they fill the column.
     */
    private static final Extent comboWidth = new Extent(99, Extent.PERCENT);

    /**
     * sumCopy receives every edit; originalSum is not modified here and is what getResult returns
     * unless OK succeeded.
     */
    private final SumVO sumCopy;
    private final SumVO originalSum;

    private final Msg messages;
    /**
     * These flags record which control parameterColumn currently holds; at most one is true, and
     * clearParameterRow resets both.
     */
    private boolean nthShown = false;
    private boolean secondFieldShown = false;

    private final List<FieldVO> fields;
    // sums other than the sum that is edited
    private final List<SumVO> otherSums;

    private SelectField operationSelect;

    /**
     * Supplies the operation lists, the mapping between operations and their list actions, numeric
     * field filtering and generated names.
     */
    private SumOperationFactory sumNamer;

    private Column parameterColumn;

    private CheckBox autoNameBox;
    private TextField nthField;
    private TextField nameField;
    /**
     * Passed to every name generation and, inverted, to the label factory that builds the field
     * captions.
     */
    private final boolean numericNames;

    /**
     * Also passed to getOperationActions, so it affects which operations are offered, not only
     * whether the name controls are shown.
     */
    private final boolean showNameField;

    /**
     * Set only by a successful OK; decides what getResult returns.
     */
    private boolean confirmed = false;

    public SumDialog( SumVO sumVO, Msg messages, Locale locale, List<FieldVO> fields, List<SumVO> otherSums, boolean numericNames, boolean showNameField ) {
        this.showNameField = showNameField;
        // Copied so that removing the edited sum leaves the caller's list unchanged; remove uses
        // equals and drops only the first match, leaving the set of names the edited sum must not
        // collide with.
        this.otherSums = new ArrayList<SumVO>();
        this.otherSums.addAll(otherSums);
        this.otherSums.remove(sumVO);
        this.numericNames = numericNames;
        this.sumCopy = sumVO.copy();
        this.originalSum = sumVO;
        this.messages = messages;
        this.fields = fields;
        this.sumNamer = new SumOperationFactory(messages, locale);
        // buildLayout reads the copy, messages, namer and flags, so they must be assigned before
        // this call.
        buildLayout();
    }

    /**
     * Creates the name controls, the first-field selector, the operation select and an empty
     * parameter column, and calls applyOperation last because it needs operationSelect,
     * parameterColumn and nameField to exist.
     */
    private void buildLayout() {
        setStyleName(AdHocStyles.windowDialog.getName());

        Column column = new Column();
        column.setCellSpacing(new Extent(5));
        column.setInsets(new Insets(5));

        // The check box must exist before createNameField, which enables the text field only while
        // auto naming is off. Both are created even when the name row is hidden, because
        // validateInput, the OK handler and applyOperation read them.
        createAutoNameBox();

        createNameField();

        if (showNameField) {
            column.add(createLabel(messages.getMsg("SumDialog.fieldname")));
            column.add(nameField);

            column.add(autoNameBox);
            // The taller window leaves room for the name label, text field and check box.
            setHeight(new Extent(320));
        } else {
            setHeight(new Extent(250));
        }

        column.add(createLabel(messages.getMsg("SumDialog.firstfield")));
        // Selector over all fields; changing it re-runs applyOperation.
        column.add(createFieldSelector(true));

        column.add(createLabel(messages.getMsg("SumDialog.summaryoperation")));
        this.operationSelect = new SelectField();
        operationSelect.setWidth(comboWidth);
        operationSelect.addActionListener(this);
        operationSelect.setStyleName(AdHocStyles.defaultSelect.getName());
        operationSelect.setRenderId("sumOperation");
        column.add(operationSelect);

        this.parameterColumn = new Column();
        column.add(parameterColumn);

        Button okButton = new Button(messages.getMsg("OK"));
        okButton.setStyleName(AdHocStyles.buttonSmall.getName());
        okButton.setRenderId("btnOK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // On failure validateInput has already shown a message, and the dialog stays open.
                if (validateInput()) {
                    confirmed = true;
                    // use the generated name if auto naming is selected or the check box is disabled
                    if (autoNameBox == null || (autoNameBox.isSelected() || !autoNameBox.isEnabled())) {
                        // This overwrites the name validateInput stored, so with auto naming the
                        // typed text only had to pass the empty and duplicate checks.
                        String sumName = sumNamer.generateSumName(sumCopy, otherSums, numericNames);
                        sumCopy.setName(sumName);
                        nameField.setText(sumName);
                    }
                    userClose();
                }
            }
        });

        Button cancelButton = new Button(messages.getMsg("Cancel"));
        cancelButton.setStyleName(AdHocStyles.buttonSmall.getName());
        cancelButton.setRenderId("btnCancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Cancel leaves confirmed false, so getResult returns the original sum.
                confirmed = false;
                userClose();
            }
        });

        // With bottom-to-top orientation the first component added, the button row, becomes the
        // 30-pixel bottom pane, and the column fills the area above it.
        SplitPane splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP);
        SplitPaneLayoutData splitPaneLayoutData = new SplitPaneLayoutData();
        splitPaneLayoutData.setAlignment(new Alignment(Alignment.CENTER, Alignment.TOP));

        Row buttonRow = new Row();
        buttonRow.add(okButton);
        buttonRow.add(cancelButton);
        buttonRow.setLayoutData(splitPaneLayoutData);
        buttonRow.setCellSpacing(new Extent(5));
        buttonRow.setAlignment(new Alignment(Alignment.CENTER, Alignment.TOP));
        splitPane.add(buttonRow);
        splitPane.add(column);
        splitPane.setSeparatorPosition(new Extent(30));
        this.add(splitPane);

        // Fills the operation list for the initial first field and selects the sum's operation or,
        // if that is not offered, the first offered one.
        applyOperation(sumCopy.getOperation());

        this.setTitle(messages.getMsg("SumDialog.popUp.title"));
        this.setModal(true);
        this.setRenderId("sumFieldDialog");
    }

    /**
     * Disabling the box forces auto naming on and fills in a generated name, which the OK handler
     * also uses whenever the box is disabled; enabling it turns auto naming off and leaves the
     * current text editable.
     */
    public void setAutoNameEnabled( boolean enabled ) {
        autoNameBox.setEnabled(enabled);
        applyAutoName(!enabled);
    }

    public SumVO getResult() {
        return confirmed ? sumCopy : originalSum;
    }

    private Component createAutoNameBox() {

        autoNameBox = new CheckBox(messages.getMsg("SumDialog.autoname"));

        // The name is generated with no other sums, so it carries no duplicate suffix. The regex
        // below accepts that base name alone or followed by " #" and digits, for example "Sum of X
        // #2". The name is quoted, so metacharacters in it are matched literally.
        String newName = sumNamer.generateSumName(sumCopy, null, numericNames);

        boolean autoNameSelected = sumCopy.getName().matches(Pattern.quote(newName) + "( #(\\d)+)?");
        autoNameBox.setSelected(autoNameSelected);
        autoNameBox.addActionListener(this);
        autoNameBox.setStyleName(AdHocStyles.checkBox.getName());

        return autoNameBox;
    }

    private Component createLabel( String text ) {
        Label label = new Label(text);
        label.setStyleName(AdHocStyles.labelOnPageBG.getName());
        label.setEnabled(false);
        return label;
    }

    private Component createNameField() {

        nameField = new TextField();
        nameField.setText(sumCopy.getName());
        nameField.setWidth(comboWidth);
        // Editable only while auto naming is off; the null branch keeps it disabled if no box
        // exists.
        nameField.setEnabled(autoNameBox == null ? false : !autoNameBox.isSelected());
        nameField.setStyleName(AdHocStyles.textFieldDefault.getName());
        return nameField;
    }

    /**
     * Checks in order: the nth parameter, an empty name, a duplicate name. Each failure tints the
     * offending field, adds a message dialog to this window's parent and returns false, so the
     * dialog must already have a parent. On success the trimmed name is stored in the copy.
     */
    private boolean validateInput() {
        // Parsed only when the operation needs it; the text is trimmed, so " 7 " gives 7 while
        // "7a" or an empty field fails. A parsed value stays in the copy even if a later check
        // fails.
        if (sumCopy.getOperation().isNthRequired() && nthField != null) {
            String nthString = nthField.getText().trim();
            try {
                sumCopy.setNth(Integer.parseInt(nthString));
            } catch (NumberFormatException nfe) {
                nthField.setBackground(DefaultStyle.INVALID_COLOR);
                MessageDialog m = new MessageDialog(messages.getMsg("SumDialog.title"), messages.getMsg("SumDialog.Parameter.requiresNumericValue"), 2);
                getParent().add(m);
                return false;
            }
        }

        String name = nameField.getText().trim();
        if (name.length() == 0) {
            nameField.setBackground(DefaultStyle.INVALID_COLOR);
            getParent().add(new MessageDialog(messages.getMsg("SumDialog.title"), messages.getMsg("SumDialog.Name.isEmpty"), 2));
            return false;
        }

        if (!isNameUnique(name)) {
            nameField.setBackground(DefaultStyle.INVALID_COLOR);
            getParent().add(new MessageDialog(messages.getMsg("SumDialog.title"), messages.getMsg("SumDialog.Name.duplicate"), 2));
            return false;
        }

        sumCopy.setName(name);

        return true;
    }

    /**
     * Exact, case-sensitive comparison against the other sums; the edited sum was removed from
     * that list, so keeping its own name passes.
     */
    private boolean isNameUnique( String name ) {
        for (SumVO otherSum : otherSums) {
            if ((otherSum != originalSum) && name.equals(otherSum.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the selector for the first field (all fields) or the second field (numeric fields
     * only). A chosen field missing from the field list is put in front so it stays visible:
     * fields [A, B] with C selected give [C, A, B] and index 0. If the selection is not found, the
     * first entry is preselected.
     */
    private Component createFieldSelector( final boolean first ) {
        final FieldVO selected = first ? sumCopy.getFirstField() : sumCopy.getSecondField();

        List<FieldVO> shownFields = fields;
        if (!first) {
            shownFields = sumNamer.filterNumericFields(fields);
        }
        if (selected != null && !fields.contains(selected)) {
            shownFields = new ArrayList<FieldVO>(shownFields);
            shownFields.add(0, selected);
        }

        VOLabelFactory vlf = new VOLabelFactory(!numericNames);

        FieldVO[] fieldArray = shownFields.toArray(new FieldVO[shownFields.size()]);

        String[] labels = new String[fieldArray.length];
        for (int i = 0; i < fieldArray.length; i++) {
            labels[i] = vlf.getDisplayName(fieldArray[i]);
        }

        ItemSelectField fieldSelector = new ItemSelectField<FieldVO>(fieldArray, labels);

        int selectedIndex = 0;
        for (int i = 0; i < shownFields.size(); i++) {
            if (shownFields.get(i).equals(selected)) {
                selectedIndex = i;
                break;
            }
        }

        fieldSelector.setSelectedIndex(selectedIndex);

        fieldSelector.setSelectionListener(new ItemSelectField.SelectionListener() {

            public void selectField( FieldVO field ) {
                // The offered operations depend on the first field, so the operation list,
                // parameter row and name are refreshed.
                if (first) {
                    sumCopy.setFirstField(field);
                    // summary operation may need to change
                    applyOperation(sumCopy.getOperation());
                } else {
                    // Only the copy changes here; the operation list and the generated name are
                    // not refreshed.
                    sumCopy.setSecondField(field);
                }
            }

            @Override
            public void select( Object item ) {
                this.selectField((FieldVO)item);
            }
        });

        return fieldSelector;

    }

    /**
     * Shows the control the current operation needs: a number field when nth is required, which
     * takes precedence, otherwise a numeric field selector when a second field is required,
     * otherwise nothing. The early returns keep a control that is already shown, so its typed text
     * or selection survives repeated calls from applyOperation.
     */
    private void updateParameterRow() {

        if (sumCopy.getOperation().isNthRequired()) {
            if (nthShown) {
                return;
            }
            if (secondFieldShown) {
                clearParameterRow();
            }
            parameterColumn.add(createLabel(messages.getMsg("SumDialog.Parameter.Number")));

            // Starts with the copy's current nth value; validateInput parses it back on OK.
            nthField = new TextField();
            nthField.setText(Integer.toString(sumCopy.getNth()));
            nthField.setWidth(comboWidth);
            nthField.setStyleName(AdHocStyles.textFieldDefault.getName());
            nthField.setRenderId("txtNth");
            parameterColumn.add(nthField);
            nthShown = true;
        } else if (sumCopy.getOperation().isSecondFieldRequired()) {
            if (secondFieldShown) {
                return;
            }
            if (nthShown) {
                clearParameterRow();
            }

            parameterColumn.add(createLabel(messages.getMsg("SumDialog.Parameter.Field")));
            Component fieldSelector = createFieldSelector(false);
            fieldSelector.setRenderId("cmbField2nd");
            parameterColumn.add(fieldSelector);
            secondFieldShown = true;
        } else {
            if (nthShown || secondFieldShown) {
                clearParameterRow();
            }
            return;
        }
    }

    private void clearParameterRow() {
        if (parameterColumn.getComponentCount() > 0) {
            parameterColumn.removeAll();
        }

        // Both flags are reset so the next updateParameterRow builds its control from scratch.
        nthShown = false;
        secondFieldShown = false;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // A SelectField source is taken to be the operation list, whose items are OperationAction
        // objects.
        if (e.getSource() instanceof SelectField) {
            SelectField source = (SelectField)e.getSource();
            OperationAction operationAction = (OperationAction)source.getSelectedItem();

            applyOperation(sumNamer.getOperation(operationAction));

        }

        if (e.getSource() == autoNameBox) {
            applyAutoName(autoNameBox.isSelected());

            nameField.setEnabled(!autoNameBox.isSelected());
        }

    }

    /**
     * Keeps the check box, the name field's editability and its text in step; turning auto naming
     * off leaves the last text in place for editing.
     */
    private void applyAutoName( boolean autoNameSelected ) {
        if (autoNameSelected != autoNameBox.isSelected()) {
            autoNameBox.setSelected(autoNameSelected);
        }

        nameField.setEnabled(!autoNameSelected);

        // use the auto naming
        if (autoNameSelected) {
            nameField.setText(sumNamer.generateSumName(sumCopy, otherSums, numericNames));
        }

    }

    private void applyOperation( SumVO.Operation operation ) {
        // modify the operation list
        List<OperationAction> supportedOperations = sumNamer.getOperationActions(sumCopy.getFirstField(), showNameField);

        // The model is rebuilt only when the count of supported operations differs from the count
        // currently listed.
        if (supportedOperations.size() != operationSelect.getModel().size()) {
            @SuppressWarnings("unchecked")
            DefaultListModel model = (DefaultListModel)operationSelect.getModel();
            model.removeAll();
            for (OperationAction operationAction : supportedOperations) {
                model.add(operationAction);
            }
        }

        OperationAction operationAction = sumNamer.getOperationAction(operation);

        // When the requested operation is not offered for the current first field, the first
        // supported one is used and converted back, so the copy and the selection agree; an empty
        // list would make get(0) throw.
        if (!supportedOperations.contains(operationAction)) {
            operationAction = supportedOperations.get(0);
            operation = sumNamer.getOperation(operationAction);
        }

        sumCopy.setOperation(operation);
        operationSelect.setSelectedItem(operationAction);

        // Must follow setOperation, because the parameter row reads the operation from the copy.
        updateParameterRow();

        // apply the new name
        if (autoNameBox == null || autoNameBox.isSelected() || !autoNameBox.isEnabled()) {
            nameField.setText(sumNamer.generateSumName(sumCopy, otherSums, numericNames));
        }
    }
}
