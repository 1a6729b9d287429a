/*
 * Builds the ad hoc report page on which the user assembles filter expressions. Fields taken from
 * a column list become table rows, and each row shows either the field name or an and/or label, an
 * operator drop-down and up to two value inputs. The FilterVO in filter is the shared state: the
 * table model, the cell renderer, the operator menu listener and the value input listeners all
 * read and write its expressions by a flat row index, which getFilterRow, setExpr and removeRow
 * map onto its nested expression lists. load fills the column list, select replaces the filter
 * unless it matches the current one, and getVO returns a copy holding only expressions that pass
 * isValidExpr.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.filter.ExprValue;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.model.filter.Op;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.DateTextField;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane.ColumnSourceTarget;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;

import echopointng.DirectHtml;
import echopointng.MenuBar;
import echopointng.MenuButton;
import echopointng.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.DocumentEvent;
import nextapp.echo2.app.event.DocumentListener;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * Page for PageType.Filter; the constructor builds the whole component tree and wires the table,
 * the column list and the operator menus to the filter field.
 */
public class FilterPage extends AdHocPage
{

    /**
     * View of one expression for rendering: getFilterRow builds a fresh FilterRow on every cell
     * request, so valueCount and concatOp are copied from the expression as it is at that moment,
     * while expr is the live object the value inputs write into.
     */
    private class FilterRow
    {

        /**
         * True for every expression after the first in its nested list; column 0 then shows the
         * and/or label instead of the field.
         */
        private boolean showConcat;

        private Expr expr;

        /**
         * Number of values the operator requires; column 2 renders no input for 0, one for 1 and
         * two for more than 1.
         */
        private int valueCount;

        /**
         * Copied from the expression; 0 renders the "or" label and any other value the "and"
         * label.
         */
        private int concatOp;

        /**
         * Create new instance
         * 
         * @param expr the expression of this row
         * @param showConcat true if the concatenation operator should be shown instead of the field name
         */
        public FilterRow( Expr expr, boolean showConcat )
        {
            this.expr = expr;
            this.showConcat = showConcat;
            this.valueCount = expr.getOp().getRequiredValueCount();
            this.concatOp = expr.getConcatOp();
        }

        /**
         * @return true if the values of this row must be numeric
         */
        boolean isTextType()
        {
            int valueType = expr.getField().getValueType();
            // Value types 6 and 7 count as text type here, and their values are checked with
            // isNumeric both while typing and in isValidExpr.
            return valueType == 6 || valueType == 7;
        }

        /**
         * @return true if the values of this row are of a date type
         */
        boolean isDateType()
        {
            int valueType = expr.getField().getValueType();
            // Value types 9, 10 and 15 get a DateTextField and must hold Date values to pass
            // isValidExpr.
            return valueType == 9 || valueType == 10
                    || valueType == 15;
        }

        /**
         * @return true if the values of this row are of a plain type
         */
        boolean isPlainType()
        {
            // Plain rows get a text field without a live check, and isValidExpr accepts them
            // without looking at their values.
            return !isTextType() && !isDateType();
        }

        /**
         * Create the input field for the given index and take initial values from the expression
         * 
         * @param first true if the first value should be used or false if the second
         * @return the component
         */
        Component createValueInput( final boolean first )
        {
            // Starts the input with what the expression already holds, for example after select
            // loads a filter or after an operator change, since the replacing Expr reuses the old
            // ExprValue.
            final Object o = first ? expr.getValue().getValue1() : expr.getValue().getValue2();
            // Neither plain nor text type leaves the date types, which get a date field.
            if( !isPlainType() && !isTextType() )
            {
                final DateTextField dateField = new DateTextField();
                dateField.setUseTime( true );
                // The DateTextField's first child is cast to its TextField; listening to that
                // document catches typed text as well as picked dates.
                final TextField textField = (TextField)dateField.getComponent( 0 );
                textField.getDocument().addDocumentListener( new DocumentListener()
                {

                    @Override
                    public void documentUpdate( DocumentEvent e )
                    {
                        Date date = dateField.getDate();
                        String text = textField.getText();
                        boolean hasDate = date != null;
                        if( first )
                        {
                            // Stores the parsed Date when there is one, otherwise the raw text, so
                            // the input is kept but isValidExpr rejects the row because the value
                            // is not a Date.
                            expr.getValue().setValue1( hasDate ? date : (Object)text );
                        }
                        else
                        {
                            expr.getValue().setValue2( hasDate ? date : (Object)text );
                        }
                        // Red background marks text that yields no date.
                        textField.setBackground( hasDate ? Color.WHITE : errorColor );
                    }
                } );
                if( o instanceof Date )
                {
                    dateField.setDate( (Date)o );
                }
                else
                {
                    textField.setText( o == null ? "" : o.toString() );
                }
                // A single value gets the full 310 pixels; two values share the row at 150 each,
                // with the 10-pixel cell spacing from column 2 between them.
                dateField.setWidth( new Extent( valueCount == 1 ? 310 : 150 ) );

                return dateField;
            }

            // Plain and text types share a text field that stores the raw string whatever it
            // contains.
            final TextField field = new TextField();

            field.getDocument().addDocumentListener( new DocumentListener()
            {

                @Override
                public void documentUpdate( DocumentEvent e )
                {
                    String text = field.getText();
                    if( first )
                    {
                        expr.getValue().setValue1( text );
                    }
                    else
                    {
                        expr.getValue().setValue2( text );
                    }
                    if( isTextType() )
                    {
                        // Only text type rows get live feedback: "12.5" stays white and "12a"
                        // turns red, yet the string is stored either way and getVO leaves the row
                        // out later.
                        field.setBackground( isNumeric( text ) ? Color.WHITE : errorColor );
                    }
                }
            } );
            field.setText( o == null ? "" : o.toString() );
            field.setWidth( new Extent( valueCount == 1 ? 310 : 150 ) );
            return field;
        }
    }

    /**
     * Icon offered to the column list for the drop target below.
     */
    private static final ResourceImageReference visualLinkIcon = AdHocResources.getImage( "t_visuallinking_16.gif" );

    /**
     * Maps each operator to a two-element array of localized label and icon; OperatorMenu casts
     * index 0 to String and index 1 to ImageReference.
     */
    private HashMap<Op, Object[]> operatorIcons = new HashMap<Op, Object[]>();

    /**
     * Background for value inputs whose text fails the type check.
     */
    public static final Color errorColor = new Color( 0xFFB3B3 );

    private RemovableTable filterTable;

    /**
     * Filter being edited; setFilter replaces it, and the column target, the operator menu, the
     * value inputs and removeRow change it in place.
     */
    private FilterVO filter = new FilterVO();

    private ColumnSourcePane columnList;

    /**
     * Panel whose data view mode decides in load whether the column list is grouped.
     */
    private final AdhocPanel context;

    public FilterPage( final Msg msg, AdhocPanel adhocPanel )
    {
        super( PageType.Filter );
        this.context = adhocPanel;
        // Fills the operator map with a label and an icon for each operator that OperatorMenu can
        // show.
        if( operatorIcons.isEmpty() )
        {
            // load the operator icons
            operatorIcons.put( Op.OP_EQUAL, new Object[] {msg.getMsg( "Filter.equal" ),
                                                          AdHocResources.getImage( "JoinOp_EQ.png" )} );
            operatorIcons.put( Op.OP_NOT_EQUAL, new Object[] {msg.getMsg( "Filter.not_equal" ),
                                                              AdHocResources.getImage( "JoinOp_NE.png" )} );
            operatorIcons.put( Op.OP_GREATER_THAN, new Object[] {msg.getMsg( "Filter.greater_than" ),
                                                                 AdHocResources.getImage( "JoinOp_GET.png" )} );
            operatorIcons.put( Op.OP_GREATER, new Object[] {msg.getMsg( "Filter.greater" ),
                                                            AdHocResources.getImage( "JoinOp_GT.png" )} );
            operatorIcons.put( Op.OP_LESS_THAN, new Object[] {msg.getMsg( "Filter.less_than" ),
                                                              AdHocResources.getImage( "JoinOp_LET.png" )} );
            operatorIcons.put( Op.OP_LESS, new Object[] {msg.getMsg( "Filter.less" ), AdHocResources.getImage( "JoinOp_LT.png" )} );
            operatorIcons.put( Op.OP_CONTAINS, new Object[] {msg.getMsg( "Filter.contains" ),
                                                             AdHocResources.getImage( "FilterOp_LIKE.png" )} );
            operatorIcons.put( Op.OP_CONTAINS_NOT, new Object[] {msg.getMsg( "Filter.contains_not" ),
                                                                 AdHocResources.getImage( "FilterOp_LIKE_not.png" )} );

            operatorIcons.put( Op.OP_BETWEEN, new Object[] {msg.getMsg( "Filter.between" ),
                                                              AdHocResources.getImage( "FilterOp_IN.png" )} );

            operatorIcons.put( Op.OP_NULL, new Object[] {msg.getMsg( "Filter.null" ),
                                                         AdHocResources.getImage( "FilterOp_ISNULL.png" )} );
            operatorIcons.put( Op.OP_NOT_NULL, new Object[] {msg.getMsg( "Filter.not_null" ),
                                                             AdHocResources.getImage( "FilterOp_NOTNULL.png" )} );

            operatorIcons.put( Op.OP_STARTS_WITH, new Object[] {msg.getMsg( "Filter.starts_with" ),
                                                                AdHocResources.getImage( "FilterOp_STARTSWITH.png" )} );
            operatorIcons.put( Op.OP_STARTS_WITH_NOT,
                               new Object[] {msg.getMsg( "Filter.starts_with_not" ),
                                             AdHocResources.getImage( "FilterOp_STARTSWITH_not.png" )} );
            operatorIcons.put( Op.OP_ENDS_WITH, new Object[] {msg.getMsg( "Filter.ends_with" ),
                                                              AdHocResources.getImage( "FilterOp_ENDSWITH.png" )} );
            operatorIcons.put( Op.OP_ENDS_WITH_NOT, new Object[] {msg.getMsg( "Filter.ends_with_not" ),
                                                                  AdHocResources.getImage( "FilterOp_ENDSWITH_not.png" )} );
            operatorIcons.put( Op.OP_TRUE, new Object[] {msg.getMsg( "Filter.true" ),
                                                         AdHocResources.getImage( "FilterOp_TRUE.png" )} );
            operatorIcons.put( Op.OP_FALSE, new Object[] {msg.getMsg( "Filter.false" ),
                                                          AdHocResources.getImage( "FilterOp_FALSE.png" )} );
        }
        this.columnList = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", msg, false );

        // The model from createTable reads the filter field on every call, so after setFilter
        // swaps the filter a refresh is all the table needs.
        filterTable = new RemovableTable( createTable(), msg );

        final SplitPane pane = new SplitPane();

        pane.setSeparatorPosition( new Extent( 200 ) );
        pane.setResizable( true );
        pane.add( columnList );

        // One renderer serves every column: each cell receives the FilterRow from getValueAt and
        // builds a new component on every refresh, so no component state survives
        // fireTableDataChanged.
        filterTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {

            @Override
            public Component getTableCellRendererComponent( Table t, Object value, final int column, final int row )
            {
                // Column 3 is the model's remove column and gets no component from this renderer.
                if( column == 3 )
                {
                    return null;
                }
                final FilterRow mc = (FilterRow)value;
                if( column == 0 )
                {
                    if( mc.showConcat )
                    {
                        // Builds the message key "Filter.or" or "Filter.and" from concatOp.
                        Label label = new Label( msg.getMsg( "Filter." + (mc.concatOp == 0 ? "or" : "and") ) );
                        label.setStyleName( "plain" );
                        Row row1 = new Row();
                        row1.setAlignment( Alignment.ALIGN_RIGHT );
                        row1.add( label );
                        return row1;
                    }
                    FieldVO field = mc.expr.getField();
                    // The displayed name depends on the controller's data view mode.
                    Label label = new Label( field.getDisplayName( getController().isDataViewMode() ),
                                             ColumnSourcePane.iconFor( field ) );
                    label.setStyleName( "plain" );
                    return label;
                }
                else if( column == 1 )
                {
                    // The operators offered depend on the field's value type; the column target
                    // takes its default operator from the same list.
                    Op[] operators = Op.getOperators( mc.expr.getField().getValueType() );
                    ActionListener operatorListener = new ActionListener()
                    {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void actionPerformed( ActionEvent e1 )
                        {
                            Op attribute = (Op)((MenuItem)e1.getSource()).getAttribute( "KEY_VALUE" );
                            Expr expr = mc.expr;
                            // Picking the current operator again does nothing; otherwise a new
                            // Expr with the same field and value replaces the old one, and the
                            // refresh re-renders the row so the number of value inputs follows the
                            // new operator.
                            if( !expr.getOp().equals( attribute ) )
                            {
                                Expr expr1 = new Expr( expr.getField(), attribute, expr.getValue() );
                                // row is the flat table index captured by the renderer, which
                                // setExpr maps onto the nested lists.
                                setExpr( row, expr1 );
                                filterTable.getTableModel().fireTableDataChanged();
                            }
                        }
                    };
                    OperatorMenu operatorMenu = new OperatorMenu( operatorListener, mc.expr.getOp(), operators );
                    operatorMenu.setWidth( new Extent( 150 ) );
                    return operatorMenu;
                }
                else if( column == 2 )
                {
                    final int valueCount = mc.valueCount;
                    Row row1 = new Row();
                    if( valueCount > 0 )
                    {
                        row1.add( mc.createValueInput( true ) );
                    }
                    if( valueCount > 1 )
                    {
                        row1.add( mc.createValueInput( false ) );
                    }
                    row1.setCellSpacing( new Extent( 10 ) );
                    return row1;
                }
                return null;
            }
        } );
        // The empty last column takes 99 percent of the width, leaving the rest to the four
        // content columns.
        filterTable.getColumnModel().getColumn( 4 ).setWidth( new Extent( 99, Extent.PERCENT ) );
        final Column spacerColumn = new Column();
        spacerColumn.setRenderId( "tableSpacer" );
        spacerColumn.add( filterTable );
        spacerColumn.add( new DirectHtml( "<div style=\"height:280px\"></div>" ) ); // spacer below the filter table
        // The wrapper titles the table and is also the component shown as drop target by the
        // column list.
        final TableWrapper tableWrapper = TableWrapper.create( spacerColumn, msg.getMsg( "Filter.filter" ), null );
        pane.add( tableWrapper );

        pane.setStyleName( AdHocStyles.splitDefault.getName() );

        add( pane );

        // Drop target registered with the column list; each accepted field becomes a new filter
        // row.
        ColumnSourceTarget target = new ColumnSourceTarget()
        {
            @Override
            public void accept(VO vo)
            {
                // Values other than FieldVO are ignored.
                if (vo instanceof FieldVO)
                {   
                    FieldVO fieldVo = (FieldVO) vo;

                    // add with default operator
                    Op[] operators = Op.getOperators(fieldVo.getValueType());
                    // Each new row starts with the first operator offered for its value type and
                    // an empty ExprValue. For date and text types whose operator needs values,
                    // isValidExpr rejects the row until values are entered. Which nested list
                    // receives the row is left to FilterVO.add.
                    filter.add(new Expr(fieldVo, operators[0], new ExprValue()));

                    // update table
                    filterTable.getTableModel().fireTableDataChanged();
                }
            }

            @Override
            public String getTargetTooltip()
            {
                return "shortcut.addFilter";
            }

            @Override
            public Component getTargetComponent()
            {
                return tableWrapper;
            }

            @Override
            public ImageReference getTargetIcon()
            {
                return visualLinkIcon;
            }
        };
        columnList.addTarget(target);
    }

    /**
     * Get the row of the filter. The number is transposed to the concrete list.
     * 
     * @param index the absolute index of the filter
     * @return the row or null
     */
    FilterRow getFilterRow( int index )
    {
        // Walks the nested lists, subtracting each list's size until the index falls inside one;
        // with lists of sizes 2 and 3, index 3 becomes position 1 of the second list, so that row
        // shows the concat label.
        int size = filter.getSize();
        if( size > 0 && index < size )
        {
            for( Iterator iterator = filter.getFilter().getVOList().iterator(); iterator.hasNext(); )
            {
                VOList vols = (VOList)iterator.next();
                final int listSize = vols.getSize();
                if( index < listSize )
                {
                    Expr expr = (Expr)vols.getVOList().get( index );
                    // Position 0 of each list shows the field name and later positions show the
                    // and/or label.
                    return new FilterRow( expr, index > 0 );
                }
                index -= listSize;
            }
        }
        // Returned when the filter is empty or the index is not below the total size.
        return null;
    }

    /**
     * Set the expression from the filter. The number is transposed to the concrete list.
     * 
     * @param index the absolute index of the filter
     * @param expr the expression to set
     */
    void setExpr( int index, Expr expr )
    {
        // Uses the same index mapping as getFilterRow; an index at or past the total size changes
        // nothing.
        int size = filter.getSize();
        if( size > 0 && index < size )
        {
            for( Iterator iterator = filter.getFilter().getVOList().iterator(); iterator.hasNext(); )
            {
                VOList vols = (VOList)iterator.next();
                final int listSize = vols.getSize();
                if( index < listSize )
                {
                    // Replacing in place keeps the expression's position in its list.
                    vols.getVOList().set( index, expr );
                    break;
                }
                index -= listSize;
            }
        }
    }

    /**
     * @return the table model for the current filter
     */
    private ActionTableModel createTable()
    {
        // Every method reads the current filter field, so the model stays valid across setFilter.
        return new ActionTableModel()
        {
            @Override
            public int getColumnCount()
            {
                return 5;
            }

            @Override
            public int getRemoveColumn()
            {
                // Column 3 is the remove column; the renderer leaves it alone and getValueAt
                // defers it to the superclass.
                return 3;
            }

            @Override
            public int getRowCount()
            {
                // Row count is the total across all nested lists, matching the flat index used by
                // getFilterRow.
                return filter.getSize();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                if( column != getRemoveColumn() )
                {
                    // All non-remove columns get the same FilterRow, and the renderer chooses what
                    // to show by column.
                    return getFilterRow( row );
                }
                return super.getValueAt( column, row );
            }

            @Override
            public void removeRow( int index )
            {
                // Same index mapping as getFilterRow; an index that is out of range removes
                // nothing and does not refresh.
                int size = filter.getSize();
                if( size > 0 && index < size )
                {
                    for( Iterator iterator = filter.getFilter().getVOList().iterator(); iterator.hasNext(); )
                    {
                        VOList vols = (VOList)iterator.next();
                        final int listSize = vols.getSize();
                        if( index < listSize )
                        {
                            vols.getVOList().remove( index );
                            fireTableDataChanged();
                            break;
                        }
                        index -= listSize;
                    }
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load( VO fields )
    {
        VOList vofields = (VOList)fields;
        List<FieldVO> fields2 = new ArrayList<FieldVO>();
        if( vofields != null && vofields.getVOList() != null )
        {
            for( FieldVO field: (List<FieldVO>)vofields.getVOList() )
            {
                // Fields with value types -10 and -1 are left out of the column list, so they
                // cannot be added as filters.
                switch( field.getValueType() )
                {
                    case -10:
                    case -1:
                        break;

                    default:
                        fields2.add( field );
                        break;
                }

            }
        }

        // The list is grouped unless the panel is in data view mode.
        this.columnList.setItemsGrouped( fields2, !context.isDataViewMode() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VO getVO()
    {
        // Builds a fresh FilterVO from the expressions that pass isValidExpr, in table order, so
        // incomplete rows stay on the page but are left out of the result; how the result is
        // grouped is up to FilterVO.add.
        FilterVO vo = new FilterVO();
        for( Iterator iterator = filter.getFilter().getVOList().iterator(); iterator.hasNext(); )
        {
            VOList vols = (VOList)iterator.next();
            for( Expr expr: (List<Expr>)vols.getVOList() )
            {
                if( isValidExpr( expr ) )
                {
                    vo.add( expr );
                }
            }
        }
        return vo;
    }

    /**
     * Check if the expression is valid
     * 
     * @param expr the expression to check
     * @return true if it is valid
     */
    private boolean isValidExpr( Expr expr )
    {
        // showConcat plays no part here; the FilterRow is used only for its value count and type
        // checks.
        FilterRow vrow = new FilterRow( expr, true );
        int valueCount = vrow.valueCount;
        boolean valid = expr.isValid();
        // Rows that need no values, and rows of plain type, are accepted even when expr.isValid()
        // is false.
        if( valueCount != 0 && !vrow.isPlainType() )
        {
            if( !valid )
            {
                return false;
            }
            if( vrow.isTextType() )
            {
                // For example, a two-value operator on a text type field with "5" and "x" fails:
                // the first value passes and the second does not.
                valid = isNumeric( expr.getValue().getValue1() );
                if( valueCount > 1 )
                {
                    valid &= isNumeric( expr.getValue().getValue2() );
                }
            }
            else
            {
                // Date values that were kept as raw text because they did not parse fail this
                // instanceof check.
                valid = expr.getValue().getValue1() instanceof Date;
                if( valueCount > 1 )
                {
                    valid &= expr.getValue().getValue2() instanceof Date;
                }
            }
            return valid;
        }
        return true;
    }

    /**
     * @param a the value to check
     * @return true if the value is a number or can be parsed as one
     */
    private boolean isNumeric( Object a )
    {
        // An unset value counts as not numeric, so an empty input fails validation.
        if( a == null )
        {
            return false;
        }
        if( a instanceof Number )
        {
            return true;
        }
        try
        {
            // Accepts anything Double.parseDouble does, for example " 42 ", "1e3" or "NaN", but
            // not "" or "12a".
            Double.parseDouble( a.toString() );
            return true;
        }
        catch( NumberFormatException e )
        {
            return false;
        }
    }

    /**
     * @param filterVo the new filter, or null for an empty filter
     */
    private void setFilter( FilterVO filterVo )
    {
        // A null argument becomes an empty FilterVO, so the other methods can read filter without
        // null checks.
        this.filter = filterVo == null ? new FilterVO() : filterVo;
        filterTable.getTableModel().fireTableDataChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select( VO vofilter )
    {
        FilterVO filter = (FilterVO)vofilter;
        if( filter != null )
        {
            // Compares against the filter as getVO would return it; when they are equal the
            // current filter stays, which keeps the rows that getVO drops as invalid instead of
            // discarding them.
            if( filter.toFormulaString().equals( ((FilterVO)getVO()).toFormulaString() ) )
            {
                return;
            }
        }
        // A null argument clears the page to an empty filter.
        setFilter( filter );
    }

    /**
     * Drop-down whose button shows the current operator and whose items list the offered
     * operators; a chosen item hands its operator to the listener through the KEY_VALUE attribute.
     */
    private class OperatorMenu extends MenuBar
    {

        private ActionListener listener;

        private Op op;

        public OperatorMenu( ActionListener listener, Op op, Op[] ops )
        {
            super();
            this.listener = listener;
            this.op = op;
            setStyleName( AdHocStyles.defaultDropDownButton.getName() );
            setMenuAlwaysOnTop( true );
            setOpenOption( 1 );
            buildMenu( ops );
        }

        private void buildMenu( Op[] ops )
        {
            setInsets( new Insets( 0 ) );

            // The current operator and every offered one need an entry in operatorIcons, since the
            // array is dereferenced without a null check.
            Object[] os = operatorIcons.get( op );
            MenuButton button = new MenuButton( (String)os[0], (ImageReference)os[1] );
            button.setMenuAlwaysOnTop( true );
            button.setOpenOption( 1 );
            button.setStyleName( AdHocStyles.defaultDropDownButton.getName() );

            for( Op op2: ops )
            {
                os = operatorIcons.get( op2 );
                MenuItem item = new MenuItem( (String)os[0], (ImageReference)os[1] );
                item.addActionListener( listener );
                // The renderer's operator listener reads this attribute back to learn which
                // operator was picked.
                item.setAttribute( "KEY_VALUE", op2 );
                item.setStyleName( AdHocStyles.defaultDropDown.getName() );
                button.add( item );

            }
            add( button );
        }
    }
}
