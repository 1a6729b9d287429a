/*
 * Turns the visual-linking page's choices into report engine table sources and joins, and later
 * strips table sources from layout datasources. createPage offers the page unless a ready report
 * was chosen. fillEngine runs in two passes. First it creates one table source for each
 * TableSourceVO on the datasource whose configuration name matches, with its listed columns and
 * parameter values. Then it adds a join to the engine's DatabaseTables for every link of every
 * JoinVO, naming table sources, so the first pass must finish before the second. clean runs on its
 * own after filling.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.Link;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.database.DatabaseFactory;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.TableSource;

import java.util.Iterator;

public class VisualLinkingHandler implements PageHandler
{

    /**
     * A null result means no visual-linking page is shown, because the report layout is already
     * fixed.
     */
    @Override
    public Page createPage( Engine engine, PageInfo pageInfo )
    {
        // no linking page if a ready report was chosen
        if( pageInfo.isReadyReport() )
        {
            return null;
        }
        else
        {
            return new Page( PageType.VisualLinking );
        }
    }

    @Override
    public Engine fillEngine( Engine engine, VO userChoices, PageInfo pageInfo, DataInfo data )
        throws ReportException
    {
        // With no user choices the engine is returned untouched, so nothing is created or joined.
        if( userChoices == null )
            return engine;

        if( BaseUtils.isDebug() )
            BaseUtils.debug( "[AdHoc] set table properties" );
        // Precondition: non-null choices must be a JoinListVO, otherwise the cast throws
        // ClassCastException.
        JoinListVO lists = (JoinListVO)userChoices;

        Iterator it = lists.getTableSourceList().iterator();
        while( it.hasNext() )
        {
            TableSourceVO sourceVO = (TableSourceVO)it.next();
            Datasource ds;
            try
            {
                // findDatasource signals a bad name or a missing datasource with runtime
                // exceptions. They are wrapped here so callers only have to handle
                // ReportException.
                ds = findDatasource( engine, sourceVO.getDatasource() );
            }
            catch( RuntimeException e )
            {
                throw ReportExceptionFactory.createReportExceptionWithCause( e );
            }
            TableSource source = null;
            // A command source is built from its alias, SQL statement and prompt quoting flag. Any
            // other source is built from its database identifier and alias.
            if( sourceVO.isCommand() )
            {
                source = ds.createTableSourceCommand(
                    sourceVO.getAlias(),
                    sourceVO.getSqlStatement(),
                    sourceVO.getQuoteStringPrompts() );
            }
            else
            {
                source = ds.createTableSource( sourceVO.getDatabaseIdentifier(), sourceVO.getAlias() );
            }
            // A null field list adds no explicit columns to the new table source.
            if( sourceVO.getFieldList() != null )
            {
                Iterator fits = sourceVO.getFieldList().iterator();
                while( fits.hasNext() )
                {
                    FieldVO field = (FieldVO)fits.next();
                    source.addColumn( field.getName(), field.getValueType(), field.getAlias() );
                }
            }
            DatabaseFactory factory = new DatabaseFactory();
            // Parameter values of the VO are applied to the table source just created, so they are
            // set after its columns.
            factory.setParameterValue( sourceVO, source );
        }

        Iterator lit = lists.getJoinList().iterator();
        while( lit.hasNext() )
        {
            JoinVO join = (JoinVO)lit.next();
            Iterator jit = join.getLinks().iterator();
            while( jit.hasNext() )
            {
                // Every link becomes its own addJoin call. All links of one JoinVO share its
                // mapped join type, while the link operator is mapped per link.
                Link link = (Link)jit.next();
                FieldVO firstField = link.getFirstField();
                FieldVO secondField = link.getSecondField();
                DatabaseTables dt = engine.getDatabaseTables();
                dt.addJoin(
                    firstField.getTableSourceName(),
                    firstField.getName(),
                    secondField.getTableSourceName(),
                    secondField.getName(),
                    PageHandlerUtilities.mapJoinType( join.getJoinType() ),
                    PageHandlerUtilities.mapJoinLinkType( link.getJoinOp() ) );
            }
        }
        return engine;
    }

    /**
     * Finds the datasource by a linear scan of the engine's datasources, comparing configuration
     * names, and returns the first match. A null or empty name throws IllegalArgumentException. If
     * getDatabaseTables fails, only a warning is logged and the method ends with
     * IllegalStateException, exactly as when no name matches.
     */
    private Datasource findDatasource( Engine engine, String name )
    {
        if( name == null || name.length() == 0 )
            throw new IllegalArgumentException( "Parameter 'name' is null or empty." );
        DatabaseTables dt = null;
        // get the databases and sources
        try
        {
            dt = engine.getDatabaseTables();
        }
        catch( ReportException e )
        {
            if( BaseUtils.isWarning() )
                BaseUtils.warning( e );
        }
        if( dt != null )
        {
            for( int i = 0; i < dt.getDatasourceCount(); i++ )
            {
                if( dt.getDatasource( i ).getDataSourceConfigurationName().equals( name ) )
                    return dt.getDatasource( i );
            }
        }
        throw new IllegalStateException( "Datasource " + name + " not found" );
    }

    /**
     * Removes every table source from layout datasources and leaves all other datasources as they
     * are. The datasource count is re-read on every pass of the outer loop.
     */
    public void clean( Engine engine )
        throws ReportException
    {
        for( int datasourceIndex = 0; datasourceIndex < engine.getDatabaseTables().getDatasourceCount(); datasourceIndex++ )
        {
            Datasource datasource = engine.getDatabaseTables().getDatasource( datasourceIndex );
            boolean layoutDatasource = DatasourcePageHandler.isLayoutDatasource( datasource );
            // Datasources that are neither layout datasources nor backed by a configuration are
            // skipped entirely.
            if( datasource.getDataSourceConfiguration() != null || layoutDatasource )
            {
                int tableSourceIndex = 0;
                // After a removal the index is not advanced, so the same slot is checked again.
                // For a layout datasource the loop therefore keeps removing until
                // getTableSourceCount drops to zero. For other datasources the index only walks
                // past each source.
                while( tableSourceIndex < datasource.getTableSourceCount() )
                {
                    TableSource tableSource = datasource.getTableSource( tableSourceIndex );
                    if( layoutDatasource )
                    {
                        datasource.removeTableSource( tableSource );
                    }
                    else
                    {
                        tableSourceIndex++;
                    }
                }
            }
        }
    }
}
