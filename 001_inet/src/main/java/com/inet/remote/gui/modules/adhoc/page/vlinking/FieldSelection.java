package com.inet.remote.gui.modules.adhoc.page.vlinking;

import com.inet.adhoc.base.model.FieldVO;

/**
 * A Selection to hold a selected field and the table window it belongs to.
 */
public class FieldSelection
{

    /**
     * Both fields are set together by bind and cleared together by clear, so the field and its
     * window always belong to the same selection.
     */
    private FieldVO field = null;

    private LinkTableWindow detail = null;

    /**
     * @return true if a field is bound to this selection
     */
    public boolean hasField()
    {
        return field != null;
    }

    /**
     * @return the selected field
     */
    public FieldVO getField()
    {
        return field;
    }

    /**
     * @return the detail
     */
    public LinkTableWindow getDetail()
    {
        return detail;
    }

    /**
     * Binds a field.
     * @param f the field named by {@link #getField()}.
     * @param table the table named by {@link #getDetail()}
     */
    public void bind(FieldVO f, LinkTableWindow table)
    {
        // No null check is made; binding null here makes hasField report false again.
        field = f;
        detail = table;
    }

    /**
     * Clears this selection.
     */
    public void clear()
    {
        field = null;
        detail = null;
    }
}
