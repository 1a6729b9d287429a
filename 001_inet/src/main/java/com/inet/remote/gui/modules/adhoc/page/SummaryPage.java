/*
 * Lets the user build a list of sums in a split pane. The left side shows either a draggable
 * column source or a hint panel, and the right side shows a table of SumVO rows. load takes the
 * page data, fills the column source with its fields, reads the ready-report flag and picks the
 * left panel. select binds the SumVO list that the table edits in place, and getVO returns that
 * same list. Dropping a field or a group onto the table appends a sum. The action button opens a
 * SumDialog, and closing the dialog writes a changed sum back into its row.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumPageDataVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane.ColumnSourceTarget;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.RowMoveTableModel;
import com.inet.remote.gui.modules.adhoc.components.SumDialog;
import com.inet.remote.gui.modules.adhoc.components.SumOperationFactory;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;
import com.inet.remote.gui.modules.adhoc.components.VOLabelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * The {@link SummaryPage} serves to define the sums.
 */
public class SummaryPage extends AdHocPage
{

  /**
   * Four columns: 0 shows the sum's name, 1 is the action column that opens the dialog, 2 is the
   * remove column, and 3 is a filler.
   */
  private RemovableTable sumTable;

  private SumTableModel tableModel = new SumTableModel();

  /**
   * The same object is edited by the table model and returned by getVO. select replaces it and
   * never leaves it or its inner list null.
   */
  private VOList<SumVO> sumList = new VOList<SumVO>( new ArrayList<SumVO>() );

  private SumPageDataVO pageData;

  private final Msg msg;

  private SumOperationFactory fieldChooser;

  private ColumnSourcePane columnsEditor;

  private SplitPane splitPane;

  private Component hintPanel;

  private Label hintLabel;

  private static final ResourceImageReference sumIcon = AdHocResources.getImage( "Sum.png" );

  private static final ResourceImageReference visualLinkIcon = AdHocResources.getImage( "t_visuallinking_16.gif" );

  private final AdhocPanel adhocContext;

  /**
   * Set in load from a page property. When true, the column source is replaced by a restriction
   * hint and column 2 cells return null.
   */
  private boolean readyReport;

  public SummaryPage( Msg msg, AdhocPanel adhocContext )
  {
    super( PageType.Summary );
    this.adhocContext = adhocContext;
    this.fieldChooser = new SumOperationFactory( msg, adhocContext.getLocale() );
    this.msg = msg;

    hintPanel = createHintPanel();
    columnsEditor = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", msg, false );

    splitPane = new PreventSelectionSplitPane();
    splitPane.setResizable( true );
    splitPane.setSeparatorPosition( new Extent( 200 ) );
    splitPane.setStyleName( AdHocStyles.splitDefault.getName() );
    splitPane.add( hintPanel );

    sumTable = new RemovableTable( tableModel, msg );
    sumTable.setHeaderVisible( true );
    sumTable.setStyleName( AdHocStyles.tableRollover.getName() );
    sumTable.setDefaultHeaderRenderer( new TableCellRenderer()
    {
      public Component getTableCellRendererComponent( Table t, Object v, int column, int row )
      {
        // Header values are i18n keys. For a non-empty key K, the label uses the text for K and
        // the tooltip uses the text for "K.tooltip". A null or empty value gives an empty label
        // with no tooltip.
        String valueString = "";
        String tooltip = null;
        if( v != null && v.toString().length() > 0 )
        {
          valueString = msg.getMsg( v.toString() );
          tooltip = msg.getMsg( v.toString() + ".tooltip" );
        }
        Label result = new Label( valueString );
        if( tooltip != null )
          result.setToolTipText( tooltip );
        result.setStyleName( "bold" );
        result.setLineWrap( false );
        return result;
      }
    } );
    sumTable.setDefaultRenderer( SumVO.class, new SumNameRenderer() );
    // The last column (index 3 of 4) takes 99 percent of the width, so the name and button columns
    // stay narrow.
    sumTable.getColumnModel().getColumn( sumTable.getTableModel().getColumnCount() - 1 ).setWidth(
        new Extent( 99, Extent.PERCENT ) );
    sumTable.setRenderId( "tableSums" );
    sumTable.setHeaderVisible( false );

    TableWrapper tableWrapper = TableWrapper.create( sumTable, msg.getMsg( "Sums.Sums" ), null, sumTable
        .createSortButtons() );
    splitPane.add( tableWrapper );

    add( splitPane );

    // A FieldVO is turned into a computed sum through addField, and a GroupVO into a group-based
    // sum through addGroup. Other VO types are ignored.
    columnsEditor.addTarget( new ColumnSourceTarget()
    {

      @Override
      public void accept( VO vo )
      {
        if( vo instanceof FieldVO )
        {
          tableModel.addField( (FieldVO)vo );
        }
        if( vo instanceof GroupVO )
        {
          tableModel.addGroup( (GroupVO)vo );
        }
      }

      @Override
      public Component getTargetComponent()
      {
        // Drops are accepted on the whole wrapper, not just the bare table.
        return tableWrapper;
      }

      @Override
      public String getTargetTooltip()
      {
        return "shortcut.addSum";
      }

      @Override
      public ImageReference getTargetIcon()
      {
        return visualLinkIcon;
      }
    } );

  }

  private Component createHintPanel()
  {
    // A one-column grid at 99 percent height with the label centered both ways. The label is kept
    // in a field so load can change its text later.
    Grid grid = new Grid( 1 );
    grid.setHeight( new Extent( 99, Extent.PERCENT ) );
    hintLabel = new Label( msg.getMsg( "SumDialog.Columns.Hint" ) );
    hintLabel.setStyleName( AdHocStyles.labelHint.getName() );
    GridLayoutData layoutData = new GridLayoutData();
    layoutData.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );
    hintLabel.setLayoutData( layoutData );
    grid.add( hintLabel );
    return TableWrapper.create( grid, msg.getMsg( "Columns.data" ), null );
  }

  @Override
  public void load( VO vo )
  {
    // A null VO is allowed and gives an empty field list, which leads to the hint panel.
    this.pageData = (SumPageDataVO)vo;
    List<FieldVO> fields = new ArrayList<FieldVO>();
    if( pageData != null && pageData.getFields() != null )
      fields.addAll( pageData.getFields() );
    // The grouping flag is the inverse of the context's data view mode.
    columnsEditor.setItemsGrouped( fields, !adhocContext.isDataViewMode() );
    Object prop = getProperty( "KEY_READY_REPORT" );
    // A missing property, or one that is not an XMLSerializableBoolean, counts as false.
    readyReport = prop instanceof XMLSerializableBoolean ? ( (XMLSerializableBoolean)prop ).getValue() : false;
    // Example: three fields with readyReport false show the column source. No fields, or
    // readyReport true, show the hint panel with the hint or the restricted text.
    if( fields.size() > 0 && !readyReport )
    {
      // Slot 0 is swapped only when the other panel is there, so repeated loads do not remove and
      // re-add the same component.
      if( splitPane.getComponent( 0 ) != columnsEditor )
      {
        splitPane.remove( 0 );
        splitPane.add( columnsEditor, 0 );
      }
    }
    else
    {
      hintLabel.setText(
          readyReport ? msg.getMsg( "SumDialog.Columns.Restricted" ) : msg.getMsg( "SumDialog.Columns.Hint" ) );
      if( splitPane.getComponent( 0 ) != hintPanel )
      {
        splitPane.remove( 0 );
        splitPane.add( hintPanel, 0 );
      }
    }
  }

  @Override
  public VO getVO()
  {
    // Returns the live list, so rows added, moved or removed in the table are already in it.
    return sumList;
  }

  @Override
  public void select( VO vo )
  {
    // The list and its inner list are normalized after the cast, so the table model can always
    // call getVOList().size().
    this.sumList = (VOList<SumVO>)vo;
    if( sumList == null )
      sumList = new VOList<SumVO>( new ArrayList<SumVO>() );
    if( sumList.getVOList() == null )
      sumList.setVOList( new ArrayList<SumVO>() );
    // Rebuilds one row listener per row, so the index lookups in RowActionListener line up with
    // the new list before the table repaints.
    tableModel.resetRowListeners();
    tableModel.fireTableDataChanged();
  }

  private class SumNameRenderer implements TableCellRenderer
  {
    private VOLabelFactory nameLabelFactory = new VOLabelFactory( false );

    public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
    {
      VO sum = (VO)value;
      Label n = nameLabelFactory.createLabel( sum );
      n.setLineWrap( false );
      n.setStyleName( "plain" );
      n.setRenderId( "sumName" + row );
      return n;
    }
  }

  private class SumTableModel extends RowMoveTableModel
  {
    /**
     * Both lists run parallel to sumList rows by index. Add, remove and shift change them together
     * with the VO list.
     */
    private List<ActionListener> rowListeners = new ArrayList<ActionListener>();

    /**
     * One slot array per row, sized to the column count. resetRowComponents swaps in a fresh array
     * for a single row.
     */
    private List<Component[]> rowComponents = new ArrayList<>();

    private ActionListener createRowListener()
    {
      RowActionListener result = new RowActionListener();
      rowListeners.add( result );
      return result;
    }

    public void resetRowListeners()
    {
      rowListeners.clear();
      for( int i = 0; i < sumList.getVOList().size(); i++ )
      {
        createRowListener();
        rowComponents.add( new Component[getColumnCount()] );
      }
    }

    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
      switch( columnIndex )
      {
        case 0:
          return SumVO.class;
        case 1:
          return Button.class;
        case 2:
          return Button.class;
        default:
          return Object.class;
      }
    }

    @Override
    public int getColumnCount()
    {
      return 4;
    }

    @Override
    public String getColumnName( int columnIndex )
    {
      switch( columnIndex )
      {
        case 0:
          return "SumDialog.fieldname";
        default:
          return "";
      }
    }

    public int getRowCount()
    {
      return sumList.getVOList().size();
    }

    @Override
    public Object getValueAt( int columnIndex, int rowIndex )
    {
      // Example with 4 columns: columns 0 to 2 return the row's SumVO, column 2 returns null in a
      // ready report, and column 3 or an out-of-range row returns "".
      if( columnIndex < getColumnCount() - 1 )
      {
        if( readyReport && columnIndex == 2 )
          return null;
        List<SumVO> model = sumList.getVOList();
        rowIndex = rowIndex >= 0 && rowIndex < model.size() ? rowIndex : -1;
        if( rowIndex >= 0 )
          return model.get( rowIndex );
      }

      return "";
    }

    @Override
    public void removeRow( int rowIndex )
    {
      // Invalid indexes are ignored. The row is removed from all three parallel lists before the
      // event fires, so listeners see matching sizes.
      if( rowIndex >= 0 && rowIndex < getRowCount() )
      {
        sumList.getVOList().remove( rowIndex );
        rowListeners.remove( rowIndex );
        rowComponents.remove( rowIndex );
        fireTableRowsDeleted( rowIndex, rowIndex );
      }
    }

    public void addField( FieldVO field )
    {
      // createSum gets the field, the current sums and the data-view flag, and the result is
      // appended at the end.
      SumVO sum = fieldChooser.createSum( field, sumList.getVOList(), getController().isDataViewMode() );
      sumList.getVOList().add( sum );
      rowComponents.add( new Component[getColumnCount()] );
      createRowListener();
      // The new row is always last, so the insert event covers only index getRowCount()-1.
      fireTableRowsInserted( getRowCount() - 1, getRowCount() - 1 );
    }

    public void addGroup( GroupVO group )
    {
      // Built from the group's field with the JVM default locale, and the group is attached to the
      // sum.
      SumVO sum = new SumVO( group.getField(), Locale.getDefault(), getController().isDataViewMode() );
      sum.setGroup( group );
      sumList.getVOList().add( sum );
      rowComponents.add( new Component[getColumnCount()] );
      createRowListener();
      fireTableRowsInserted( getRowCount() - 1, getRowCount() - 1 );
    }

    private class RowActionListener implements ActionListener
    {
      @Override
      public void actionPerformed( ActionEvent e )
      {
        // Finds its row from its own position in rowListeners. The command "change" repaints that
        // row, and any other command removes it.
        int index = rowListeners.indexOf( this );
        if( e.getActionCommand() == "change" )
          fireTableRowsUpdated( index, index );
        else
          removeRow( index );
      }
    }

    @Override
    public int shiftIndex( int rowIndex, boolean up )
    {
      // Both lists move with the same index and direction so they stay aligned. The returned index
      // comes from the move of the VO list.
      moveRow( rowIndex, up, rowComponents );
      return moveRow( rowIndex, up, sumList.getVOList() );
    }

    @Override
    public int getRemoveColumn()
    {
      return 2;
    }

    @Override
    public int getActionColumn()
    {
      return 1;
    }

    @Override
    public void onAction( int rowIndex )
    {
      // Runs when the action column's button is pressed and opens the editor for that row.
      openSumDialog( rowIndex );
    }

    @Override
    public ImageReference getActionIcon()
    {
      return sumIcon;
    }

    @Override
    public String getActionTooltip()
    {
      return msg.getMsg( "SumDialog.title" );
    }

    public void resetRowComponents( int rowIndex )
    {
      rowComponents.set( rowIndex, new Component[getColumnCount()] );
    }
  }

  private void openSumDialog( final int rowIndex )
  {
    final List<SumVO> model = sumList.getVOList();
    // Returns without a dialog when the list is null or the index is negative.
    if( model == null || rowIndex < 0 || rowIndex > model.size() )
      return;
    final SumVO sum = model.get( rowIndex );
    final SumDialog sumDialog = new SumDialog( sum, msg, getController().getLocale(), pageData.getFields(), model,
        getController().isDataViewMode(), false );
    sumDialog.setAutoNameEnabled( false );
    // The dialog is shown by adding it to the active application's default window.
    ApplicationInstance.getActive().getDefaultWindow().getContent().add( sumDialog );
    sumDialog.addWindowPaneListener( new WindowPaneListener()
    {
      @Override
      public void windowPaneClosing( WindowPaneEvent e )
      {
        // The result is compared with the original after being given the original's name, so a
        // difference only in name counts as unchanged, and in that case the result is not stored.
        SumVO changedSum = sumDialog.getResult();
        String changedName = changedSum.getName();
        changedSum.setName( sum.getName() );
        if( !changedSum.equals( sum ) )
        {
          changedSum.setName( changedName );
          // A real change replaces the row's SumVO, clears that row's component slots and
          // refreshes the whole table.
          sumList.getVOList().set( rowIndex, changedSum );
          ((SumTableModel)sumTable.getTableModel()).resetRowComponents( rowIndex );
          sumTable.getTableModel().fireTableDataChanged();
        }
        else
        {
          // For an unchanged sum whose operation needs a second field but has none, the first
          // numeric field is assigned. The table is refreshed even if no numeric field exists.
          if( sum.getOperation().isSecondFieldRequired() && sum.getSecondField() == null )
          {
            List<FieldVO> list = fieldChooser.filterNumericFields( pageData.getFields() );
            if( list != null && list.size() > 0 )
            {
              sum.setSecondField( list.get( 0 ) );
            }
            sumTable.getTableModel().fireTableDataChanged();
          }
        }
      }
    } );
  }

}
