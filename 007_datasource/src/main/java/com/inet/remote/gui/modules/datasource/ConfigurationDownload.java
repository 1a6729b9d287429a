/*
 * Exports the given data source configurations to a temporary XML file when constructed, reads
 * that file fully into memory, and serves the bytes as an Echo2 download under the caller's file
 * name. Every DownloadProvider method works from the cached byte array, so content and size stay
 * fixed after construction.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.lib.util.IOFunctions;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import nextapp.echo2.app.filetransfer.DownloadProvider;

/**
 * {@link DownloadProvider} for the configurations
 */
public class ConfigurationDownload implements DownloadProvider
{

  private final String fileName;

  private byte[] data;

  /**
   * @param configurations
   *          the configuration to write into a xml file
   * @param fileName
   *          the filename
   * @throws Exception
   *           if we fail writing
   */
  public ConfigurationDownload( DataSourceConfiguration[] configurations, String fileName ) throws Exception
  {
    this.fileName = fileName;
    // The export call writes to a File, so the data is staged through a temp file; deleteOnExit
    // removes it only when the JVM ends, not after reading.
    File configFile = File.createTempFile( "tmpDatasource", "xml" );
    configFile.deleteOnExit();
    DataSourceConfigurationManager.exportDataSourceConfigurations( configurations, configFile );
    FileInputStream fileInputStream = new FileInputStream( configFile );
    data = IOFunctions.readBytes( fileInputStream );
    fileInputStream.close();
  }

  @Override
  public String getContentType()
  {
    return "text/xml";
  }

  @Override
  public String getFileName()
  {
    return fileName;
  }

  @Override
  public int getSize()
  {
    return data.length;
  }

  @Override
  public void writeFile( OutputStream out ) throws IOException
  {
    out.write( data );
  }

}
