/*
 * Stand-in's plain renderer: lays out an engine's report as a table (title, column headers, group
 * headers, detail rows, group and report summaries) and writes it as PNG, JPG, GIF or BMP pages
 * (Java2D and ImageIO), as one PDF (OpenPDF), or as CSV or XML text. No layout fidelity: element
 * places and fonts of the report are not drawn.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.util.EngineUtils;
import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Renders an engine.
 */
public class ReportRenderer {

    /** the formats written as images, one file per page */
    private static final List<String> IMAGE_FORMATS = Arrays.asList( "png", "jpg", "jpeg", "gif", "bmp" );

    private static final int LINE_HEIGHT = 18;

    private static final int PIXELS_PER_TWIP_DIVISOR = 15;

    /** the most pages rendered; more are cut off and reported as exceeding the page limit */
    private static final int PAGE_LIMIT = 1000;

    private enum Kind {
        TITLE, HEADER, GROUP, DETAIL, SUMMARY
    }

    private static class Line {
        final Kind kind;

        final int level;

        final String[] cells;

        Line( Kind kind, int level, String... cells ) {
            this.kind = kind;
            this.level = level;
            this.cells = cells;
        }
    }

    private final Engine engine;

    private final String format;

    private final Locale locale;

    private List<Field> columns;

    private final List<Line> lines = new ArrayList<>();

    private final List<String[]> detailRows = new ArrayList<>();

    private final StringBuilder groupTree = new StringBuilder();

    private final List<byte[]> pages = new ArrayList<>();

    private boolean pageLimitExceeded;

    /**
     * Reads the records and renders them in the engine's export format; "java" and no format
     * render PNG pages for the viewer.
     * @param engine the engine
     * @throws ReportException if the format is not supported, prompts lack values, or the data cannot be read
     */
    public ReportRenderer( Engine engine ) throws ReportException {
        this.engine = engine;
        String fmt = engine.getExportFormat() == null ? "java" : engine.getExportFormat().toLowerCase( Locale.ROOT );
        this.format = "java".equals( fmt ) ? "png" : fmt;
        this.locale = engine.getLocale() == null ? Locale.getDefault() : engine.getLocale();
        if( !IMAGE_FORMATS.contains( format ) && !"pdf".equals( format ) && !"csv".equals( format ) && !"xml".equals( format ) ) {
            throw ReportExceptionFactory.createReportException( ReportErrorCode.exportFormatNotSupported, fmt );
        }
        EngineUtils.checkPrompts( engine, false );
        layout( new ReportData( engine ).read() );
        write();
    }

    /** @return the pages; PDF, CSV and XML are one page holding the whole document */
    public List<byte[]> getPages() {
        return pages;
    }

    /** @return the group tree: one line per group value, indented by a space per level */
    public byte[] getGroupTree() {
        return groupTree.toString().getBytes( StandardCharsets.UTF_8 );
    }

    /** @return whether pages were cut off at the page limit */
    public boolean isPageLimitExceeded() {
        return pageLimitExceeded;
    }

    private List<Field> columns() {
        List<Element> elements = new ArrayList<>();
        for( Section s : detailSections() ) {
            for( Element e : s.elements ) {
                if( e instanceof FieldElement && e.getField() != null ) {
                    elements.add( e );
                }
            }
        }
        elements.sort( Comparator.comparingInt( Element::getX ) );
        List<Field> list = new ArrayList<>();
        for( Element e : elements ) {
            list.add( e.getField() );
        }
        if( list.isEmpty() ) {
            for( Datasource ds : engine.tables().datasources ) {
                for( TableSource ts : ds.tableSources ) {
                    list.addAll( ts.columns );
                }
            }
        }
        return list;
    }

    private List<Section> detailSections() {
        try {
            List<Section> list = new ArrayList<>();
            for( Section s : engine.getArea( "D" ).sections ) {
                if( !s.isSuppress() ) {
                    list.add( s );
                }
            }
            return list;
        } catch( ReportException e ) {
            return Collections.emptyList();
        }
    }

    private String label( Field f ) {
        if( f instanceof DatabaseField ) {
            DatabaseField d = (DatabaseField)f;
            return d.getColumnLabel() != null && !d.getColumnLabel().isEmpty() ? d.getColumnLabel() : d.getShortName();
        }
        return f.getName();
    }

    private String text( Object value ) {
        if( value == null ) {
            return "";
        }
        if( value instanceof Date ) {
            if( value instanceof java.sql.Time ) {
                return DateFormat.getTimeInstance( DateFormat.MEDIUM, locale ).format( value );
            }
            if( value instanceof java.sql.Date ) {
                return DateFormat.getDateInstance( DateFormat.MEDIUM, locale ).format( value );
            }
            return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, locale ).format( value );
        }
        if( value instanceof Number ) {
            return NumberFormat.getInstance( locale ).format( value );
        }
        if( value instanceof byte[] ) {
            return "[" + ((byte[])value).length + " bytes]";
        }
        return value.toString();
    }

    private void layout( List<Function<Field, Object>> records ) {
        columns = columns();
        String title = engine.getSummaryInfo().getReportTitle();
        for( Section s : headerSections() ) {
            for( Element e : s.elements ) {
                if( e instanceof Text && !((Text)e).getPlainText().isEmpty() ) {
                    lines.add( new Line( Kind.TITLE, 0, ((Text)e).getPlainText() ) );
                }
            }
        }
        if( title != null && !title.isEmpty() && lines.stream().noneMatch( l -> l.cells[0].equals( title ) ) ) {
            lines.add( 0, new Line( Kind.TITLE, 0, title ) );
        }
        String[] header = new String[columns.size()];
        for( int i = 0; i < header.length; i++ ) {
            header[i] = label( columns.get( i ) );
        }
        lines.add( new Line( Kind.HEADER, 0, header ) );
        List<Group> groups = engine.groups;
        Object[] current = new Object[groups.size()];
        int[] starts = new int[groups.size()];
        for( int r = 0; r <= records.size(); r++ ) {
            Function<Field, Object> rec = r < records.size() ? records.get( r ) : null;
            int changed = groups.size();
            for( int g = 0; g < groups.size(); g++ ) {
                Object v = rec == null ? null : rec.apply( groups.get( g ).getField() );
                if( r == 0 || rec == null || !same( v, current[g] ) ) {
                    changed = g;
                    break;
                }
            }
            if( r > 0 ) {
                for( int g = groups.size() - 1; g >= changed; g-- ) {
                    summaries( groups.get( g ), records.subList( starts[g], r ), g + 1 );
                }
            }
            if( rec == null ) {
                break;
            }
            for( int g = changed; g < groups.size(); g++ ) {
                current[g] = rec.apply( groups.get( g ).getField() );
                starts[g] = r;
                String value = text( current[g] );
                lines.add( new Line( Kind.GROUP, g + 1, value ) );
                groupTree.append( " ".repeat( g ) ).append( value ).append( '\n' );
            }
            String[] cells = new String[columns.size()];
            for( int i = 0; i < cells.length; i++ ) {
                cells[i] = text( rec.apply( columns.get( i ) ) );
            }
            lines.add( new Line( Kind.DETAIL, groups.size(), cells ) );
            detailRows.add( cells );
        }
        summaries( null, records, 0 );
    }

    private List<Section> headerSections() {
        try {
            List<Section> list = new ArrayList<>( engine.getArea( "RH" ).sections );
            list.addAll( engine.getArea( "PH" ).sections );
            return list;
        } catch( ReportException e ) {
            return Collections.emptyList();
        }
    }

    private static boolean same( Object a, Object b ) {
        return a == null ? b == null : b != null && FormulaEvaluator.compare( a, b ) == 0;
    }

    private void summaries( Group group, List<Function<Field, Object>> records, int level ) {
        for( SummaryField s : engine.fields().summaries ) {
            if( s.getGroup() != group ) {
                continue;
            }
            lines.add( new Line( Kind.SUMMARY, level, s.getName() + ": " + text( summarize( s, records ) ) ) );
        }
    }

    private static Object summarize( SummaryField s, List<Function<Field, Object>> records ) {
        List<Object> values = new ArrayList<>();
        for( Function<Field, Object> rec : records ) {
            Object v = rec.apply( s.getField() );
            if( v != null ) {
                values.add( v );
            }
        }
        switch( s.getSummaryOperation() ) {
            case SummaryField.COUNT:
                return values.size();
            case SummaryField.DISTINCT_COUNT: {
                Set<String> distinct = new HashSet<>();
                values.forEach( v -> distinct.add( FormulaEvaluator.toText( v ) ) );
                return distinct.size();
            }
            case SummaryField.MAXIMUM:
            case SummaryField.MINIMUM: {
                Object best = null;
                for( Object v : values ) {
                    int c = best == null ? 0 : FormulaEvaluator.compare( v, best );
                    if( best == null || (s.getSummaryOperation() == SummaryField.MAXIMUM ? c > 0 : c < 0) ) {
                        best = v;
                    }
                }
                return best;
            }
            default: {
                java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
                for( Object v : values ) {
                    sum = sum.add( new java.math.BigDecimal( v.toString() ) );
                }
                if( s.getSummaryOperation() == SummaryField.AVERAGE ) {
                    return values.isEmpty() ? null : sum.divide( java.math.BigDecimal.valueOf( values.size() ), java.math.MathContext.DECIMAL64 );
                }
                return sum;
            }
        }
    }

    private void write() throws ReportException {
        try {
            if( IMAGE_FORMATS.contains( format ) ) {
                writeImages();
            } else if( "pdf".equals( format ) ) {
                pages.add( pdf() );
            } else if( "csv".equals( format ) ) {
                pages.add( csv().getBytes( StandardCharsets.UTF_8 ) );
            } else {
                pages.add( xml() );
            }
        } catch( IOException | RuntimeException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorWritingReport, e.getMessage() );
        }
    }

    private void writeImages() throws IOException {
        ReportProperties rp = engine.getReportProperties();
        int width = rp.getPaperWidth() / PIXELS_PER_TWIP_DIVISOR;
        int height = rp.getPaperHeight() / PIXELS_PER_TWIP_DIVISOR;
        int margin = ReportProperties.MARGIN / PIXELS_PER_TWIP_DIVISOR;
        int perPage = Math.max( 3, (height - 2 * margin) / LINE_HEIGHT );
        Line header = null;
        for( Line l : lines ) {
            if( l.kind == Kind.HEADER ) {
                header = l;
            }
        }
        List<List<Line>> split = new ArrayList<>();
        List<Line> page = new ArrayList<>();
        for( Line l : lines ) {
            if( page.size() >= perPage ) {
                split.add( page );
                page = new ArrayList<>();
                page.add( header );
            }
            page.add( l );
        }
        split.add( page );
        if( split.size() > PAGE_LIMIT ) {
            pageLimitExceeded = true;
            split = split.subList( 0, PAGE_LIMIT );
        }
        String type = "jpg".equals( format ) ? "jpeg" : format;
        for( List<Line> p : split ) {
            BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
            Graphics2D g = image.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
            g.setColor( Color.WHITE );
            g.fillRect( 0, 0, width, height );
            int y = margin;
            int colWidth = columns.isEmpty() ? width : (width - 2 * margin) / columns.size();
            for( Line l : p ) {
                y += LINE_HEIGHT;
                int indent = margin + l.level * 12;
                switch( l.kind ) {
                    case TITLE:
                        g.setFont( new Font( Font.SANS_SERIF, Font.BOLD, 16 ) );
                        g.setColor( Color.BLACK );
                        g.drawString( l.cells[0], margin, y );
                        break;
                    case HEADER:
                        g.setColor( new Color( 0xe0e0e0 ) );
                        g.fillRect( margin, y - LINE_HEIGHT + 4, width - 2 * margin, LINE_HEIGHT );
                        g.setFont( new Font( Font.SANS_SERIF, Font.BOLD, 12 ) );
                        g.setColor( Color.BLACK );
                        cells( g, l.cells, margin, y, colWidth );
                        break;
                    case GROUP:
                        g.setFont( new Font( Font.SANS_SERIF, Font.BOLD, 12 ) );
                        g.setColor( new Color( 0x203060 ) );
                        g.drawString( l.cells[0], indent, y );
                        break;
                    case SUMMARY:
                        g.setFont( new Font( Font.SANS_SERIF, Font.ITALIC, 12 ) );
                        g.setColor( Color.DARK_GRAY );
                        g.drawString( l.cells[0], indent, y );
                        break;
                    default:
                        g.setFont( new Font( Font.SANS_SERIF, Font.PLAIN, 12 ) );
                        g.setColor( Color.BLACK );
                        cells( g, l.cells, margin, y, colWidth );
                        g.setColor( new Color( 0xf0f0f0 ) );
                        g.drawLine( margin, y + 4, width - margin, y + 4 );
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if( !ImageIO.write( image, type, out ) ) {
                throw new IOException( "No image writer for " + type );
            }
            pages.add( out.toByteArray() );
        }
    }

    private static void cells( Graphics2D g, String[] cells, int x, int y, int colWidth ) {
        for( int i = 0; i < cells.length; i++ ) {
            String s = cells[i];
            while( s.length() > 1 && g.getFontMetrics().stringWidth( s ) > colWidth - 6 ) {
                s = s.substring( 0, s.length() - 1 );
            }
            g.drawString( s, x + i * colWidth + 3, y );
        }
    }

    private byte[] pdf() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This stub always makes PDF pages A4 and ignores the report's paper format, while the
        // library lays PDF pages out on the report's own paper size.
        Rectangle size = engine.getReportProperties().getPaperOrient() == ReportProperties.LANDSCAPE ? PageSize.A4.rotate() : PageSize.A4;
        Document doc = new Document( size, 36, 36, 36, 36 );
        PdfWriter.getInstance( doc, out );
        doc.open();
        for( Line l : lines ) {
            if( l.kind == Kind.HEADER || l.kind == Kind.DETAIL ) {
                com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable( Math.max( 1, l.cells.length ) );
                table.setWidthPercentage( 100 );
                for( String c : l.cells ) {
                    com.lowagie.text.pdf.PdfPCell cell = new com.lowagie.text.pdf.PdfPCell( new com.lowagie.text.Phrase( c, FontFactory.getFont( FontFactory.HELVETICA, 9, l.kind == Kind.HEADER ? com.lowagie.text.Font.BOLD : com.lowagie.text.Font.NORMAL ) ) );
                    cell.setBorderWidth( 0.2f );
                    table.addCell( cell );
                }
                if( l.cells.length == 0 ) {
                    table.addCell( "" );
                }
                doc.add( table );
            } else {
                int style = l.kind == Kind.SUMMARY ? com.lowagie.text.Font.ITALIC : com.lowagie.text.Font.BOLD;
                Paragraph p = new Paragraph( l.cells[0], FontFactory.getFont( FontFactory.HELVETICA, l.kind == Kind.TITLE ? 16 : 10, style ) );
                p.setIndentationLeft( l.level * 10 );
                p.setSpacingAfter( l.kind == Kind.TITLE ? 8 : 2 );
                doc.add( p );
            }
        }
        doc.close();
        return out.toByteArray();
    }

    private String csv() {
        String delimiter = engine.getParams().getProperty( "delimiter", "," );
        StringBuilder sb = new StringBuilder();
        List<String[]> rows = new ArrayList<>();
        String[] header = new String[columns.size()];
        for( int i = 0; i < header.length; i++ ) {
            header[i] = label( columns.get( i ) );
        }
        rows.add( header );
        rows.addAll( detailRows );
        for( String[] row : rows ) {
            for( int i = 0; i < row.length; i++ ) {
                String v = row[i];
                if( v.contains( delimiter ) || v.contains( "\"" ) || v.contains( "\n" ) ) {
                    v = '"' + v.replace( "\"", "\"\"" ) + '"';
                }
                sb.append( i > 0 ? delimiter : "" ).append( v );
            }
            sb.append( "\r\n" );
        }
        return sb.toString();
    }

    private byte[] xml() throws IOException {
        try {
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            org.w3c.dom.Element root = doc.createElement( "Report" );
            doc.appendChild( root );
            if( engine.getSummaryInfo().getReportTitle() != null ) {
                root.setAttribute( "title", engine.getSummaryInfo().getReportTitle() );
            }
            org.w3c.dom.Element parent = root;
            for( Line l : lines ) {
                if( l.kind == Kind.GROUP ) {
                    while( parent != root && Integer.parseInt( parent.getAttribute( "level" ) ) >= l.level ) {
                        parent = (org.w3c.dom.Element)parent.getParentNode();
                    }
                    org.w3c.dom.Element g = doc.createElement( "Group" );
                    g.setAttribute( "level", String.valueOf( l.level ) );
                    g.setAttribute( "value", l.cells[0] );
                    parent.appendChild( g );
                    parent = g;
                } else if( l.kind == Kind.DETAIL ) {
                    org.w3c.dom.Element row = doc.createElement( "Row" );
                    for( int i = 0; i < l.cells.length; i++ ) {
                        org.w3c.dom.Element f = doc.createElement( "Field" );
                        f.setAttribute( "name", label( columns.get( i ) ) );
                        f.setTextContent( l.cells[i] );
                        row.appendChild( f );
                    }
                    parent.appendChild( row );
                } else if( l.kind == Kind.SUMMARY ) {
                    org.w3c.dom.Element s = doc.createElement( "Summary" );
                    s.setTextContent( l.cells[0] );
                    (l.level == 0 ? root : parent).appendChild( s );
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty( OutputKeys.INDENT, "yes" );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform( new DOMSource( doc ), new StreamResult( out ) );
            return out.toByteArray();
        } catch( Exception e ) {
            throw new IOException( e.getMessage(), e );
        }
    }
}
