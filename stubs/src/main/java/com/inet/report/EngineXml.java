/*
 * Stand-in's own plain XML format of a report (.rpt): what RDC.saveEngine writes,
 * RDC.loadEngine and Engine.setReportFile read, and RFReader looks into. It is no format of the
 * real engine.
 */
package com.inet.report;

import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.report.i18n.ReportErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes and reads an engine as XML.
 */
class EngineXml {

    private EngineXml() {
    }

    /**
     * Reads the root element of a report file.
     * @param in the file
     * @return the root element "report"
     * @throws IOException if the file is no report of the stand-in
     */
    static Element parse( InputStream in ) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            Element root = factory.newDocumentBuilder().parse( in ).getDocumentElement();
            if( !"report".equals( root.getTagName() ) ) {
                throw new IOException( "Not a report file: root element " + root.getTagName() );
            }
            return root;
        } catch( IOException e ) {
            throw e;
        } catch( Exception e ) {
            throw new IOException( e.getMessage(), e );
        }
    }

    static List<Element> children( Element parent, String tag ) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node n = nodes.item( i );
            if( n instanceof Element && (tag == null || tag.equals( ((Element)n).getTagName() )) ) {
                list.add( (Element)n );
            }
        }
        return list;
    }

    private static String attr( Element e, String name ) {
        return e.hasAttribute( name ) ? e.getAttribute( name ) : null;
    }

    private static int intAttr( Element e, String name, int def ) {
        String v = attr( e, name );
        return v == null || v.isEmpty() ? def : Integer.parseInt( v );
    }

    private static boolean boolAttr( Element e, String name ) {
        return "true".equals( attr( e, name ) );
    }

    /**
     * Fills the engine from a report file.
     * @param engine the engine
     * @param in the file
     * @throws IOException if the file cannot be read
     * @throws ReportException if the file names fields that do not exist
     */
    static void read( Engine engine, InputStream in ) throws IOException, ReportException {
        Element root = parse( in );
        for( Element p : children( root, "properties" ) ) {
            engine.getReportProperties().setPaperOrient( intAttr( p, "orientation", ReportProperties.PORTRAIT ), intAttr( p, "paperFormat", ReportProperties.PAPER_A4 ) );
            engine.getReportProperties().setDistinct( boolAttr( p, "distinct" ) );
        }
        for( Element s : children( root, "summary" ) ) {
            engine.getSummaryInfo().setReportTitle( attr( s, "title" ) );
            engine.getSummaryInfo().setComments( attr( s, "comments" ) );
        }
        for( Element t : children( root, "translations" ) ) {
            for( Element l : children( t, "locale" ) ) {
                for( Element text : children( l, "text" ) ) {
                    engine.getTranslations().addTranslation( Locale.forLanguageTag( l.getAttribute( "name" ) ), text.getAttribute( "original" ), text.getAttribute( "translated" ) );
                }
            }
        }
        DatabaseTables tables = engine.tables();
        for( Element d : children( root, "datasource" ) ) {
            Datasource ds = tables.createDatasource( attr( d, "name" ) );
            ds.setCatalog( d.getAttribute( "catalog" ) );
            for( Element t : children( d, "tablesource" ) ) {
                TableSource ts = t.hasAttribute( "sql" ) ? ds.createTableSourceCommand( t.getAttribute( "alias" ), t.getAttribute( "sql" ), boolAttr( t, "quoteStringPrompts" ) )
                                : ds.createTableSource( t.getAttribute( "identifier" ), t.getAttribute( "alias" ) );
                for( Element c : children( t, "column" ) ) {
                    ts.addColumn( c.getAttribute( "name" ), intAttr( c, "type", Field.UNKNOWN ), attr( c, "label" ) );
                }
            }
        }
        for( Element j : children( root, "join" ) ) {
            List<Element> conditions = children( j, "condition" );
            Join join = null;
            for( Element c : conditions ) {
                if( join == null ) {
                    join = tables.addJoin( j.getAttribute( "source" ), c.getAttribute( "source" ), j.getAttribute( "target" ), c.getAttribute( "target" ), intAttr( j, "type", Join.JOINTYPE_INNER ), intAttr( c, "link", Join.LINK_EQUALS ) );
                } else {
                    join.addCondition( c.getAttribute( "source" ), c.getAttribute( "target" ), intAttr( c, "link", Join.LINK_EQUALS ) );
                }
            }
        }
        Fields fields = engine.fields();
        for( Element f : children( root, "formula" ) ) {
            FormulaField ff = fields.addFormulaField( f.getAttribute( "name" ), f.getTextContent(), FormulaField.FORMULA_USER );
            ff.setSyntax( intAttr( f, "syntax", 0 ) );
            ff.setNullBehavior( intAttr( f, "nullBehavior", 0 ) );
            ff.setValueType( intAttr( f, "valueType", Field.UNKNOWN ) );
        }
        for( Element f : children( root, "sqlfield" ) ) {
            int index = intAttr( f, "datasource", -1 );
            fields.addSQLField( f.getAttribute( "name" ), intAttr( f, "valueType", Field.UNKNOWN ), f.getTextContent(), index < 0 ? null : tables.getDatasource( index ) );
        }
        for( Element f : children( root, "prompt" ) ) {
            PromptField p = fields.addPromptField( f.getAttribute( "name" ), attr( f, "text" ), intAttr( f, "valueType", Field.STRING ) );
            p.setAllowMultipleValues( boolAttr( f, "multi" ) );
            p.setEditable( !"false".equals( attr( f, "editable" ) ) );
            p.setDescriptionOnly( boolAttr( f, "descriptionOnly" ) );
            p.setPasswordField( boolAttr( f, "password" ) );
            p.setUseRange( boolAttr( f, "useRange" ) );
            p.setDiscreteOrRangeType( intAttr( f, "discreteOrRange", PromptField.DISCRETE_VALUE ) );
            p.setGroup( attr( f, "group" ) );
            List<Element> defaults = children( f, "default" );
            if( !defaults.isEmpty() ) {
                Object[] values = new Object[defaults.size()];
                for( int i = 0; i < values.length; i++ ) {
                    values[i] = defaults.get( i ).getTextContent();
                }
                p.setDefaultValues( values );
            }
        }
        for( Element f : children( root, "function" ) ) {
            fields.addFunction( f.getAttribute( "name" ), f.getTextContent(), intAttr( f, "syntax", 0 ) );
        }
        for( Element f : children( root, "selection" ) ) {
            engine.setSF( f.getTextContent() );
        }
        for( Element g : children( root, "group" ) ) {
            engine.addGroup( field( fields, g.getAttribute( "field" ) ) ).setSort( intAttr( g, "sort", SortField.ASCENDING ) );
        }
        for( Element s : children( root, "summaryfield" ) ) {
            SummaryField sf = fields.addSummaryField( field( fields, s.getAttribute( "field" ) ), intAttr( s, "operation", SummaryField.SUM ), s.getAttribute( "name" ) );
            int group = intAttr( s, "group", 0 );
            sf.setGroup( group > 0 ? engine.getGroup( group - 1 ) : null );
        }
        for( Element s : children( root, "sort" ) ) {
            fields.addSortField( s.getAttribute( "field" ), intAttr( s, "order", SortField.ASCENDING ) );
        }
        for( Element a : children( root, "area" ) ) {
            Area area = engine.getArea( a.getAttribute( "name" ) );
            List<Element> sections = children( a, "section" );
            for( int i = 0; i < sections.size(); i++ ) {
                Section section = i < area.getSectionCount() ? area.getSection( i ) : area.addSection();
                readSection( section, sections.get( i ), fields );
            }
        }
    }

    private static Field field( Fields fields, String refName ) throws ReportException {
        Field f = fields.findByRefName( refName );
        if( f == null ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.FieldNotFound, refName );
        }
        return f;
    }

    private static void readSection( Section section, Element s, Fields fields ) throws ReportException {
        section.setHeight( intAttr( s, "height", section.getHeight() ) );
        section.setSuppress( boolAttr( s, "suppress" ) );
        section.setSuppressIfBlank( boolAttr( s, "suppressIfBlank" ) );
        for( Element e : children( s, null ) ) {
            int x = intAttr( e, "x", 0 ), y = intAttr( e, "y", 0 ), w = intAttr( e, "width", 0 ), h = intAttr( e, "height", 0 );
            com.inet.report.Element element;
            switch( e.getTagName() ) {
                case "field":
                    element = section.addFieldElement( field( fields, e.getAttribute( "ref" ) ), x, y, w, h );
                    break;
                case "picture":
                    element = section.addDatabasePicture( (DatabaseField)field( fields, e.getAttribute( "ref" ) ), x, y, w, h );
                    break;
                case "chart":
                    Chart2 chart = section.addChart2( chartStyle( e.getAttribute( "style" ) ), x, y, w, h );
                    chart.setPlotOrientation( e.getAttribute( "orientation" ) );
                    element = chart;
                    break;
                case "text":
                    Text text = section.addText( x, y, w, h );
                    for( Element p : children( e, "paragraph" ) ) {
                        Paragraph paragraph = text.addParagraph();
                        for( Element part : children( p, null ) ) {
                            if( "fieldpart".equals( part.getTagName() ) ) {
                                paragraph.addFieldPart( field( fields, part.getAttribute( "ref" ) ) );
                            } else {
                                paragraph.addTextPart( part.getTextContent() );
                            }
                        }
                    }
                    element = text;
                    break;
                default:
                    continue;
            }
            element.setHorAlign( intAttr( e, "align", com.inet.report.Element.ALIGN_LEFT ) );
        }
    }

    private static ChartStyle chartStyle( String name ) throws ReportException {
        for( Class<?> c : new Class<?>[] { BarStyle.class, LineStyle.class, AreaStyle.class, PieStyle.class } ) {
            for( java.lang.reflect.Field f : c.getFields() ) {
                if( Modifier.isStatic( f.getModifiers() ) && f.getName().equals( name ) ) {
                    try {
                        return (ChartStyle)f.get( null );
                    } catch( IllegalAccessException e ) {
                        break;
                    }
                }
            }
        }
        throw new ReportException( "Unknown chart style " + name, ReportErrorCode.unexpected.getErrorCodeNumber() );
    }

    /**
     * Writes the engine.
     * @param engine the engine
     * @param out the stream
     * @throws ReportException if the XML cannot be written
     */
    static void write( Engine engine, OutputStream out ) throws ReportException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement( "report" );
            doc.appendChild( root );
            ReportProperties rp = engine.getReportProperties();
            Element p = add( root, "properties" );
            p.setAttribute( "paperFormat", String.valueOf( rp.getPaperFormat() ) );
            p.setAttribute( "orientation", String.valueOf( rp.getPaperOrient() ) );
            p.setAttribute( "distinct", String.valueOf( rp.isDistinct() ) );
            Element s = add( root, "summary" );
            set( s, "title", engine.getSummaryInfo().getReportTitle() );
            set( s, "comments", engine.getSummaryInfo().getComments() );
            Element tr = add( root, "translations" );
            for( Locale locale : engine.getTranslations().getAvailableLocales() ) {
                Element l = add( tr, "locale" );
                l.setAttribute( "name", locale.toLanguageTag() );
                for( String original : engine.getTranslations().getTranslation( locale ).stringPropertyNames() ) {
                    Element t = add( l, "text" );
                    t.setAttribute( "original", original );
                    t.setAttribute( "translated", engine.getTranslations().getTranslation( locale ).getProperty( original ) );
                }
            }
            DatabaseTables tables = engine.tables();
            for( Datasource ds : tables.datasources ) {
                Element d = add( root, "datasource" );
                if( rp.isSaveDatasource() ) {
                    set( d, "name", ds.getDataSourceConfigurationName() );
                }
                d.setAttribute( "catalog", ds.getCatalog() == null ? "" : ds.getCatalog() );
                for( TableSource ts : ds.tableSources ) {
                    Element t = add( d, "tablesource" );
                    t.setAttribute( "identifier", ts.getDatabaseIdentifier() );
                    t.setAttribute( "alias", ts.getAlias() );
                    if( ts.getSql() != null ) {
                        t.setAttribute( "sql", ts.getSql() );
                        t.setAttribute( "quoteStringPrompts", String.valueOf( ts.getQuoteStringPrompts() ) );
                    }
                    for( DatabaseField f : ts.columns ) {
                        Element c = add( t, "column" );
                        c.setAttribute( "name", f.getShortName() );
                        c.setAttribute( "type", String.valueOf( f.getValueType() ) );
                        set( c, "label", f.getColumnLabel() );
                    }
                }
            }
            for( Join join : tables.joins ) {
                Element j = add( root, "join" );
                j.setAttribute( "source", join.getSourceAlias() );
                j.setAttribute( "target", join.getTargetAlias() );
                j.setAttribute( "type", String.valueOf( join.getJoinType() ) );
                for( int i = 0; i < join.getConditionCount(); i++ ) {
                    Element c = add( j, "condition" );
                    c.setAttribute( "source", join.getConditionSourceColumn( i ) );
                    c.setAttribute( "target", join.getConditionTargetColumn( i ) );
                    c.setAttribute( "link", String.valueOf( join.getConditionLinkType( i ) ) );
                }
            }
            Fields fields = engine.fields();
            for( FormulaField f : fields.formulas ) {
                Element e = text( root, "formula", f.getFormula() );
                e.setAttribute( "name", f.getName() );
                e.setAttribute( "syntax", String.valueOf( f.getSyntax() ) );
                e.setAttribute( "nullBehavior", String.valueOf( f.getNullBehavior() ) );
                e.setAttribute( "valueType", String.valueOf( f.getValueType() ) );
            }
            for( SQLField f : fields.sqlFields ) {
                Element e = text( root, "sqlfield", f.getSQLExpression() );
                e.setAttribute( "name", f.getName() );
                e.setAttribute( "valueType", String.valueOf( f.getValueType() ) );
                e.setAttribute( "datasource", String.valueOf( tables.datasources.indexOf( f.getDatasource() ) ) );
            }
            for( PromptField f : fields.prompts ) {
                Element e = add( root, "prompt" );
                e.setAttribute( "name", f.getName() );
                set( e, "text", f.getPromptText() );
                e.setAttribute( "valueType", String.valueOf( f.getValueType() ) );
                e.setAttribute( "multi", String.valueOf( f.getAllowMultipleValues() ) );
                e.setAttribute( "editable", String.valueOf( f.isEditable() ) );
                e.setAttribute( "descriptionOnly", String.valueOf( f.isDescriptionOnly() ) );
                e.setAttribute( "password", String.valueOf( f.isPasswordField() ) );
                e.setAttribute( "useRange", String.valueOf( f.getUseRange() ) );
                e.setAttribute( "discreteOrRange", String.valueOf( f.getDiscreteOrRangeType() ) );
                set( e, "group", f.getGroup() );
                if( f.getDefaultValues() != null ) {
                    for( Object v : f.getDefaultValues() ) {
                        text( e, "default", String.valueOf( v ) );
                    }
                }
            }
            for( UserFunction f : fields.functions ) {
                Element e = text( root, "function", f.getFormula() );
                e.setAttribute( "name", f.getName() );
                e.setAttribute( "syntax", String.valueOf( f.getSyntax() ) );
            }
            if( !engine.getSFField().isEmpty() ) {
                text( root, "selection", engine.getSF() );
            }
            for( Group g : engine.groups ) {
                Element e = add( root, "group" );
                e.setAttribute( "field", g.getField().getRefName() );
                e.setAttribute( "sort", String.valueOf( g.getSort() ) );
            }
            for( SummaryField f : fields.summaries ) {
                Element e = add( root, "summaryfield" );
                e.setAttribute( "name", f.getName() );
                e.setAttribute( "field", f.getField().getRefName() );
                e.setAttribute( "operation", String.valueOf( f.getSummaryOperation() ) );
                e.setAttribute( "group", String.valueOf( engine.groups.indexOf( f.getGroup() ) + 1 ) );
            }
            for( SortField f : fields.sortFields ) {
                Element e = add( root, "sort" );
                e.setAttribute( "field", f.getRefName() );
                e.setAttribute( "order", String.valueOf( f.getSortOrder() ) );
            }
            for( Area area : engine.areas() ) {
                Element a = add( root, "area" );
                a.setAttribute( "name", area.getName() );
                for( Section section : area.sections ) {
                    writeSection( add( a, "section" ), section );
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            t.transform( new DOMSource( doc ), new StreamResult( out ) );
        } catch( Exception e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorWritingReport, e.getMessage() );
        }
    }

    private static void writeSection( Element s, Section section ) {
        s.setAttribute( "height", String.valueOf( section.getHeight() ) );
        s.setAttribute( "suppress", String.valueOf( section.isSuppress() ) );
        s.setAttribute( "suppressIfBlank", String.valueOf( section.getSuppressIfBlank() ) );
        for( com.inet.report.Element element : section.elements ) {
            Element e;
            if( element instanceof Chart2 ) {
                e = add( s, "chart" );
                Chart2 chart = (Chart2)element;
                e.setAttribute( "style", chart.getPlot() instanceof AbstractPlot ? ((AbstractPlot)chart.getPlot()).getStyle().toString() : "BAR2D" );
                e.setAttribute( "orientation", chart.getPlotOrientation() );
            } else if( element instanceof Text ) {
                e = add( s, "text" );
                for( Paragraph paragraph : ((Text)element).paragraphs ) {
                    Element p = add( e, "paragraph" );
                    for( TextPart part : paragraph.parts ) {
                        if( part instanceof FieldPart ) {
                            add( p, "fieldpart" ).setAttribute( "ref", ((FieldPart)part).getField().getRefName() );
                        } else {
                            text( p, "part", part.getText() );
                        }
                    }
                }
            } else if( element.getField() != null ) {
                e = add( s, element instanceof DatabasePicture ? "picture" : "field" );
                e.setAttribute( "ref", element.getField().getRefName() );
            } else {
                continue;
            }
            e.setAttribute( "x", String.valueOf( element.getX() ) );
            e.setAttribute( "y", String.valueOf( element.getY() ) );
            e.setAttribute( "width", String.valueOf( element.getWidth() ) );
            e.setAttribute( "height", String.valueOf( element.getHeight() ) );
            e.setAttribute( "align", String.valueOf( element.getHorAlign() ) );
        }
    }

    private static Element add( Element parent, String tag ) {
        Element e = parent.getOwnerDocument().createElement( tag );
        parent.appendChild( e );
        return e;
    }

    private static Element text( Element parent, String tag, String text ) {
        Element e = add( parent, tag );
        e.setTextContent( text == null ? "" : text );
        return e;
    }

    private static void set( Element e, String name, String value ) {
        if( value != null ) {
            e.setAttribute( name, value );
        }
    }
}
