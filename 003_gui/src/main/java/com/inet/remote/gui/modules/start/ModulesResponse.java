package com.inet.remote.gui.modules.start;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Returned as the loadModules result. Both lists start empty, so a response whose list setters are
 * never called still carries empty lists, not null.
 */
@JsonData
public class ModulesResponse {
    private ArrayList<ModuleDefinition> priorityModules = new ArrayList<ModuleDefinition>();
    private ArrayList<ModuleDefinition> otherModules = new ArrayList<ModuleDefinition>();
    private String product;

    /**
     * @param priorityModules The priorityModules to set.
     */
    public void setPriorityModules(ArrayList<ModuleDefinition> priorityModules) {
        // The given list is stored as is, so later changes by the caller show up in this response.
        this.priorityModules = priorityModules;
    }

    /**
     * @param otherModules The otherModules to set.
     */
    public void setOtherModules(ArrayList<ModuleDefinition> otherModules) {
        this.otherModules = otherModules;
    }

    /**
     * @return Returns the priorityModules.
     */
    public ArrayList<ModuleDefinition> getPriorityModules() {
        return priorityModules;
    }

    /**
     * @return Returns the otherModules.
     */
    public ArrayList<ModuleDefinition> getOtherModules() {
        return otherModules;
    }

    /**
     * @param product The product to set.
     */
    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * @return Returns the product.
     */
    public String getProduct() {
        return product;
    }
}
