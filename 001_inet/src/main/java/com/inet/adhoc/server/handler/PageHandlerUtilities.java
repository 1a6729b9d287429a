package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.List;

import com.inet.adhoc.base.model.ChartVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SortVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.Chart2;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.Group;
import com.inet.report.Join;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SortField;
import com.inet.report.SummaryField;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.plot.ChartStyle;

/**
 * Conversions between the engine's fields, groups, sums and elements and the wizard's VOs.
 */
public class PageHandlerUtilities {

    private PageHandlerUtilities() {
    }

    /**
     * @param field a database field
     * @return the label of its column, the column name if it has none
     */
    public static String getAlias( DatabaseField field ) {
        String label = field.getColumnLabel();
        // An empty label counts as no label.
        return label != null && !label.isEmpty() ? label : field.getShortName();
    }

    /**
     * @param engine the engine
     * @return the VOs of the database fields of the engine, none if the engine refuses its fields
     */
    public static VOList<VO> getAllFields( Engine engine ) {
        List<VO> list = new ArrayList<>();
        // On a ReportException the fields read so far are returned, which may be none.
        try {
            Fields fields = engine.getFields();
            for( int i = 0; i < fields.getDatabaseFieldsCount(); i++ ) {
                list.add( getFieldVO( fields.getDatabaseField( i ) ) );
            }
        } catch( ReportException e ) {
            // no fields
        }
        return new VOList<>( list );
    }

    /**
     * @param chart the chart
     * @return the kind of its data set
     */
    public static ChartVO.DatasetState getDatasetState( Chart2 chart ) {
        BaseDataset dataset = chart.getPlot().getDataset();
        if( dataset instanceof ForAllRecordsDataset ) {
            return ChartVO.DatasetState.State_For_All_Records;
        }
        if( dataset instanceof OneGroupDataset ) {
            return ChartVO.DatasetState.State_For_One_Group;
        }
        if( dataset instanceof TwoGroupsDataset ) {
            return ChartVO.DatasetState.State_For_Two_Groups;
        }
        // Any other data set, including none, counts as one value per record.
        return ChartVO.DatasetState.State_For_Each_Record;
    }

    /**
     * @param engine the engine
     * @param type the element class
     * @return the elements of the class in all areas of the engine
     */
    public static List<Element> getElements( Engine engine, Class<?> type ) {
        List<Element> list = new ArrayList<>();
        for( int i = 0; i < engine.getAreaCount(); i++ ) {
            try {
                list.addAll( getElementsOfArea( engine.getArea( i ), type ) );
            } catch( ReportException e ) {
                // an area that cannot be read has no elements
            }
        }
        return list;
    }

    /**
     * @param area the area
     * @param type the element class
     * @return the elements of the class in the sections of the area
     */
    public static List<Element> getElementsOfArea( Area area, Class<?> type ) {
        List<Element> list = new ArrayList<>();
        for( int i = 0; i < area.getSectionCount(); i++ ) {
            Section section = area.getSection( i );
            for( Element element : section.getElements() ) {
                // isInstance also matches subclasses of the type.
                if( type.isInstance( element ) ) {
                    list.add( element );
                }
            }
        }
        return list;
    }

    /**
     * @param engine the engine
     * @param vo the VO of a field
     * @return the engine's database, formula or SQL field of the VO, null if it has none
     */
    public static Field getField( Engine engine, FieldVO vo ) {
        Fields fields;
        try {
            fields = engine.getFields();
        } catch( ReportException e ) {
            return null;
        }
        String name = vo.getName();
        if( vo.isFormulaField() ) {
            // Formula and SQL field names carry a one-character prefix ("@" or "%", see
            // getFieldVO) that is cut off before the lookup: "@Total" is looked up as "Total". The
            // name must hold at least that character.
            return fields.getFormulaField( name.substring( 1 ) );
        }
        if( vo.isSQLField() ) {
            return fields.getSQLExpressionField( name.substring( 1 ) );
        }
        // Database fields are looked up by the VO's full name, not by the short name alone.
        return fields.getDatabaseField( vo.getFullName() );
    }

    /**
     * @param field a field of the engine
     * @return its VO: a database field with its table source alias, other fields by name
     */
    public static FieldVO getFieldVO( Field field ) {
        if( field instanceof DatabaseField ) {
            DatabaseField df = (DatabaseField)field;
            // Database fields keep their short name unprefixed and carry the table source alias
            // separately.
            return new FieldVO( df.getShortName(), df.getTableSource().getAlias(), df.getValueType() );
        }
        // "@" marks a formula field and "%" an SQL field. getField strips them again. Other field
        // types get no prefix.
        String prefix = field.getType() == Field.FORMULA_FIELD ? "@" : field.getType() == Field.SQL_FIELD ? "%" : "";
        return new FieldVO( prefix + field.getName(), null, field.getValueType() );
    }

    /**
     * @param group a group of the engine
     * @return its VO
     */
    public static GroupVO getGroupVO( Group group ) {
        GroupVO vo = new GroupVO( getFieldVO( group.getField() ) );
        // Any sort other than DESCENDING maps to Ascending.
        vo.setSortOrder( group.getSort() == SortField.DESCENDING ? GroupVO.SortOrder.Descending : GroupVO.SortOrder.Ascending );
        return vo;
    }

    /**
     * @param type the page type
     * @param pages the pages
     * @return the first page of the type, null if there is none
     */
    public static Page getPage( PageType type, List<Page> pages ) {
        for( Page page : pages ) {
            if( page.getPageType() == type ) {
                return page;
            }
        }
        return null;
    }

    /**
     * @param sort a sort field of the engine
     * @return its VO
     */
    public static SortVO getSortVO( SortField sort ) {
        SortVO vo = new SortVO( getFieldVO( sort.getField() ) );
        // Any sort order other than DESCENDING maps to Ascending, as for groups.
        vo.setSortOrder( sort.getSortOrder() == SortField.DESCENDING ? GroupVO.SortOrder.Descending : GroupVO.SortOrder.Ascending );
        return vo;
    }

    /**
     * @param sum a summary field of the engine
     * @return its VO
     */
    public static SumVO getSumVO( SummaryField sum ) {
        SumVO vo = new SumVO();
        vo.setName( sum.getName() );
        vo.setFirstField( getFieldVO( sum.getField() ) );
        switch( sum.getSummaryOperation() ) {
            case SummaryField.AVERAGE:
                vo.setOperation( SumVO.Operation.Average );
                break;
            case SummaryField.MAXIMUM:
                vo.setOperation( SumVO.Operation.Maximum );
                break;
            case SummaryField.MINIMUM:
                vo.setOperation( SumVO.Operation.Minimum );
                break;
            case SummaryField.COUNT:
                vo.setOperation( SumVO.Operation.Count );
                break;
            case SummaryField.DISTINCT_COUNT:
                vo.setOperation( SumVO.Operation.DistinctCount );
                break;
            // Engine operations the wizard does not list become Sum.
            default:
                vo.setOperation( SumVO.Operation.Sum );
        }
        // A sum without a group gets no group VO.
        if( sum.getGroup() != null ) {
            vo.setGroup( getGroupVO( sum.getGroup() ) );
        }
        return vo;
    }

    /**
     * A layout field is a column of a layout data source: it only holds the place of the columns
     * that the wizard fills in.
     * @param field a field of the engine
     * @return true for a layout field
     */
    public static boolean isLayoutField( Field field ) {
        // A database field without a table source is not a layout field.
        return field instanceof DatabaseField && ((DatabaseField)field).getTableSource() != null
                        && DatasourcePageHandler.isLayoutDatasource( ((DatabaseField)field).getTableSource().getDatasource() );
    }

    /**
     * @param joinOp the comparison of a link: 0 equals, 1 not equals, 2 less, 3 greater, 4 less or
     *            equals, 5 greater or equals
     * @return the engine's link type
     */
    public static int mapJoinLinkType( int joinOp ) {
        // Values in range pass through unchanged, so this relies on the wizard's numbers matching
        // the engine's. Anything else, such as 7 or -1, becomes equals.
        return joinOp >= Join.LINK_EQUALS && joinOp <= Join.LINK_GREATER_OR_EQUALS ? joinOp : Join.LINK_EQUALS;
    }

    /**
     * @param joinType the join type of a JoinVO: 1 inner, 2 left outer, 3 right outer, 4 full outer
     * @return the engine's join type
     */
    public static int mapJoinType( int joinType ) {
        // Values in range pass through unchanged. Anything else, such as 0 or 5, becomes an inner
        // join.
        return joinType >= Join.JOINTYPE_INNER && joinType <= Join.JOINTYPE_FULL_OUTER ? joinType : Join.JOINTYPE_INNER;
    }

    /**
     * @param order the sort order of the wizard
     * @return the engine's sort order
     */
    public static int mapSortOrder( GroupVO.SortOrder order ) {
        return order == GroupVO.SortOrder.Descending ? SortField.DESCENDING : SortField.ASCENDING;
    }

    /**
     * @param operation the operation of the wizard
     * @return the engine's summary operation; operations the engine does not know count as sum
     */
    public static int mapSumOperation( SumVO.Operation operation ) {
        // A null operation throws a NullPointerException in the switch.
        switch( operation ) {
            case Average:
                return SummaryField.AVERAGE;
            case Maximum:
                return SummaryField.MAXIMUM;
            case Minimum:
                return SummaryField.MINIMUM;
            case Count:
                return SummaryField.COUNT;
            case DistinctCount:
                return SummaryField.DISTINCT_COUNT;
            default:
                return SummaryField.SUM;
        }
    }

    /**
     * Sets the sort order of a group from its VO.
     * @param engine the engine of the group
     * @param group the group
     * @param vo the VO, a GroupVO
     */
    public static void setGroupProperties( Engine engine, Group group, Object vo ) {
        // Only the sort order is taken from the VO, which must be a GroupVO.
        group.setSort( mapSortOrder( ((GroupVO)vo).getSortOrder() ) );
    }

    /**
     * Sets the group of a summary field from its VO: the engine's group of the VO's group field.
     * @param engine the engine of the field
     * @param sum the summary field
     * @param vo the VO
     */
    public static void setSumProperties( Engine engine, SummaryField sum, SumVO vo ) {
        // Without a group in the VO, the sum's group is left as it is.
        if( vo.getGroup() != null ) {
            for( int i = 0; i < engine.getGroupCount(); i++ ) {
                Group group = engine.getGroup( i );
                // Groups are matched by the full name of their field. The loop does not stop at a
                // match, so if several groups share the field, the last one wins.
                if( getFieldVO( group.getField() ).getFullName().equals( vo.getGroup().getField().getFullName() ) ) {
                    sum.setGroup( group );
                }
            }
        }
    }

    /**
     * @param type the chart type of the wizard
     * @return the engine's chart style
     */
    public static ChartStyle toChartStyle( ChartVO.ChartType type ) {
        for( ChartStyleMapping mapping : ChartStyleMapping.values() ) {
            if( mapping.getChartType() == type ) {
                return mapping.getChartStyle();
            }
        }
        // A chart type without a mapping falls back to the Bar_2D style.
        return ChartStyleMapping.Bar_2D.getChartStyle();
    }

    /**
     * @param style the engine's chart style
     * @return the chart type of the wizard, null if the wizard has none for the style
     */
    public static ChartVO.ChartType toChartType( ChartStyle style ) {
        for( ChartStyleMapping mapping : ChartStyleMapping.values() ) {
            // Styles are compared with equals, and the first matching mapping wins.
            if( mapping.getChartStyle().equals( style ) ) {
                return mapping.getChartType();
            }
        }
        return null;
    }
}
