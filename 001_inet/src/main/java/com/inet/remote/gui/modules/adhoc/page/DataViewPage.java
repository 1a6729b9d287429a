/*
 * Builds a wizard page where the user picks a data view from a list and sees its description and
 * its fields. load fills the list from a VOList, wrapping each DataViewVO in a DataViewItem so the
 * list can show a localized name. When upload is active and the list is empty, the list slot in
 * the CSV split pane is swapped for a hint panel. One selection listener, run both by the list and
 * by select, updates the description label and the field table and fires PROP_USER_DATA_CHANGE,
 * while a double-click asks the controller for ACTION_NEXT. getVO returns the selected data view.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.BoundVO;
import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.CsvUploadDialog;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;
import com.inet.remote.gui.modules.adhoc.components.VOLabelFactory;
import com.inet.remote.gui.style.AdHocStyles;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.layout.SplitPaneLayoutData;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * Page with list of {@link DataViewVO}.
 */
public class DataViewPage extends AdHocPage
{

    /**
     * Shows the selected data view's description in the user's locale, and empty text when nothing
     * is selected.
     */
    private Label descriptionLabel = new Label();

    private ColumnSourcePane dataViewList;

    /**
     * Backs fieldsTable; the selection listener and select replace its fields array directly.
     */
    private FieldTableModel fieldTableModel = new FieldTableModel();

    private RemovableTable fieldsTable;

    private final AdhocPanel context;

    private Button csvButton;

    /**
     * Built once in the constructor; load swaps it into slot 1 of csvSplitPane when there are no
     * data views.
     */
    private Component emptyHintComponent;

    private Label hintLabel;

    /**
     * Only created when context.isUploadActive() is true, otherwise null; load checks for null
     * before swapping children.
     */
    private SplitPane csvSplitPane;

    /**
     * Kept as a field so select can run the same update path as a user click on the list.
     */
    private ActionListener selectionListener;

    public DataViewPage( final Msg msg, AdhocPanel context )
    {
        super( PageType.DataView );
        this.context = context;

        fieldsTable = new RemovableTable( fieldTableModel, msg );
        dataViewList = new ColumnSourcePane( "Name", null, msg, true );
        emptyHintComponent = createHintPanel( msg );

        SplitPane selectionSplit = new PreventSelectionSplitPane();
        selectionSplit.setSeparatorPosition( new Extent( 230 ) );
        selectionSplit.setResizable( true );

        // With upload active, a bottom-to-top split puts the CSV button in child slot 0 at the
        // bottom, 24 pixels high, and the list in slot 1 above it; load relies on slot 1 being the
        // list or the hint panel.
        if( context.isUploadActive() )
        {
            csvSplitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP );
            csvSplitPane.setStyleName( AdHocStyles.splitDefault.getName() );
            csvSplitPane.setSeparatorPosition( new Extent( 24 ) );

            SplitPaneLayoutData layoutData = new SplitPaneLayoutData();
            layoutData.setAlignment( Alignment.ALIGN_BOTTOM );
            layoutData.setInsets( new Insets( 0 ) );

            csvButton = new Button( msg.getMsg( "csv.button" ) );
            csvButton.setHeight( new Extent( 18 ) );
            csvButton.setLayoutData( layoutData );
            csvButton.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );
            csvButton.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    CsvUploadDialog dialog = new CsvUploadDialog( DataViewPage.this.context, msg );
                    ApplicationInstance.getActive().getDefaultWindow().getContent().add( dialog );
                    // When the upload dialog is closing, the panel receives an action whose
                    // command is the DataView page type name.
                    dialog.addWindowPaneListener( new WindowPaneListener()
                    {
                        @Override
                        public void windowPaneClosing( WindowPaneEvent windowpaneevent )
                        {
                            DataViewPage.this.context.actionPerformed( new ActionEvent( this, PageType.DataView.name() ) );
                        }
                    } );
                }
            } );
            csvButton.setStyleName( AdHocStyles.buttonCsvUpload.getName() );
            csvSplitPane.add( csvButton );

            csvSplitPane.add( dataViewList );
            selectionSplit.add( csvSplitPane );
        }
        else
        {
            selectionSplit.add( dataViewList );
        }

        selectionListener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // A double-click moves the wizard forward through the controller; any other
                // command is treated as a selection change.
                if( "dblActionCommand".equals( e.getActionCommand() ) )
                {
                    getController().actionPerformed( new ActionEvent( dataViewList, "ACTION_NEXT" ) );
                }
                else
                {
                    DataViewVO dataView = getSelectedDataView();
                    descriptionLabel.setText( dataView == null ? "" : dataView.getDisplayDescription( getUserLocale() ) );
                    // With no selection an empty array is set, so the table shows zero rows.
                    fieldTableModel.fields = dataView == null ? new FieldVO[0]
                                    : dataView.getFields().toArray( new FieldVO[0] );
                    fieldTableModel.fireTableDataChanged();

                    // Tells listeners the user's choice on this page changed, passing the page
                    // type and the new data view, which is null when cleared.
                    firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), dataView );
                }
            }
        };
        dataViewList.addSelectionListener( selectionListener );
        fieldsTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {

            private VOLabelFactory labelFactory = new VOLabelFactory( false, msg );

            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                // Only column 0 data cells get a label built from the FieldVO; header cells, whose
                // row is -1, and column 1 get null from this renderer.
                if( column == 0 && row != -1 )
                {
                    FieldVO fieldVo = (FieldVO)value;
                    Label label = labelFactory.createLabel( fieldVo );
                    label.setLineWrap( false );
                    label.setStyleName( "plain" );
                    return label;
                }
                return null;
            }
        } );
        fieldsTable.setWidth( new Extent( 99, Extent.PERCENT ) );
        // Column 1 takes 99 percent of the table width, keeping the field label column narrow.
        fieldsTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 99, Extent.PERCENT ) );
        fieldsTable.setInsets( new Insets( 10, 0, 0, 0 ) );
        fieldsTable.setRenderId( "dataViewsTable" );

        selectionSplit.add( TableWrapper.create( fieldsTable, msg.getMsg( "Columns.columns" ), null ) );
        selectionSplit.setStyleName( AdHocStyles.splitDefault.getName() );

        // Bottom-to-top orientation puts the first child, the description pane, at the bottom with
        // the separator 60 pixels up, and the selection split above it.
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP );
        splitPane.setSeparatorPosition( new Extent( 60 ) );

        ContentPane contentPane = new ContentPane();
        contentPane.setInsets( new Insets( 0, 5, 0, 0 ) );
        Column column = new Column();
        Label label = new Label( msg.getMsg( "Description" ) );
        label.setFont( new Font( Font.ARIAL, Font.BOLD, new Extent( 10, Extent.PT ) ) );
        column.add( label );
        column.add( descriptionLabel );
        contentPane.add( column );

        splitPane.add( contentPane );
        splitPane.add( selectionSplit );

        add( splitPane );
    }

    /**
     * @return the hint panel
     */
    private Component createHintPanel( Msg msg )
    {
        // A one-column grid at 99 percent height centers the hint label; it is wrapped with the
        // same "Name" title as the list so it can stand in the same slot. Also assigns the
        // hintLabel field.
        Grid grid = new Grid( 1 );
        grid.setHeight( new Extent( 99, Extent.PERCENT ) );

        hintLabel = new Label( msg.getMsg( "DataView.hint" ) );
        hintLabel.setStyleName( AdHocStyles.labelHint.getName() );

        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );
        hintLabel.setLayoutData( layoutData );

        grid.add( hintLabel );
        return TableWrapper.create( grid, "Name", null );
    }

    /**
     * @return the currently selected {@link DataViewVO}
     */
    public DataViewVO getSelectedDataView()
    {
        // List items are DataViewItem wrappers, so the cast unwraps the DataViewVO; null when
        // nothing is selected.
        DataViewItem di = (DataViewItem)dataViewList.getSelectedVO();
        return (di != null ? di.getDataView() : null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load( VO vo )
    {
        // vo must be a VOList of DataViewVO; the unchecked cast fails for any other VO type.
        List<DataViewVO> list = ((VOList<DataViewVO>)vo).getVOList();

        // The hint replaces the list only when upload is active; without upload an empty or null
        // list takes the else branch and the list gets zero items. The identity checks avoid
        // removing and re-adding the child that is already in place.
        if( (list == null || list.size() == 0) && csvSplitPane != null )
        {
            if( csvSplitPane.getComponent( 1 ) != emptyHintComponent )
            {
                csvSplitPane.remove( 1 );
                csvSplitPane.add( emptyHintComponent, 1 );
            }
        }
        else
        {
            if( csvSplitPane != null )
            {
                if( csvSplitPane.getComponent( 1 ) != dataViewList )
                {
                    csvSplitPane.remove( 1 );
                    csvSplitPane.add( dataViewList, 1 );
                }
            }
            // Each DataViewVO is wrapped so the list shows its localized name and getDataView
            // returns the original object.
            List<BoundVO> dataViewItems = new ArrayList<BoundVO>();
            if( list != null )
            {
                for( DataViewVO dv : list )
                    dataViewItems.add( new DataViewItem( dv ) );
            }

            dataViewList.setItems( dataViewItems );
        }
    }

    @Override
    public void select( VO vo )
    {
        if( vo != null )
        {
            // Linear scan comparing vo by equals with each item's wrapped data view; the first
            // match is selected and the listener is run with a non-double-click command, so
            // description, fields and the property change update as for a click.
            int size = dataViewList.countRows();
            for( int i = 0; i < size; i++ )
            {
                if( vo.equals( ((DataViewItem)dataViewList.getItemAt( i )).getDataView() ) )
                {
                    dataViewList.setSelectedIndex( i );
                    if( selectionListener != null )
                    {
                        selectionListener.actionPerformed( new ActionEvent( dataViewList, "actionCommand" ) );
                    }
                    return;
                }
            }

            // No item matched: the fields are emptied and, below, the list selection is cleared.
            fieldTableModel.fields = new FieldVO[0];
        }
        else
        {
            fieldTableModel.fields = new FieldVO[0];
            fieldTableModel.fireTableDataChanged();
        }
        // Reached for a null vo or when no item matched.
        dataViewList.clearSelection2();
    }

    @Override
    public VO getVO()
    {
        return getSelectedDataView();
    }

    /**
     * Adapts a DataViewVO to BoundVO for the list, delegating name in the user locale, URL, key
     * and emptiness to the wrapped view; copy returns a copy of the data view itself, not a new
     * DataViewItem.
     */
    private class DataViewItem extends BoundVO
    {

        private final DataViewVO dataView;

        public DataViewItem( DataViewVO dataViewVO )
        {
            dataView = dataViewVO;
        }

        public DataViewVO getDataView()
        {
            return dataView;
        }

        @Override
        public String getName()
        {
            return dataView.getDisplayName( getUserLocale() );
        }

        @Override
        public URL getURL()
        {
            return dataView.getURL();
        }

        @Override
        public VO copy()
        {
            return dataView.copy();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getKey()
        {
            return dataView.getKey();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEmpty()
        {
            return dataView.isEmpty();
        }
    }

    /**
     * Two-column model: column 0 yields the FieldVO for the row so the renderer can label it,
     * other cells come from ActionTableModel, and a null fields array counts as zero rows.
     */
    private class FieldTableModel extends ActionTableModel
    {

        private FieldVO[] fields;

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public int getRowCount()
        {
            return fields == null ? 0 : fields.length;
        }

        @Override
        public Object getValueAt( int column, int row )
        {
            if( column == 0 && row != -1 )
            {
                return fields == null ? null : fields[row];
            }
            return super.getValueAt( column, row );
        }
    }
}
