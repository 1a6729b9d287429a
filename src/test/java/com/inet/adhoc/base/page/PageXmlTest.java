/*
 * Checks that a page's choices survive being written as XML, turned into bytes and read back, for
 * a column page with layout and sort, a filter with a date value and a linking page with a join of
 * two links. It also checks that copy() gives an independent deep copy, that an empty text value
 * reads back empty, and that reading refuses a class name it does not accept. roundTrip is the
 * shared path: build the element, transform it to bytes, parse those bytes and read them into a
 * new Page.
 */
package com.inet.adhoc.base.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.LayoutVO;
import com.inet.adhoc.base.model.SortVO;
import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.filter.ExprValue;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.model.filter.Op;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.base.xml.XMLValues;

/**
 * A page's choices survive the XML form of a saved state (.adhocsave) and a copy.
 */
public class PageXmlTest {

    /**
     * Goes through real bytes instead of reading the element in memory, so what is checked is the
     * text a saved state holds.
     */
    private static Page roundTrip( Page page ) throws Exception {
        Document document = AHBaseUtils.createBlankDocument();
        document.appendChild( page.getXMLElement( document, Locale.ENGLISH ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AHBaseUtils.transform( document, new StreamResult( out ) );
        Element root = AHBaseUtils.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( out.toByteArray() ) ).getDocumentElement();
        Page read = new Page();
        read.readXMLElement( root );
        return read;
    }

    @Test
    public void columnsWithLayoutAndSortRoundTrip() throws Exception {
        FieldVO amount = new FieldVO( "Amount", "Orders", 7 );
        ColumnVO columns = new ColumnVO();
        columns.getColumns().add( new FormattedFieldVO( amount, 2 ) );
        SortVO sort = new SortVO( amount );
        sort.setSortOrder( GroupVO.SortOrder.Descending );
        columns.getSortFields().add( sort );
        LayoutVO layout = new LayoutVO();
        layout.setMarkerAsWidth( java.util.Arrays.asList( 4000, 5360 ) );
        layout.setActive( true );
        columns.setLayoutVO( layout );
        Page page = new Page( PageType.Column, columns, null );
        // A descending sort, an active layout and the unavailable flag give the round trip more to
        // carry than default values.
        page.setAvailable( false );

        Page read = roundTrip( page );
        assertEquals( page, read );
        assertEquals( PageType.Column, read.getPageType() );
        // Reading the second marker width back as the Integer 5360 shows that the widths keep
        // their order and their integer type.
        assertEquals( Integer.valueOf( 5360 ), ( (ColumnVO)read.getUserChoices() ).getLayoutVO().getMarkerWidth().get( 1 ) );
    }

    @Test
    public void filterWithDateAndJoinsRoundTrip() throws Exception {
        FilterVO filter = new FilterVO();
        ExprValue value = new ExprValue();
        value.setValue1( new Date( 1700000000000L ) );
        filter.add( new Expr( new FieldVO( "Shipped", "Orders", 9 ), Op.OP_LESS, value ) );
        Page filterPage = roundTrip( new Page( PageType.Filter, filter, null ) );
        // The filter is compared by its formula text, which covers field, operator and the date
        // value in one string.
        assertEquals( filter.toFormulaString(), ( (FilterVO)filterPage.getUserChoices() ).toFormulaString() );

        JoinListVO joins = new JoinListVO();
        JoinVO join = new JoinVO( new FieldVO( "CustomerID", "Orders", 6 ), new FieldVO( "ID", "Customers", 6 ), 1, 0 );
        // Adds a second field pair to the same join, so the join carries two links; the second
        // link is the one whose owner is checked below.
        join.add( new FieldVO( "Region", "Orders", 11 ), new FieldVO( "Region", "Customers", 11 ), 0 );
        joins.addJoin( join );
        JoinVO read = ( (JoinListVO)roundTrip( new Page( PageType.VisualLinking, joins, null ) ).getUserChoices() ).getJoinList().get( 0 );
        assertEquals( join, read );
        // each link still belongs to its own join
        assertSame( read, read.getLinks().get( 1 ).getOwner() );
    }

    @Test
    public void copyIsDeep() {
        ColumnVO columns = new ColumnVO();
        columns.getColumns().add( new FormattedFieldVO( new FieldVO( "Name", "Customers", 11 ), -1 ) );
        Page page = new Page( PageType.Column, columns, null );
        Page copy = page.copy();
        assertEquals( page, copy );
        ( (ColumnVO)copy.getUserChoices() ).getColumns().get( 0 ).setFormat( 3 );
        // The original column still has its format of -1, and the column lists are different
        // objects, so the copy shares no list with the page.
        assertEquals( -1, columns.getColumns().get( 0 ).getFormat() );
        assertNotSame( columns.getColumns(), ( (ColumnVO)copy.getUserChoices() ).getColumns() );
    }

    @Test
    public void anEmptyTextValueReadsBackEmpty() throws Exception {
        Document document = AHBaseUtils.createBlankDocument();
        // Writes a single empty XMLSerializableString with XMLValues directly, outside any page.
        document.appendChild( XMLValues.write( document, new XMLSerializableString( "" ) ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AHBaseUtils.transform( document, new StreamResult( out ) );
        Element root = AHBaseUtils.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( out.toByteArray() ) ).getDocumentElement();
        // After transform and parse the value must still be the empty string.
        assertEquals( "", ( (XMLSerializableString)XMLValues.read( root ) ).getValue() );
    }

    @Test
    public void aSavedStateNamesNoOtherClass() throws Exception {
        Document document = AHBaseUtils.createBlankDocument();
        // A page with an empty FilterVO is written without a locale.
        Element element = new Page( PageType.Filter, new FilterVO(), null ).getXMLElement( document, null );
        ( (Element)element.getElementsByTagName( "v" ).item( 0 ) ).setAttribute( "c", "java.io.File" );
        // The first element named "v" has its class attribute "c" replaced by a class name outside
        // the model; reading the page must then fail with IllegalArgumentException.
        assertThrows( IllegalArgumentException.class, () -> new Page().readXMLElement( element ) );
    }
}
