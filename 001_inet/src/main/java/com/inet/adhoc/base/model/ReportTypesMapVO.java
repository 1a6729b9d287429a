package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of the report page: the layouts by folder.
 */
public class ReportTypesMapVO extends VO {

    /**
     * A LinkedHashMap keeps the folders in the order they were put in.
     */
    private Map<String, ArrayList<ReportTypeVO>> reportTypesMap = new LinkedHashMap<>();

    /**
     * @return the layouts by folder
     */
    public Map<String, ArrayList<ReportTypeVO>> getReportTypesMap() {
        return reportTypesMap;
    }

    /**
     * @param reportTypesMap the layouts by folder
     */
    public void setReportTypesMap( Map<String, ArrayList<ReportTypeVO>> reportTypesMap ) {
        // Null becomes an empty map, so the field is never null and hasLayouts needs no check.
        this.reportTypesMap = reportTypesMap != null ? reportTypesMap : new LinkedHashMap<String, ArrayList<ReportTypeVO>>();
    }

    /**
     * @return true if any folder holds a layout
     */
    public boolean hasLayouts() {
        for( ArrayList<ReportTypeVO> list : reportTypesMap.values() ) {
            // A folder mapped to null or to an empty list does not count as holding a layout.
            if( list != null && !list.isEmpty() ) {
                return true;
            }
        }
        return false;
    }
}
