/*
 * Stand-in for the report engine's area: report header "RH", page header "PH", group headers
 * "GH1".., detail "D", group footers "GF1".., report footer "RF" and page footer "PF", each with
 * its sections.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * An area of the report.
 */
public class Area {

    private final Engine engine;

    private final String name;

    final List<Section> sections = new ArrayList<>();

    Area( Engine engine, String name ) {
        this.engine = engine;
        this.name = name;
        sections.add( new Section( this ) );
    }

    /** @return the engine */
    public Engine getEngine() {
        return engine;
    }

    /** @return the name, such as "RH" or "D" */
    public String getName() {
        return name;
    }

    /** @return a new section at the end */
    public Section addSection() {
        Section s = new Section( this );
        sections.add( s );
        return s;
    }

    /**
     * @param index the index
     * @return the section
     */
    public Section getSection( int index ) {
        return sections.get( index );
    }

    /** @return the number of sections */
    public int getSectionCount() {
        return sections.size();
    }
}
