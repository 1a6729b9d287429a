/*
 * Handles the table-linking page, where table sources and joins are chosen. When the chosen table
 * sources change, applyChangesToPage checks the statement against the database and builds the
 * field list. It then pushes that list as page data to the Column, Filter, Groups, Chart, Crosstab
 * and Summary pages and stores a join list holding exactly those fields. canAdvanceFromPage
 * requires a table and warns once about unconnected tables, and initPage checks the login and
 * loads the database description.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.SumPageDataVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.database.DatabaseFactory;
import com.inet.report.ReportException;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Class describes the behavior needed during the transfer of {@link JoinListVO} between client and server.
 *
 */
public class VisualLinkingPageTransfer extends DefaultPageTransfer
{

    private final ISessionData sessionData;

    /**
     * One factory per handler instance serves the statement checks, field lists, password checks
     * and database descriptions.
     */
    private final DatabaseFactory databaseFactory = new DatabaseFactory();

    /**
     * Create new instance.
     *
     * @param sessionData in which this page is used
     */
    public VisualLinkingPageTransfer( ISessionData sessionData )
    {
        this.sessionData = sessionData;
    }

    /**
     * {@inheritDoc}<br />
     * If the table sources have changed, the field lists of the dependent pages are recreated.
     */
    @Override
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext updater )
            throws TransferException, ReportException
    {
        JoinListVO newPageData = (JoinListVO)userChoices;
        // Rebuilding happens only when the choices are null or equalsTableSources finds them
        // different from the page's current choices, which the dispatcher has not replaced yet.
        if( newPageData == null || !newPageData.equalsTableSources( (JoinListVO)page.getUserChoices() ) )
        {
            VOList<FieldVO> fields = null;
            if( newPageData != null )
            {
                DatasourceVO sourceVO = (DatasourceVO)updater.getUserChoices( PageType.Datasource );
                // Preview skips the database round trip and gives every dependent page an empty
                // field list.
                if( !updater.isPreview() )
                {
                    try
                    {
                        // The check gets a copy of the new choices; any exception it throws is
                        // reported as checkDBStatement, with the original exception as cause.
                        databaseFactory.checkDBStatement( sessionData, sourceVO, newPageData.copy() );
                    }
                    catch( Exception ex )
                    {
                        throw new TransferException( ex, updater.getUserLocale(), ErrorCodes.checkDBStatement );
                    }
                    fields = databaseFactory.createFieldVOList( newPageData, sessionData );
                }
                else
                {
                    fields = new VOList();
                }
            }
            // With null choices, fields stays null, so these pages get null page data and the
            // summary gets a SumPageDataVO with null fields.
            updater.setPageData( PageType.Column, fields );
            updater.setPageData( PageType.Filter, fields );
            updater.setPageData( PageType.Groups, fields );
            updater.setPageData( PageType.Chart, fields );
            updater.setPageData( PageType.Crosstab, fields );
            SumPageDataVO sumData = new SumPageDataVO();
            sumData.setFields( fields == null ? null : fields.getVOList() );
            updater.setPageData( PageType.Summary, sumData );

            // store the new join list (containing the selected fields) to page
            if( fields != null && fields.getVOList() != null && newPageData != null )
            {
                // Each table source's field list is emptied and then refilled with the created
                // fields, matched by table source name, so the stored join list holds exactly the
                // fields the dependent pages now offer.
                JoinListVO cleanedJoinList = newPageData.copy();
                for( TableSourceVO ts : cleanedJoinList.getTableSourceList() )
                {
                    ts.getFieldList().clear();
                }
                for( FieldVO field : fields.<FieldVO> getVOList() )
                {
                    cleanedJoinList.getTablesource( field.getTableSourceName() ).getFieldList().add( field );
                }

                Page p = sessionData.getPage( PageType.VisualLinking );
                if( p != null )
                {
                    p.setUserChoices( cleanedJoinList );
                }
            }
        }
        // Always accepts, so the dispatcher then stores userChoices on the page.
        return true;
    }

    @Override
    public void canAdvanceFromPage( Page page, Locale locale, TransferContext updater )
            throws TransferException
    {
        JoinListVO join = (JoinListVO)page.getUserChoices();
        if( join == null )
        {
            // add warning because report requires at least one table
            throw new TransferException( locale, ErrorCodes.requiresTable );
        }
        // check if selected table is empty
        List<TableSourceVO> tableSourceList = join.getTableSourceList();
        if( tableSourceList == null || tableSourceList.size() == 0 )
        {
            throw new TransferException( locale, ErrorCodes.requiresTable );
        }
        // check connectivity of table
        if( !( new ConnectivityChecker( join ) ).isConnected() )
        {
            // show warning the fist time
            Properties properties = updater.getCustomData();
            // The warning.join marker makes the connectivity error fire only once: for example,
            // tables A and B without a join fail on the first attempt and pass on the second,
            // because the marker is set before throwing.
            if( properties.getProperty( "warning.join" ) == null )
            {
                properties.setProperty( "warning.join", "warning.join" ); // show warning only once
                throw new TransferException( locale, ErrorCodes.linkingError );
            }
        }
    }
    
    @Override
    public void initPage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws ReportException, TransferException
    {
        DatasourceVO datasource = (DatasourceVO)updater.getUserChoices( PageType.Datasource );
        if( datasource == null )
        {
            return;
        }
        String dbID = datasource.getName();
        if( !updater.isPreview() )
        {
            // allowPasswordCheck defaults to "true"; Boolean.valueOf accepts only "true" in any
            // letter case, so any other value turns the check off.
            String allowPasswordCheckStr = updater.getCustomData().getProperty( "allowPasswordCheck", "true" );
            boolean allowPasswordCheck = Boolean.valueOf( allowPasswordCheckStr );
            if( allowPasswordCheck )
            {
                try
                {
                    // check if login can create connection automatically
                    databaseFactory.checkPassword( sessionData.getPassword( dbID ), dbID );
                }
                catch( Exception e )
                {
                    throw new TransferException( e, updater.getUserLocale(), ErrorCodes.errorPasswordRequired, dbID );
                }
            }
        }

        DatabaseVO data = (DatabaseVO)page.getPageData();
        // The fourth argument is true only for requests that do not come from the designer.
        DatabaseVO newData = databaseFactory.createDatabaseVO( datasource, sessionData
                        .getPassword( dbID ), true, !isDesignerRequest, null );
        if( data == null || !data.equals( newData ) )
        // only set page data, if data has to be changed
        {
            page.setPageData( newData );
        }
    }

    /**
     * Checks whether a visual joins describes a connected or unconnected graph.
     */
    private static class ConnectivityChecker
    {

        private final List<JoinVO> joins;

        private final List<TableSourceVO> tableSources;

        private final JoinListVO joinList;

        /**
         * Holds the table sources reached so far; it relies on TableSourceVO equality and hashing
         * and is reset on each isConnected call.
         */
        private Set<TableSourceVO> visited;

        private ConnectivityChecker( JoinListVO joinList )
        {
            this.joinList = joinList;
            joins = joinList != null ? joinList.getJoinList() : null;
            tableSources = joinList != null ? joinList.getTableSourceList() : null;
        }

        /**
         * Returns true, if the tables of this join list are connected to each other.
         */
        public boolean isConnected()
        {
            if( tableSources == null || tableSources.size() == 0 )
            {
                return false;
            }

            if( joins == null )
            {
                // A null join list counts as unconnected even for a single table, whereas one
                // table with an empty, non-null join list passes, because one visited table
                // matches one table source.
                return false;
            }

            visited = new HashSet<>( tableSources.size() );
            // Depth-first walk from the first table source: tables A, B and C with joins A-B and
            // B-C are all visited and pass, while a single join A-B leaves C unvisited and fails.
            visit( tableSources.get( 0 ) );

            return visited.size() == tableSources.size();
        }

        private void visit( TableSourceVO ts )
        {
            if( visited.contains( ts ) )
            {
                return;
            }
            visited.add( ts );

            String name = ts.getAlias();
            // Joins are followed in both directions by matching the alias against either end; the
            // recursion depth grows with the number of linked tables.
            for( JoinVO j : joins )
            {
                String firstName = j.getFirstTSName();
                String secondName = j.getSecondTSName();
                if( name.equals( firstName ) )
                {
                    visit( joinList.getTablesource( secondName ) );
                }
                if( name.equals( secondName ) )
                {
                    visit( joinList.getTablesource( firstName ) );
                }
            }
        }
    }

    /**
     * Overrides the inherited filter with no action, so the page data and properties pass through
     * unchanged.
     */
    @Override
    public void finalFilter( Page page, Map<String, XMLSerializable> props, Locale userLocale )
    {
    }
}
