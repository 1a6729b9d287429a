/*
 * Maps the first compatible chart of a report engine to a ChartVO of user choices, and maps such a
 * VO back onto the engine. createPage reads the chart's type and orientation into a ChartVO; for a
 * ready report it also reads the dataset state, groups and sums. fillEngine writes a valid ChartVO
 * back: it sets the orientation, swaps the plot when the style differs and always builds a new
 * dataset. An invalid ChartVO makes fillEngine remove the chart instead. Both directions go
 * through filterChartElements, so a chart whose plot yields no ChartType is treated as absent.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ChartVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.Chart2;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SummaryField;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.ForEachRecordDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.PieDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.StandardPlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Page handler for charts.
 */
public class ChartPageHandler implements PageHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Page createPage(Engine engine, PageInfo pageInfo) {
        Page page = new Page(PageType.Chart);

        // An empty report gets a default ChartVO without looking at the engine, so no chart has to
        // exist yet.
        if (pageInfo.isEmptyReport()) {
            page.setUserChoices(new ChartVO());
        } else {
            // Only the first compatible chart is used; any further charts are neither read here
            // nor changed by fillEngine.
            List<Element> allCharts = filterChartElements(PageHandlerUtilities.getElements(engine, Chart2.class));
            if (allCharts.isEmpty()) {
                // A report that is not empty but holds no compatible chart yields a null page.
                return null;
            }
            page.setUserChoices(createChartVO((Chart2) allCharts.get(0), pageInfo.isReadyReport()));
        }
        // The field list is attached whenever the report is ready, whichever branch above was
        // taken.
        if (pageInfo.isReadyReport()) {
            page.setPageData(PageHandlerUtilities.getAllFields(engine));
        }

        return page;
    }

    /**
     * Filters incompatible charts from the engine.
     * 
     * @param allCharts contains all charts
     * @return the current compatible chart elements
     */
    private List<Element> filterChartElements(List<Element> allCharts) {
        List<Element> compatibleCharts = new ArrayList<Element>();
        for (Element element : allCharts) {
            // An element is kept only if its type code is 42 and its plot yields a ChartType;
            // because && short-circuits, the cast to Chart2 happens only after the type check
            // passes.
            if (element.getType() == 42 && getChartType((Chart2) element) != null) {
                compatibleCharts.add(element);
            }
        }
        return compatibleCharts;
    }

    /**
     * Creates a ChartVO object (user choices) with all properties of the
     * transmitted chart object.
     * 
     * @param chart may not be null
     * @param isReadyReport true if the page handler is invoked for a ready
     *            report
     * @return the user choices as VO
     */
    private static ChartVO createChartVO(Chart2 chart, boolean isReadyReport) {
        ChartVO chartVO = new ChartVO();
        chartVO.setChartType(getChartType(chart));
        // Orientation is stored as a string; only the exact value PlotOrientation.HORIZONTAL sets
        // horizontal, and any other value counts as vertical.
        chartVO.setHorizontal(chart.getPlotOrientation().equals("PlotOrientation.HORIZONTAL"));

        // Groups and sums are read only for a ready report; otherwise the VO defaults to the
        // one-group state and has no category, series or sums.
        if (isReadyReport) {
            chartVO.setDatasetState(PageHandlerUtilities.getDatasetState(chart));
            Group[] chartGroups = getChartGroups(chart);
            // Index 0 becomes the category and index 1 the series; a one-group dataset fills only
            // the category, and other datasets fill neither.
            if (chartGroups.length > 0) {
                chartVO.setCategory(PageHandlerUtilities.getGroupVO(chartGroups[0]));
            }
            if (chartGroups.length > 1) {
                chartVO.setSeries(PageHandlerUtilities.getGroupVO(chartGroups[1]));
            }
            chartVO.setSums(getChartSums(chart));
        } else {
            chartVO.setDatasetState(ChartVO.DatasetState.State_For_One_Group);
        }
        return chartVO;
    }

    /**
     * @param chart may not be null
     * @return all chart sums.
     */
    private static List<SumVO> getChartSums(Chart2 chart) {
        BaseDataset dataset = chart.getPlot().getDataset();
        List<SumVO> sums = new ArrayList<SumVO>();
        // Only ForAllRecordsDataset and TwoGroupsDataset add sums: the former adds one SumVO per
        // data field in index order, the latter exactly one. Every other dataset yields an empty
        // list.
        if (dataset instanceof StandardDataset) {
            if (dataset instanceof ForAllRecordsDataset) {
                ForAllRecordsDataset forAllRecordsDataset = (ForAllRecordsDataset) dataset;
                for (int i = 0; i < forAllRecordsDataset.getDataFieldsCount(); i++) {
                    sums.add(PageHandlerUtilities.getSumVO(forAllRecordsDataset.getDataField(i)));
                }
            } else if (dataset instanceof TwoGroupsDataset) {
                TwoGroupsDataset twoGroupsDataset = (TwoGroupsDataset) dataset;
                sums.add(PageHandlerUtilities.getSumVO(twoGroupsDataset.getDataField()));
            }
        }
        return sums;
    }

    /**
     * @param chart may not be null
     * @return all groups of the given chart
     */
    private static Group[] getChartGroups(Chart2 chart) {
        BaseDataset dataset = chart.getPlot().getDataset();

        // Starts as an empty array, so callers check the length and never get null.
        Group[] groups = new Group[0];

        if (dataset instanceof StandardDataset) {
            // For a two-groups dataset the category goes to index 0 and the series to index 1, the
            // order createChartVO relies on.
            if (dataset instanceof TwoGroupsDataset) {
                TwoGroupsDataset twoGroupsDataset = (TwoGroupsDataset) dataset;
                groups = new Group[2];
                groups[0] = twoGroupsDataset.getCategoryGroup();
                groups[1] = twoGroupsDataset.getSeriesGroup();
            } else if (dataset instanceof OneGroupDataset) {
                OneGroupDataset oneGroupDataset = (OneGroupDataset) dataset;
                groups = new Group[] { oneGroupDataset.getCategoryGroup() };
            }
        }
        return groups;
    }

    /**
     * @param chart may not be null
     * @return the current chart type or null, if no valid was found.
     */
    private static ChartVO.ChartType getChartType(Chart2 chart) {
        // Only an AbstractPlot has a style to map; a plot of any other kind, or a style that maps
        // to null, makes filterChartElements drop the chart.
        if (chart.getPlot() instanceof AbstractPlot) {
            return PageHandlerUtilities.toChartType(((AbstractPlot) chart.getPlot()).getStyle());
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine fillEngine(Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo) {
        if (vo == null) {
            // A null VO is rejected here; a VO of another class fails at the cast below with
            // ClassCastException.
            throw new IllegalArgumentException("ChartVO may not be null");
        }
        ChartVO chartVO = (ChartVO) vo;

        // which chart will be changed?
        List<Element> allCharts = filterChartElements(PageHandlerUtilities.getElements(engine, Chart2.class));
        Chart2 currentChart = null;
        // The chart to change is the first compatible one, the same chart createPage reads.
        if (allCharts.size() != 0) {
            currentChart = (Chart2) allCharts.get(0);
        }

        if (chartVO.isValid()) {
            if (currentChart == null) {
                // Without a chart, a new one is created only for an empty report; a non-empty
                // report without a compatible chart is returned unchanged.
                if (!pageInfo.isEmptyReport()) {
                    return engine;
                }
                currentChart = createChart(engine);
            }

            if (BaseUtils.isDebug()) {
                BaseUtils.debug("[AdHoc] set chart properties");
            }
            // Writes the same strings that createChartVO compares against, so a read-then-write
            // round trip keeps the orientation.
            currentChart.setPlotOrientation(chartVO.isHorizontal() ? "PlotOrientation.HORIZONTAL"
                    : "PlotOrientation.VERTICAL");
            
            /* process the chart type */
            boolean changeStyle = true;
            ChartStyle style = PageHandlerUtilities.toChartStyle(chartVO.getChartType());
            // The plot is replaced only when the requested style differs from the current
            // AbstractPlot style; a plot of any other kind is always replaced.
            if (currentChart.getPlot() instanceof AbstractPlot) {
                if (style.equals(((AbstractPlot) currentChart.getPlot()).getStyle())) {
                    changeStyle = false;
                }
            }
            if (changeStyle == true) {
                // The old plot is kept so its colours, outline and label settings can be copied
                // onto the style's default plot; without this copy a style change would drop them.
                ChartPlot oldPlot = currentChart.getPlot();
                currentChart.setPlot(style.getDefaultPlot());
                copyPlotProperties(oldPlot, currentChart.getPlot());
            }
            /* end of processing chart type */
            
            BaseDataset dataset = createDataset(chartVO, currentChart);
            // The dataset is rebuilt from the VO on every call and set through a cast that matches
            // the plot kind; a plot of neither kind keeps its old dataset.
            if (currentChart.getPlot() instanceof StandardPlot) {
                ((StandardPlot) currentChart.getPlot()).setDataset((StandardDataset) dataset);
            } else if (currentChart.getPlot() instanceof PiePlot) {
                ((PiePlot) currentChart.getPlot()).setDataset((PieDataset) dataset);
            }

        } else {
            // remove the old chart
            if (currentChart != null) {
                // An invalid VO removes the chart from its parent section, so a later createPage
                // on a non-empty report finds no chart and returns null.
                currentChart.getParent().remove(currentChart);
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug("[AdHoc] chart removed");
                }
            }
        }
        return engine;
    }
    
    /**
     * Copy some properties of the plot source to the target plot.
     * @param sourcePlot may not be null
     * @param targetPlot may not be null
     */
    private void copyPlotProperties(ChartPlot sourcePlot, ChartPlot targetPlot) {
        // Properties are copied only when both plots are AbstractPlot; otherwise the target keeps
        // its defaults. Style and dataset are not copied here.
        if (sourcePlot instanceof AbstractPlot && targetPlot instanceof AbstractPlot) {
            AbstractPlot plotSource = (AbstractPlot) sourcePlot;
            AbstractPlot plotTarget = (AbstractPlot) targetPlot;
            
            plotTarget.setBackColor(plotSource.getBackColor());
            plotTarget.setColorSequence(plotSource.getColorSequence());
            plotTarget.setForegroundAlpha(plotSource.getForegroundAlpha());
            plotTarget.setItemLabelColor((plotSource.getItemLabelColor()));
            plotTarget.setOutlineColor((plotSource.getOutlineColor()));
            plotTarget.setOutlineStyle(plotSource.getOutlineStyle());
            plotTarget.setOutlineWidth(plotSource.getOutlineWidth());
            plotTarget.setShowLabel(plotSource.isShowLabel());
            plotTarget.setShowValue(plotSource.isShowValue());
            plotTarget.setGradientSetting(plotSource.getGradientSetting());
        }
    }
    
    /**
     * Creates a new chart and adds it to an empty section of the report header.
     * @param engine may not be null
     * @return the new chart or null if it could not be created
     */
    private Chart2 createChart(Engine engine) {
        try {
            // find an emtpy section
            Section emtpySection = null;
            // Uses the first report header section that has no elements, so the new chart does not
            // share a section; if every section holds elements, a new section is appended.
            Area headerArea = engine.getArea("RH");
            for (int i = 0; i < headerArea.getSectionCount(); i++) {
                Section checkSection = headerArea.getSection(i);
                if (checkSection.getElements().length == 0) {
                    emtpySection = checkSection;
                    break;
                }
            }
            // if there is no emtpy section, create a new one
            if (emtpySection == null) {
                emtpySection = headerArea.addSection();
            }
            // The chart starts as a 2D bar chart placed 50 units in from the section's left and
            // top edges, with width reduced by 100 to leave 50 on each side and a height of 4000;
            // fillEngine then sets its style and dataset.
            return emtpySection.addChart2(BarStyle.BAR2D, 50, 50, emtpySection.getWidth() - 100, 4000);
        } catch (ReportException ex) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(ex);
            }
            // Any ReportException is logged as a warning when warnings are enabled and turns into
            // a null result.
            return null;
        }
    }
    
    /**
     * Creates an empty dataset with empty or invalid groups. The method
     * doesn't check for valid groups. It is possible to return an invalid
     * dataset.
     * 
     * @param chart the current chart
     * @param vo the ChartVO to set all necessary DatasetValues
     * @return the dataset as BaseDataset
     */
    private BaseDataset createDataset(ChartVO vo, Chart2 chart) {
        if (vo == null) {
            throw new IllegalArgumentException("Parameter 'vo' is null.");
        }
        if (chart == null) {
            throw new IllegalArgumentException("Parameter 'chart' is null.");
        }
        // Pie and ring types are grouped so that the two-groups state can be rejected for them
        // with IllegalStateException before any dataset is built.
        boolean isPieChart = vo.getChartType() == ChartVO.ChartType.Pie_2D
                || vo.getChartType() == ChartVO.ChartType.Pie_3D
                || vo.getChartType() == ChartVO.ChartType.Ring_2D
                || vo.getChartType() == ChartVO.ChartType.Ring_3D;
        if (isPieChart && vo.getDatasetState() == ChartVO.DatasetState.State_For_Two_Groups) {
            throw new IllegalStateException("The 'two groups' dataset is not proper for a pie or ring chart.");
        }

        // At most one of the following state checks matches; a state that matches none leaves the
        // dataset null, and a ForEachRecordDataset gets no fields set.
        BaseDataset dataset = null;

        // create a dataset instance
        if (vo.getDatasetState() == ChartVO.DatasetState.State_For_All_Records) {
            dataset = new ForAllRecordsDataset(chart);
        }
        if (vo.getDatasetState() == ChartVO.DatasetState.State_For_Each_Record) {
            dataset = new ForEachRecordDataset(chart);
        }
        if (vo.getDatasetState() == ChartVO.DatasetState.State_For_One_Group) {
            dataset = new OneGroupDataset(chart);
        }
        if (vo.getDatasetState() == ChartVO.DatasetState.State_For_Two_Groups) {
            dataset = new TwoGroupsDataset(chart);
        }

        if (dataset instanceof ForAllRecordsDataset) {
            // Each SumVO is added as a data field and then read back at the same index i, so the
            // i-th add must land at index i of this freshly created dataset.
            for (int i = 0; i < vo.getSums().size(); i++) {
                SumVO sumVO = vo.getSums().get(i);
                ForAllRecordsDataset forAllRecDataset = (ForAllRecordsDataset) dataset;
                Field dataField = PageHandlerUtilities.getField(chart.getEngine(), sumVO.getFirstField());
                Field secondDataField = null;
                // The second field is optional; it is resolved only when the SumVO names one and
                // is passed as null otherwise.
                if (sumVO.getSecondField() != null) {
                    secondDataField = PageHandlerUtilities.getField(chart.getEngine(), sumVO.getSecondField());
                }
                forAllRecDataset.addDataField(PageHandlerUtilities.mapSumOperation(sumVO.getOperation()), dataField,
                        secondDataField, sumVO.getNth());

                // add sum properties
                SummaryField sumField = forAllRecDataset.getDataField(i);
                PageHandlerUtilities.setSumProperties(chart.getEngine(), sumField, sumVO);
                // Summary field type 3 is set last, after setSumProperties has run.
                sumField.setSummaryFieldType(3);
            }
        }

        if (dataset instanceof OneGroupDataset) {
            OneGroupDataset oneGroupDataset = (OneGroupDataset) dataset;
            // The dataset creates the category group from the resolved field, and that group then
            // receives the VO's group properties.
            Field dataField = PageHandlerUtilities.getField(chart.getEngine(), vo.getCategory().getField());
            ((OneGroupDataset) dataset).setCategoryGroup(dataField);

            // add properties
            PageHandlerUtilities.setGroupProperties(chart.getEngine(), oneGroupDataset.getCategoryGroup(),
                    vo.getCategory());
        }

        if (dataset instanceof TwoGroupsDataset) {
            // A two-groups dataset needs the VO's category, its series and at least one sum; only
            // sums.get(0) is used and any further sums are ignored.
            TwoGroupsDataset twoGroupsDataset = (TwoGroupsDataset) dataset;
            Field dataField = PageHandlerUtilities.getField(chart.getEngine(), vo.getCategory().getField());
            ((TwoGroupsDataset) dataset).setCategoryGroup(dataField);

            // add properties
            PageHandlerUtilities.setGroupProperties(chart.getEngine(), twoGroupsDataset.getCategoryGroup(),
                    vo.getCategory());

            // The series group is built the same way as the category, from its own field and group
            // properties.
            dataField = PageHandlerUtilities.getField(chart.getEngine(), vo.getSeries().getField());
            ((TwoGroupsDataset) dataset).setSeriesGroup(dataField);

            // add properties
            PageHandlerUtilities.setGroupProperties(chart.getEngine(), twoGroupsDataset.getSeriesGroup(),
                    vo.getSeries());

            // set the data field
            SumVO sumVO = vo.getSums().get(0);
            dataField = PageHandlerUtilities.getField(chart.getEngine(), sumVO.getFirstField());
            Field secondDataField = null;
            if (sumVO.getSecondField() != null) {
                secondDataField = PageHandlerUtilities.getField(chart.getEngine(), sumVO.getSecondField());
            }
            twoGroupsDataset.setDataField(PageHandlerUtilities.mapSumOperation(sumVO.getOperation()), dataField,
                    secondDataField, sumVO.getNth());

            // add sum properties
            SummaryField sumField = twoGroupsDataset.getDataField();
            // As for all-records sums, properties are set first and the summary field type 3 last.
            PageHandlerUtilities.setSumProperties(chart.getEngine(), sumField, sumVO);
            sumField.setSummaryFieldType(3);
        }
        return dataset;
    }

}
