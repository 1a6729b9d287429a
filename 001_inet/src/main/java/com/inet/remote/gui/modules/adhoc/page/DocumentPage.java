/*
 * Edits report document settings: title, author, comment and four flags for date, time, page
 * number and record number. The constructor places each control in its own labeled Row inside
 * rowContainer. select then shows only the rows whose key the given DocumentVO contains and fills
 * every control, while getVO copies back only values whose row is visible. Row visibility thus
 * links the two methods: a value hidden by select is left unset in the DocumentVO that getVO
 * returns.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.DocumentVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;

import java.util.Locale;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.TextArea;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.layout.RowLayoutData;
import nextapp.echo2.app.text.StringDocument;
import nextapp.echo2.app.text.TextComponent;

/**
 * Page for document settings.
 */
public class DocumentPage extends AdHocPage
{

    private TextField titleField = new TextField();

    private TextField authorField = new TextField();

    /**
     * Comment area sized 20 columns by 6 rows, starting empty.
     */
    private TextArea commentArea = new TextArea( new StringDocument(), "", 20, 6 );

    private CheckBox dateCheckBox = new CheckBox();

    private CheckBox timeCheckBox = new CheckBox();

    private CheckBox pageNumberCheckBox = new CheckBox();

    private CheckBox recordNumberCheckBox = new CheckBox();

    private Column rowContainer = new Column();

    public DocumentPage( Msg msg )
    {
        super( PageType.Document );

        titleField.setStyleName( AdHocStyles.textFieldDefault.getName() );
        authorField.setStyleName( AdHocStyles.textFieldDefault.getName() );
        commentArea.setStyleName( AdHocStyles.textAreaDefault.getName() );
        dateCheckBox.setStyleName( AdHocStyles.checkBox.getName() );
        timeCheckBox.setStyleName( AdHocStyles.checkBox.getName() );
        pageNumberCheckBox.setStyleName( AdHocStyles.checkBox.getName() );
        recordNumberCheckBox.setStyleName( AdHocStyles.checkBox.getName() );

        // Each label is the localized message with a colon appended.
        addRow( createLabel( msg.getMsg( "document.title" ) + ":" ), titleField );
        addRow( createLabel( msg.getMsg( "document.autor" ) + ":" ), authorField );
        addRow( createLabel( msg.getMsg( "document.comment" ) + ":" ), commentArea );
        addRow( createLabel( msg.getMsg( "document.date" ) + ":" ), dateCheckBox );
        addRow( createLabel( msg.getMsg( "document.time" ) + ":" ), timeCheckBox );
        addRow( createLabel( msg.getMsg( "document.pagenumber" ) + ":" ), pageNumberCheckBox );
        addRow( createLabel( msg.getMsg( "document.recordnumber" ) + ":" ), recordNumberCheckBox );

        rowContainer.setCellSpacing( new Extent( 10 ) );
        rowContainer.setInsets( new Insets( 10 ) );
        add( rowContainer );
    }

    private Label createLabel( String text )
    {
        Label label = new Label( text );
        label.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        return label;
    }

    /**
     * Puts the label in a 200-pixel, top-aligned cell and the control in a 400-pixel cell; text
     * components also get a width of 400. The new Row becomes the control's parent, which select
     * and getVO reach through getParent.
     */
    private void addRow( Label label, Component component )
    {
        Row row = new Row();
        row.setCellSpacing( new Extent( 20 ) );

        RowLayoutData labelLayout = new RowLayoutData();
        labelLayout.setWidth( new Extent( 200 ) );
        labelLayout.setAlignment( Alignment.ALIGN_TOP );
        label.setLayoutData( labelLayout );
        row.add( label );

        int width = 400;
        RowLayoutData componentLayout = new RowLayoutData();
        componentLayout.setWidth( new Extent( width ) );
        componentLayout.setAlignment( Alignment.ALIGN_LEFT );
        component.setLayoutData( componentLayout );
        if( component instanceof TextComponent )
        {
            ((TextComponent)component).setWidth( new Extent( width ) );
        }
        row.add( component );
        rowContainer.add( row );
    }

    @Override
    public VO getVO()
    {
        DocumentVO documentVO = new DocumentVO();

        // getParent is the Row made by addRow; a hidden row leaves that DocumentVO property
        // untouched.
        if( titleField.getParent().isVisible() )
        {
            documentVO.setReportTitle( titleField.getText() );
        }
        if( authorField.getParent().isVisible() )
        {
            documentVO.setAuthor( authorField.getText() );
        }
        if( commentArea.getParent().isVisible() )
        {
            documentVO.setComment( commentArea.getText() );
        }
        if( dateCheckBox.getParent().isVisible() )
        {
            documentVO.setDate( dateCheckBox.isSelected() );
        }
        if( timeCheckBox.getParent().isVisible() )
        {
            documentVO.setTime( timeCheckBox.isSelected() );
        }
        if( pageNumberCheckBox.getParent().isVisible() )
        {
            documentVO.setPageNumber( pageNumberCheckBox.isSelected() );
        }
        if( recordNumberCheckBox.getParent().isVisible() )
        {
            documentVO.setRecordNumber( recordNumberCheckBox.isSelected() );
        }

        return documentVO;
    }

    @Override
    public void select( VO selection )
    {
        // The active application's locale selects the localized title and comment; author and the
        // flags are read without a locale.
        Locale locale = ApplicationInstance.getActive().getLocale();
        DocumentVO document = (DocumentVO)selection;

        // A null document hides every row and resets the fields to empty text and the check boxes
        // to unchecked; otherwise each row shows only if its key, such as "KEY_AUTOR", is present.
        titleField.getParent().setVisible( document != null && document.contains( "KEY_REPORT_TITLE" ) );
        authorField.getParent().setVisible( document != null && document.contains( "KEY_AUTOR" ) );
        commentArea.getParent().setVisible( document != null && document.contains( "KEY_COMMENT" ) );
        dateCheckBox.getParent().setVisible( document != null && document.contains( "KEY_DATE" ) );
        timeCheckBox.getParent().setVisible( document != null && document.contains( "KEY_TIME" ) );
        pageNumberCheckBox.getParent().setVisible( document != null && document.contains( "KEY_PAGE_NUMBER" ) );
        recordNumberCheckBox.getParent()
                        .setVisible( document != null && document.contains( "KEY_RECORD_NUMBER" ) );

        titleField.setText( document == null ? "" : document.getReportTitle( locale ) );
        authorField.setText( document == null ? "" : document.getAuthor() );
        commentArea.setText( document == null ? "" : document.getComment( locale ) );
        dateCheckBox.setSelected( document == null ? false : document.getDate() );
        timeCheckBox.setSelected( document == null ? false : document.getTime() );
        pageNumberCheckBox.setSelected( document == null ? false : document.getPageNumber() );
        recordNumberCheckBox.setSelected( document == null ? false : document.getRecordNumber() );
    }
}
