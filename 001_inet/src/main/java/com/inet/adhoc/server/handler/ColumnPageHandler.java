/*
 * Maps the detail-area columns and the sort order of a report engine to a ColumnVO and back.
 * createPage shapes the VO by report kind. A ready report gets only its sort fields and the field
 * list. A layout report gets a flag for whether area D holds field elements, plus a layout VO in
 * the old layout mode, and an empty report just enables the column list. fillEngine, for any
 * report that is not ready, applies the visible columns through the new or old layout path chosen
 * by EngineMode, or strips layout fields when none are given; sort fields are then applied for
 * every report.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.SortVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.SpecialField;
import com.inet.report.Text;
import com.inet.report.TextPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page Handler for Columns.
 */
public class ColumnPageHandler implements PageHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public Page createPage(Engine engine, PageInfo pageInfo) {
        Page p = new Page(PageType.Column);
        // Report kinds are checked in the order ready, layout, empty; a page that matches none is
        // returned without user choices.
        if (pageInfo.isReadyReport()) {
            List<SortVO> sortFieldList = getSortFields(engine);
            // A ready report with no sort fields, or with sort fields that cannot be read, yields
            // no page.
            if (sortFieldList == null) {
                return null;
            }
            ColumnVO userChoices = new ColumnVO();
            // For a ready report the column list is disabled and only the sort fields are filled
            // in.
            userChoices.setColumnListEnabled(false);
            userChoices.setSortFields(sortFieldList);
            p.setUserChoices(userChoices);
            
            VOList<VO> dbFields = PageHandlerUtilities.getAllFields(engine);
            p.setPageData(dbFields);
        } else if (pageInfo.isLayout()) {
            ColumnVO userChoices = new ColumnVO();
            List<Element> fieldElements = null;
            // A failing area lookup is only logged; fieldElements then stays null and is handled
            // like an empty list below.
            try {
                fieldElements = PageHandlerUtilities
                        .getElementsOfArea(engine.getArea("D"), FieldElement.class);
            } catch (ReportException e) {
                if (BaseUtils.isWarning()) {
                    BaseUtils.warning(e);
                }
            }
            List<SortVO> sortFieldList = getSortFields(engine);
            // Here sortFieldList only decides whether a page is returned at all and is never
            // stored in the VO; with field elements present the column list is enabled regardless
            // of sorting.
            if (fieldElements == null || fieldElements.size() == 0) {
                if (sortFieldList == null) {
                    return null;
                }
                userChoices.setColumnListEnabled(false);
            } else {
                userChoices.setColumnListEnabled(true);
                // Only the old layout mode gets a layout VO, built with available width 0 and
                // empty format properties.
                if (!EngineMode.isNewLayout(engine)) {
                    ColumnLayoutBuilder compatibilityBuilder = new ColumnLayoutBuilder(0, new HashMap<>());
                    userChoices.setLayoutVO(compatibilityBuilder.createLayoutVO(fieldElements));
                }
            }
            p.setUserChoices(userChoices);
        } else if (pageInfo.isEmptyReport()) {
            ColumnVO userChoices = new ColumnVO();
            userChoices.setColumnListEnabled(true);
            p.setUserChoices(userChoices);
        }

        return p;
    }

    /**
     * Returns the sort fields of the engine as VOs.
     * 
     * @param engine the engine
     * @return the sort fields, or null if there are none or they can't be read
     */
    private List<SortVO> getSortFields(Engine engine) {
        try {
            // Zero sort fields give null rather than an empty list, which callers treat the same
            // as a read failure.
            if (engine.getFields().getSortFieldsCount() == 0) {
                return null;
            }
            List<SortVO> sortFields = new ArrayList<SortVO>();
            for (int i = 0; i < engine.getFields().getSortFieldsCount(); i++) {
                sortFields.add(PageHandlerUtilities.getSortVO(engine.getFields().getSortField(i)));
            }
            return sortFields;
        } catch (ReportException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine fillEngine(Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo) throws ReportException {
        if (vo == null) {
            throw new IllegalArgumentException("ColumnVO may not be null");
        }
        ColumnVO c = (ColumnVO) vo;

        // A ready report keeps its columns unchanged; only the sort fields further down are
        // applied to it.
        if (!pageInfo.isReadyReport()) {
            
            if (BaseUtils.isDebug()) {
                BaseUtils.debug("[AdHoc] set columns properties");
            }
            
            List vc = c.getVisibleColumns();
            // A non-empty visible column list picks the new or the old layout path by engine mode.
            if (vc != null && vc.size() > 0) {
                if (EngineMode.isNewLayout(engine)) {
                    applyColumns(engine, c, pageInfo, dataInfo);
                } else {
                    applyVisibleColumns(engine, c, pageInfo, dataInfo);
                }
            } else {
                // Without visible columns, a layout report first suppresses each detail section
                // that is set to suppress if blank; then layout fields are removed from area D for
                // any report that is not ready.
                if (pageInfo.isLayout()) {
                    Area area = engine.getArea("D");
                    for (int i = 0; i < area.getSectionCount(); i++) {
                        Section section = area.getSection(i);
                        if (section.getSuppressIfBlank()) {
                            section.setSuppress(true);
                        }
                    }
                }
                removeLayoutFields(engine.getArea("D"));
            }
        }

        // Sort fields are applied for every report kind, ready ones included.
        applySortFields(c.getSortFields(), engine);
        return engine;
    }

    /**
     * Applies the columns of the VO to the field elements of the detail area.
     * 
     * @param engine
     * @param c
     * @param pageInfo
     * @param dataInfo
     * @throws ReportException
     */
    private void applyColumns(Engine engine, ColumnVO c, PageInfo pageInfo, DataInfo dataInfo) throws ReportException {
        // On the new layout path an empty report gets no column changes.
        if (pageInfo.isEmptyReport()) {
            return;
        }
        if (c.getColumns() != null && c.getColumns().size() > 0) {
            List<Element> listElements = PageHandlerUtilities.getElementsOfArea(engine.getArea("D"),
                    FieldElement.class);
            // Only elements with field type 14 are passed on: exactly one goes to
            // SingleColumnLayout, more than one go to MultiColumnLayout, and none leaves the area
            // unchanged.
            List<Element> pictureElements = ElementUtils.filterByFieldType(listElements, 14);
            // Format properties fall back to an empty map when the data info or its properties are
            // missing.
            HashMap formatProperties = new HashMap<>();
            if (dataInfo != null && dataInfo.getFormatProperties() != null) {
                formatProperties = dataInfo.getFormatProperties();
            }
            if (pictureElements.size() == 1) {
                SingleColumnLayout singleLayout = new SingleColumnLayout(formatProperties);
                singleLayout.applyColumns(c.getColumns(), pictureElements);
            } else if (pictureElements.size() > 1) {
                MultiColumnLayout multiLayout = new MultiColumnLayout(formatProperties);
                // Like the single layout, the multi layout gets only the picture elements.
                multiLayout.applyColumns(c.getColumns(), pictureElements);
            }
        }
    }

    /**
     * Calls the appropriate sub class to apply the columns to the report.
     * 
     * @param engine
     * @param c
     * @param pageInfo
     * @param dataInfo
     * @throws ReportException
     */
    private void applyVisibleColumns(Engine engine, ColumnVO c, PageInfo pageInfo, DataInfo dataInfo)
            throws ReportException {
        Fields fields = engine.getFields();
        // For an empty report, only the first detail section receives a new element.
        Section sec = engine.getArea("D").getSection(0);

        List vc = c.getVisibleColumns();
        if (vc != null && vc.size() > 0) {

            List<Element> listElements = PageHandlerUtilities.getElementsOfArea(engine.getArea("D"),
                    FieldElement.class);
            if (pageInfo.isEmptyReport()) {
                // An empty report that has database fields gets one starting element, placed at x
                // 650 if field elements already exist and at x 50 otherwise.
                if (fields.getDatabaseFieldsCount() > 0) {
                    int startpos;
                    if (listElements.size() == 0) {
                        startpos = 50;
                    } else {
                        startpos = 650;
                    }
                    // Skips leading fields of value type 14 or -1 and stops at the first other
                    // one. For example, with types [-1, 14, 6] df ends on the third field. If
                    // every field is skipped, df is the last field, and when its type is 14 it
                    // becomes a database picture.
                    int i = 0;
                    DatabaseField df = fields.getDatabaseField(i++);
                    while (i < fields.getDatabaseFieldsCount() && (df.getValueType() == 14 || df.getValueType() == -1)) {
                        df = fields.getDatabaseField(i++);
                    }
                    Element element;
                    if (df.getValueType() == 14) {
                        element = sec.addDatabasePicture(df, startpos, 50, 1200, 255);
                    } else {
                        element = sec.addFieldElement(df, startpos, 50, 1200, 255);
                    }
                    // The new element is also added to listElements, so the loop below classifies
                    // it along with the existing ones.
                    element.setHorAlign(1);
                    listElements.add(element);
                }

            }

            List<Element> pictureElements = new ArrayList<Element>();
            int availableWidth = 0;
            // Field types 14, 11 and 17 are kept as pictureElements; a special field of special
            // type 6 is kept and gives availableWidth, with the last such element winning if there
            // are several. Every other element is removed from its section.
            for (Element element : listElements) {
                int type = -1;
                if (element.getField() != null) {
                    type = element.getField().getType();
                }
                if (type == 14 || type == 11 || type == 17) {
                    pictureElements.add(element);
                } else {
                    if (!(element.getField() instanceof SpecialField)) {
                        // remove all other elements from section
                        element.getParent().remove(element);
                        continue;
                    }
                    SpecialField field = (SpecialField) element.getField();
                    if (field.getSpecialType() == 6) {
                        availableWidth = element.getWidth();
                        continue;
                    }
                    // remove all other elements from section
                    element.getParent().remove(element);
                }
            }
            HashMap formatProperties = new HashMap<>();
            if (dataInfo != null && dataInfo.getFormatProperties() != null) {
                formatProperties = dataInfo.getFormatProperties();
            }
            // A single kept element goes to ColumnLayoutBuilder with the measured width and the
            // VO's layout VO; several go to MultiColumnLayout, which gets neither; none leaves
            // nothing to lay out.
            if (pictureElements.size() == 1) {
                Element picture = pictureElements.get(0);
                ColumnLayoutBuilder singleBuilder = new ColumnLayoutBuilder(availableWidth, formatProperties);
                singleBuilder.applyColumns(vc, picture, c.getLayoutVO());

            } else if (pictureElements.size() > 1) {
                MultiColumnLayout multiBuilder = new MultiColumnLayout(formatProperties);
                multiBuilder.applyColumns(vc, pictureElements);
            }
        }
    }

    /**
     * Removes the layout fields and their texts from all sections of the area.
     * 
     * @param area
     */
    private void removeLayoutFields(Area area) {
        for (int i = 0; i < area.getSectionCount(); i++) {
            Section s = area.getSection(i);
            Element[] elements = s.getElements();
            for (Element element : elements) {
                if (element instanceof FieldElement) {
                    // For each field element holding a layout field, the Text whose part refers to
                    // that field is removed whole, and then the element itself is removed.
                    if (PageHandlerUtilities.isLayoutField(((FieldElement) element).getField())) {
                        TextPart isPart = ElementUtils.findTextPart(element.getEngine(), element.getField());
                        if (isPart != null) {
                            Text text = isPart.getParentParagraph().getText();
                            text.getParent().remove(text);
                        }
                        s.remove(element);
                    }
                }
            }
        }
    }

    /**
     * Applies the sort order to the transmitted engine.
     * 
     * @param sorts sorts
     * @param engine engine
     * @throws ReportException
     */
    private void applySortFields(List<SortVO> sorts, Engine engine) throws ReportException {
        Fields fields = engine.getFields();
        // A null list leaves the existing sort fields untouched, while an empty list clears them
        // all.
        if (sorts != null) {
            
            if (BaseUtils.isDebug()) {
                BaseUtils.debug("[AdHoc] set sort fields properties");
            }
            
            // The count is read once and index 0 is removed that many times, which empties the
            // list however the remaining entries shift.
            int sc = fields.getSortFieldsCount();
            for (int i = 0; i < sc; i++) {
                fields.removeSortField(0);
            }
            for (SortVO sort : sorts) {
                // Sort fields are re-added in the order of the VO list, each resolved to its
                // field's reference name.
                int order = PageHandlerUtilities.mapSortOrder(sort.getSortOrder());
                fields.addSortField(PageHandlerUtilities.getField(engine, sort.getField()).getRefName(), order);
            }
        }
    }

}
