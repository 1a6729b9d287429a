package com.inet.remote.gui.modules.start;

import com.inet.annotations.JsonData;

/**
 * A module as the start page lists it: its path, name, description and color.
 */
@JsonData
public class ModuleDefinition {
    /**
     * The fields have no getters and are set only by the constructor.
     */
    private String path;
    private String name;
    private String description;
    /**
     * Stored as given; the class does not check the format of the color.
     */
    private String color;

    /**
     * @param path the path of the module
     * @param name the display name of the module
     * @param description the description of the module
     * @param color the color of the module's tile
     */
    public ModuleDefinition(String path, String name, String description, String color) {
        this.path = path;
        this.name = name;
        this.description = description;
        this.color = color;
    }
}
