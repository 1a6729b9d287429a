package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the summary page: the fields that can be summarized and the groups a summary can
 * belong to.
 */
public class SumPageDataVO extends VO {

    private List<FieldVO> fields = new ArrayList<>();

    private List<GroupVO> groups = new ArrayList<>();

    /**
     * @return the fields
     */
    public List<FieldVO> getFields() {
        return fields;
    }

    /**
     * @param fields the fields
     */
    public void setFields( List<FieldVO> fields ) {
        // Kept as given, not copied; passing null makes getFields return null.
        this.fields = fields;
    }

    /**
     * @param groups the groups
     */
    public void setGroups( List<GroupVO> groups ) {
        this.groups = groups;
    }
}
