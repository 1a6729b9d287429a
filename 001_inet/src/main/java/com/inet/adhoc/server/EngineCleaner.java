/*
 * Cleans a report engine in two passes. The first pass deletes, from their sections, the elements
 * and text objects that depend on any database field PageHandlerUtilities treats as a layout
 * field, either directly or through other referenced objects. The second pass grows section
 * heights so that every element fits, including the far end of a line or box that reaches into
 * another section. Heights are only ever raised. A ReportException in the first pass is logged as
 * a warning, and any exception in the second pass is ignored.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.server.handler.PageHandlerUtilities;
import com.inet.report.AbstractLineElement;
import com.inet.report.Area;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldPart;
import com.inet.report.Fields;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReferencedObject;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains code to clean-up a report.
 *
 */
public class EngineCleaner {

    /**
     * Tries to clean a report.
     *
     * @param engine the report engine
     */
    public void clean(Engine engine) {
        removeTemporaryFieldElements(engine);
        adjustSectionHeights(engine);
    }

    private void removeTemporaryFieldElements(Engine engine) {
        try {
            Fields fields = engine.getFields();
            for (int i = 0; i < fields.getDatabaseFieldsCount(); i++) {
                DatabaseField dbf = fields.getDatabaseField(i);
                if (PageHandlerUtilities.isLayoutField(dbf)) {
                    // Holders are gathered through chains of references, so an element that
                    // reaches the field through an intermediate referenced object is found as
                    // well.
                    List<ReferenceHolder> elementsToDelete = collectReferenceHolders(dbf, null);
                    for (ReferenceHolder holder : elementsToDelete) {
                        // A field part sits inside a paragraph of a text element, so the whole
                        // text element is removed from its section, not just the part.
                        if (holder instanceof FieldPart) {
                            FieldPart part = (FieldPart)holder;
                            Text text = part.getParentParagraph().getText();
                            Object parent = text.getParent();
                            if (parent instanceof Section) {
                                BaseUtils.error(
                                                "[AdHoc] remove the text " + text.paramString() + " because it use the temporary field");
                                ((Section)parent).remove(text);
                            }
                        } else if (holder instanceof Element) {
                            Element elem = (Element)holder;
                            Object parent = elem.getParent();
                            if (parent instanceof Section) {
                                // Removal happens only while the section still lists the element,
                                // so an element reached by two reference paths is removed once.
                                if (((Section)parent).getElementsV().contains(elem)) {
                                    BaseUtils.error("[AdHoc] remove the element " + elem.paramString()
                                                    + " because it use the temporary field");
                                    ((Section)parent).remove(elem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (ReportException e) {
            if (BaseUtils.isWarning()) {
                BaseUtils.warning(e);
            }
        }
    }

    /**
     * Walks the reference graph depth first. An object with no holders is a leaf and is returned
     * if it is itself a holder. Otherwise the object is recorded in checkedRefs, plain holders are
     * added directly, and referenced holders are descended into. Meeting an object that is already
     * recorded throws IllegalStateException, so a cycle ends instead of recursing forever.
     */
    private List<ReferenceHolder> collectReferenceHolders(ReferencedObject ref, List<ReferencedObject> checkedRefs)
            throws IllegalStateException {
        // A null list marks the top-level call, and every recursive call then shares this one
        // list.
        if (checkedRefs == null) {
            checkedRefs = new ArrayList<>();
        }
        if (checkedRefs.contains(ref)) {
            throw new IllegalStateException();
        }
        List<ReferenceHolder> refHolders = new ArrayList<ReferenceHolder>();
        // For example, if field F is held only by part P, and P is a referenced object with no
        // holders, then the call for F descends into P, P returns [P], and F returns [P].
        if (ref.getReferenceHolders().length == 0) {
            if (ref instanceof ReferenceHolder) {
                refHolders.add((ReferenceHolder)ref);
            }
            return refHolders;
        } else {
            checkedRefs.add(ref);
        }

        ReferenceHolder[] holders = ref.getReferenceHolders();
        for (ReferenceHolder referenceHolder : holders) {
            if (referenceHolder instanceof ReferenceHolder) {
                if (referenceHolder instanceof ReferencedObject) {
                    try {
                        refHolders.addAll(collectReferenceHolders((ReferencedObject)referenceHolder, checkedRefs));
                    } catch (IllegalStateException e) {
                        // The repeated object was not descended into again; the current object is
                        // reported as the holder in its place if it is a holder.
                        if (ref instanceof ReferenceHolder) {
                            refHolders.add((ReferenceHolder)ref);
                        }
                    }
                } else {
                    refHolders.add(referenceHolder);
                }
            }
        }
        return refHolders;
    }

    /**
     * Each section is raised to the bottom edge y + height of any element whose parent it is. For
     * example, an element at y 400 with height 300 in a 600-high section sets the height to 700.
     */
    private void adjustSectionHeights(Engine engine) {
        try {
            for (int areaIndex = 0; areaIndex < engine.getAreaCount(); areaIndex++) {
                Area area = engine.getArea(areaIndex);
                for (int sectionIndex = 0; sectionIndex < area.getSectionCount(); sectionIndex++) {
                    Section section = area.getSection(sectionIndex);

                    for (Element elem : section.getElements()) {
                        if (elem != null) {
                            // An element listed in a section but parented elsewhere does not
                            // affect this section's height, but its line end is still checked
                            // below.
                            if (elem.getParent() == section) {
                                int absYEnd = elem.getY() + elem.getHeight();
                                if (absYEnd > section.getHeight()) {
                                    section.setHeight(absYEnd);
                                }
                            }
                            if (elem instanceof AbstractLineElement) {
                                AbstractLineElement lineElem = (AbstractLineElement)elem;
                                Section endSection = lineElem.getEndSection();
                                // The end of a line or box spanning sections is compared with the
                                // end section's height, so that section is raised to at least y2.
                                // The start section was handled above.
                                if (endSection != null && endSection != section) {
                                    if (lineElem.getY2() > endSection.getHeight()) {
                                        endSection.setHeight(lineElem.getY2());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { // ignore
        }
    }

}
