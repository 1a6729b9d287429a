/*
 * Provides the ad hoc page for picking a mailing label layout: a list of predefined labels on the
 * left and a grid of eight size and margin fields plus a unit selector on the right. Predefined
 * labels fill the fields read-only from their twip values. Only the "mailingLabels.custom" entry
 * enables editing, and getVO() converts its field values back to twips. Changing the unit either
 * converts the typed values of a custom label or refills the fields from the selected label in the
 * new unit. currentUnit always records the unit the fields are currently shown in.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.MailingLabelVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListCellRenderer;

public class MailingLabelPage extends AdHocPage
{

    /**
     * Special text field that allow only Numbers to enter
     */
    private class NumberField extends TextField
    {

        private NumberFormat format;

        /**
         * Define if only integer values or double can parsed.
         * 
         * @param integer {@code true} only integers can parsed.
         */
        public NumberField( boolean integer )
        {
            if( integer )
            {
                // The integer format shows no fraction digits.
                format = NumberFormat.getIntegerInstance();
            }
            else
            {
                // Decimal fields always show two fraction digits, for example 2.5 is shown as 2.50
                // in a locale with a dot separator.
                format = new DecimalFormat( "#0.00" );
            }
        }

        /**
         * Set the value as a number of the correct format.
         * 
         * @param newTextValue the new value
         */
        public void setNumber( double newTextValue )
        {
            // Zero is written as "0" rather than in the field's format, e.g. not "0.00".
            if( newTextValue == 0 )
            {
                super.setText( "0" );
            }
            else
            {
                super.setText( format.format( newTextValue ) );
            }
        }

        /**
         * validate the new text and append the parsed text. If the value is not a
         * valid number or can not be parsed the Value {@code 0} are used.
         * 
         * @param newValue the new text to parse.
         */
        @Override
        public void setText( String newValue )
        {
            Number n = 0;
            try
            {
                if( newValue != null )
                {
                    // Minus signs are removed, so "-2.5" is stored as 2.5 and the field never
                    // holds a negative number.
                    newValue = newValue.replace( "-", "" );
                }
                // Parsing reads from the start of the text and stops at the first character it
                // cannot use, so "12abc" gives 12. Text that does not start with a number leaves n
                // at 0.
                n = format.parse( newValue );
            }
            catch( ParseException e )
            {
                // ignore value
            }
            super.setText( format.format( n.doubleValue() ) );
        }

        /**
         * Return the corresponding number.
         * 
         * @return the number
         */
        public Number getNumber()
        {
            String v = getText();
            if( v != null )
            {
                try
                {
                    // Text that cannot be parsed, or a null text, reads as 0.
                    return format.parse( v );
                }
                catch( ParseException e )
                {
                    // ignore value
                }
            }
            return 0;
        }
    }

    private Grid layoutGrid;

    private ColumnSourcePane labelList;

    private SelectField unitSelector;

    // 0 = inch, 1 = cm, 2 = mm
    private Integer[] units = new Integer[]{Integer.valueOf( 0 ),
                                            Integer.valueOf( 1 ),
                                            Integer.valueOf( 2 )};

    /**
     * Unit of the values currently shown in the fields; starts as cm and becomes inch for US,
     * Canadian or unknown countries.
     */
    private int currentUnit = 1;

    private NumberField widthField = new NumberField( false );

    private NumberField heightField = new NumberField( false );

    private NumberField xGapField = new NumberField( false );

    private NumberField yGapField = new NumberField( false );

    private NumberField topField = new NumberField( false );

    private NumberField leftField = new NumberField( false );

    private NumberField bottomField = new NumberField( false );

    private NumberField rightField = new NumberField( false );

    private CheckBox rightDownCheckBox = new CheckBox();

    /**
     * @param messages the ad hoc message provider.
     */
    public MailingLabelPage( final Msg messages )
    {
        super( PageType.MailingLabel );

        rightDownCheckBox.setText( messages.getMsg( "mailingLabels.across_then_down" ) );

        SplitPane splitPane = new SplitPane();
        splitPane.setSeparatorPosition( new Extent( 250 ) );

        labelList = new ColumnSourcePane( null, null, messages, false );
        labelList.setItems( Arrays.asList( MailingLabelVO.MAILIG_LABELS ) );
        // When a label is picked: a predefined label fills the fields in the selected unit and
        // locks them, the custom label unlocks them and keeps whatever values they hold.
        labelList.addSelectionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                MailingLabelVO vo = (MailingLabelVO)labelList.getSelectedVO();
                boolean enable = isCustom( vo );
                if( vo != null && !enable )
                {
                    int unit = ( (Integer)unitSelector.getSelectedItem() ).intValue();
                    setFieldValues( vo, unit );
                }
                setFieldsEnabled( enable );
            }
        } );
        splitPane.add( labelList );

        layoutGrid = new Grid( 4 );
        splitPane.add( layoutGrid );

        unitSelector = new SelectField( units );
        unitSelector.setCellRenderer( new ListCellRenderer()
        {
            @Override
            public Object getListCellRendererComponent( Component list, Object cellValue, int index )
            {
                switch( ( (Integer)cellValue ).intValue() )
                {
                    case 0:
                        return messages.getMsg( "unit.inch" );
                    case 1:
                        return messages.getMsg( "unit.cm" );
                    case 2:
                        return messages.getMsg( "unit.mm" );
                    default:
                        return null;
                }
            }
        } );

        // When the unit changes: custom values are converted from currentUnit to the new unit,
        // predefined labels are refilled from their twip values. The finally block updates
        // currentUnit even if a conversion throws, so it keeps matching the selector.
        unitSelector.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                MailingLabelVO vo = (MailingLabelVO)labelList.getSelectedVO();
                int newUnit = ( (Integer)unitSelector.getSelectedItem() ).intValue();
                try
                {
                    if( isCustom( vo ) )
                    {
                        // convert fields

                        convertFields( currentUnit, newUnit );
                    }
                    else if( vo != null )
                    {
                        setFieldValues( vo, newUnit );
                    }
                }
                finally
                {
                    currentUnit = newUnit;
                }
            }
        } );

        // The active session locale is used over the JVM default when one is available.
        Locale locale = Locale.getDefault();
        if( ApplicationInstance.getActive() != null )
        {
            locale = ApplicationInstance.getActive().getLocale();
        }
        String country = locale == null ? null : locale.getCountry();
        if( country == null || Locale.US.getCountry().equals( country ) || Locale.CANADA.getCountry().equals( country ) )
        {
            currentUnit = 0;
        }
        // Selects the entry of the unit selector that matches the default unit chosen above.
        for( int i = 0; i < units.length; i++ )
        {
            if( units[i].intValue() == currentUnit )
            {
                unitSelector.setSelectedIndex( i );
                break;
            }
        }

        String key = "mailingLabels.";

        // A row with no second label makes its field span the remaining three grid columns.
        addRow( new Label( messages.getMsg( "unit.unit" ) ), unitSelector, null, null );
        addRow( new Label(), new Label( messages.getMsg( key + "pageHeader" ) ), new Label(),
                new Label( messages.getMsg( key + "insetsHeader" ) ) );
        addRow( new Label( messages.getMsg( key + "width" ) ), widthField, new Label( messages.getMsg( key + "top" ) ), topField );
        addRow( new Label( messages.getMsg( key + "height" ) ), heightField, new Label( messages.getMsg( key + "left" ) ),
                leftField );
        addRow( new Label( messages.getMsg( key + "hGap" ) ), xGapField, new Label( messages.getMsg( key + "bottom" ) ), bottomField );
        addRow( new Label( messages.getMsg( key + "vGap" ) ), yGapField, new Label( messages.getMsg( key + "right" ) ), rightField );

        // necessary to keep the row/col count
        layoutGrid.add( new Label() );
        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( Alignment.ALIGN_LEFT );
        rightDownCheckBox.setLayoutData( layoutData );
        layoutGrid.add( rightDownCheckBox );

        layoutGrid.setInsets( new Insets( 20, 10, 0, 0 ) );
        add( splitPane );
    }

    /**
     * Adds one row of the four-column grid. When label2 is null, field1's layout data gets a
     * column span of 3 and field2 is ignored.
     */
    private void addRow( Label label1, Component field1, Label label2, Component field2 )
    {
        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( Alignment.ALIGN_LEFT );
        label1.setLayoutData( layoutData );
        layoutGrid.add( label1 );

        layoutData = new GridLayoutData();
        layoutData.setAlignment( Alignment.ALIGN_LEFT );
        field1.setLayoutData( layoutData );
        layoutGrid.add( field1 );

        if( label2 == null )
        {
            layoutData.setColumnSpan( 3 );
        }
        else
        {
            layoutData = new GridLayoutData();
            layoutData.setAlignment( Alignment.ALIGN_LEFT );
            label2.setLayoutData( layoutData );
            layoutGrid.add( label2 );

            layoutData = new GridLayoutData();
            layoutData.setAlignment( Alignment.ALIGN_LEFT );
            field2.setLayoutData( layoutData );
            layoutGrid.add( field2 );

        }
    }

    /**
     * Fills all eight fields from a label's twip values, converted to the given unit.
     */
    private void setFieldValues( MailingLabelVO vo, int newUnit )
    {
        widthField.setNumber( fromTwips( vo.getWidth(), newUnit ) );
        heightField.setNumber( fromTwips( vo.getHeight(), newUnit ) );
        xGapField.setNumber( fromTwips( vo.getHGap(), newUnit ) );
        yGapField.setNumber( fromTwips( vo.getVGap(), newUnit ) );

        topField.setNumber( fromTwips( vo.getMargins().top, newUnit ) );
        leftField.setNumber( fromTwips( vo.getMargins().left, newUnit ) );
        bottomField.setNumber( fromTwips( vo.getMargins().bottom, newUnit ) );
        rightField.setNumber( fromTwips( vo.getMargins().right, newUnit ) );
    }

    /**
     * convert all field values.
     * 
     * @param oldUnit the unit of the old values.
     * @param newUnit the new unit.
     */
    private void convertFields( int oldUnit, int newUnit )
    {
        double newValue;

        newValue = fromTwips( toTwips( widthField.getNumber().doubleValue(), oldUnit ), newUnit );
        widthField.setNumber( newValue );

        newValue = fromTwips( toTwips( heightField.getNumber().doubleValue(), oldUnit ), newUnit );
        heightField.setNumber( newValue );

        newValue = fromTwips( toTwips( xGapField.getNumber().doubleValue(), oldUnit ), newUnit );
        xGapField.setNumber( newValue );

        newValue = fromTwips( toTwips( yGapField.getNumber().doubleValue(), oldUnit ), newUnit );
        yGapField.setNumber( newValue );

        newValue = fromTwips( toTwips( topField.getNumber().doubleValue(), oldUnit ), newUnit );
        topField.setNumber( newValue );

        newValue = fromTwips( toTwips( leftField.getNumber().doubleValue(), oldUnit ), newUnit );
        leftField.setNumber( newValue );

        newValue = fromTwips( toTwips( bottomField.getNumber().doubleValue(), oldUnit ), newUnit );
        bottomField.setNumber( newValue );

        newValue = fromTwips( toTwips( rightField.getNumber().doubleValue(), oldUnit ), newUnit );
        rightField.setNumber( newValue );
    }

    /**
     * The custom label is recognised only by its name key; all other labels are fixed layouts.
     */
    private boolean isCustom( MailingLabelVO vo )
    {

        return vo != null && "mailingLabels.custom".equals( vo.getName() );
    }

    @Override
    public VO getVO()
    {
        // Returns the selected label, or null when none is selected. A custom label is rebuilt
        // from the fields in twips, and the cast to int drops the fractions. Width and height are
        // kept at 1 twip or more. The current unit and the across-then-down choice are stored on
        // whichever label is returned.
        MailingLabelVO vo = (MailingLabelVO)labelList.getSelectedVO();
        if( vo != null )
        {
            if( isCustom( vo ) )
            {
                double width = toTwips( widthField.getNumber().doubleValue(), currentUnit );
                double height = toTwips( heightField.getNumber().doubleValue(), currentUnit );
                double xGap = toTwips( xGapField.getNumber().doubleValue(), currentUnit );
                double yGap = toTwips( yGapField.getNumber().doubleValue(), currentUnit );

                double top = toTwips( topField.getNumber().doubleValue(), currentUnit );
                double left = toTwips( leftField.getNumber().doubleValue(), currentUnit );
                double bottom = toTwips( bottomField.getNumber().doubleValue(), currentUnit );
                double right = toTwips( rightField.getNumber().doubleValue(), currentUnit );
                java.awt.Insets inset = new java.awt.Insets( (int)top, (int)left, (int)bottom, (int)right );
                vo =
                     new MailingLabelVO( "mailingLabels.custom", Math.max( 1, (int)width ), Math.max( 1, (int)height ), (int)xGap, (int)yGap, inset );
            }
            vo.setUnit( currentUnit );
            vo.setRightDown( rightDownCheckBox.isSelected() );
        }

        return vo;
    }

    @Override
    public void select( VO vo2 )
    {
        MailingLabelVO vo = (MailingLabelVO)vo2;

        if( vo == null )
        {
            return;
        }
        // The label's stored unit becomes the display unit before any field is filled.
        currentUnit = vo.getUnit();

        if( !isCustom( vo ) )
        {
            // Finds the predefined label by its name and selects its position in the list; if no
            // name matches, the selection does not change.
            int i = 0;
            for( MailingLabelVO l : MailingLabelVO.MAILIG_LABELS )
            {
                if( l.getName().equals( vo.getName() ) )
                {
                    labelList.setSelectedIndex( i );
                    break;
                }
                i++;
            }
        }
        else
        {
            // A custom label selects the first list entry and restores its saved values in the
            // saved unit.
            labelList.setSelectedIndex( 0 );
            setFieldValues( vo, vo.getUnit() );
        }

        // The unit selector is synced to the label's unit; an unknown unit number leaves the
        // selector unchanged.
        for( int i = 0; i < units.length; i++ )
        {
            if( units[i].intValue() == vo.getUnit() )
            {
                unitSelector.setSelectedIndex( i );
                break;
            }
        }

        // checkbox
        rightDownCheckBox.setSelected( vo.isRightDown() );
    }

    /**
     * Convert a width in twip to another unit or scale.
     * 
     * @param twip width in twips to convert
     * @param unit the target scale or unit.
     * @return the width in the given unit.
     */
    public static double fromTwips( double twip, int unit )
    {
        // A twip is 1/1440 inch, so 1440 twips give 1 inch, 2.54 cm or 25.4 mm. An unknown unit
        // number returns the value unchanged.
        switch( unit )
        {
            case 0:
                return twip / 1440.0;
            case 1:
                return twip * 2.54 / 1440.0;
            case 2:
                return twip * 2.54 * 10.0 / 1440.0;
        }
        return twip;
    }

    /**
     * Convert a width in the given unit to twip.
     * 
     * @param amount width in the given unit.
     * @param unit the unit or scale to convert.
     * @return the amount in twips.
     */
    public static double toTwips( double amount, int unit )
    {
        // Inverse of fromTwips: 25.4 mm becomes 25.4 × 1440 × 0.1 / 2.54 = 1440 twips. An unknown
        // unit number returns the amount unchanged.
        switch( unit )
        {
            case 0:
                return amount * 1440.0;
            case 1:
                return amount * 1440.0 / 2.54;
            case 2:
                return amount * 1440.0 * 0.1 / 2.54;
        }
        return amount;
    }

    /**
     * Locks or unlocks all eight size and margin fields together; the unit selector and the check
     * box stay enabled.
     */
    private void setFieldsEnabled( boolean enable )
    {

        widthField.setEnabled( enable );
        heightField.setEnabled( enable );
        xGapField.setEnabled( enable );
        yGapField.setEnabled( enable );

        topField.setEnabled( enable );
        leftField.setEnabled( enable );
        bottomField.setEnabled( enable );
        rightField.setEnabled( enable );
    }

}
