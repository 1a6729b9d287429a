package com.inet.remote.gui.modules.importexport;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;

import javax.annotation.Nonnull;

/**
 * A Widget that can be exported
 */
@InternalApi
public interface ExportableWidget
{

    /**
     * Identifier of the widget or folder; the export uses it as the zip entry name and as the
     * subfolder path segment.
     */
    @Nonnull
    public GUID getId();

    /**
     * widget name, used e.g. to set the Content-Disposition of an export
     *
     * @return widget name
     */
    @Nonnull
    public String getName();
}
