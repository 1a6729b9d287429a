package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.ReportInfoVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.page.ReportSelectPage;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;

import java.io.IOException;
import java.io.OutputStream;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.DownloadProvider;
import nextapp.echo2.app.layout.ColumnLayoutData;

/**
 * A dialog containing general version information and buttons to download the layout data. 
 */
public class ReportInfoDialog extends WindowPane implements ActionListener
{
    // the label displaying the layout file name 
    private Label fileNameLabel;
    
    // the zipped xml data, null until the server has sent it 
    private byte[] zippedXmlData; 
    
    // the button to download the xml data of the report 
    private Button downloadButton;
    
    /**
     * Creates a new dialog
     * @param module module panel
     * @param msg The message resources to use 
     */
    public ReportInfoDialog(final AdhocPanel module, Msg msg)
    { 
        // The dialog does not add itself to a window. It serves as listener both for its download
        // button and for the ReportInfo response requested at the end of the constructor.
        setStyleName(AdHocStyles.windowDialog.getName());
        setHeight(new Extent(210));
        setTitle(msg.getMsg("Application.name"));

        // centered title
        ColumnLayoutData centeredLayoutData = new ColumnLayoutData();
        // Shared by the title label and the button row.
        centeredLayoutData.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
        Label title = new Label(msg.getMsg("Application.name"));
        title.setStyleName(AdHocStyles.labelOnPageBGheading1.getName());
        title.setLayoutData(centeredLayoutData);

        Label versionTxt = new Label(msg.getMsg("info.version"));
        versionTxt.setStyleName(AdHocStyles.labelOnPageBGBold.getName());
        Label lytTxt = new Label(msg.getMsg("info.layout"));
        lytTxt.setStyleName(AdHocStyles.labelOnPageBGBold.getName());
        Label fileTxt = new Label(msg.getMsg("info.file"));
        fileTxt.setStyleName(AdHocStyles.labelOnPageBGBold.getName());

        Label serverVersion = new Label(BaseUtils.getVersion());
        serverVersion.setStyleName(AdHocStyles.labelOnPageBG.getName());
        // Assumes the Report page is a ReportSelectPage; any other page type throws a
        // ClassCastException.
        Label lytName = new Label(((ReportSelectPage)module.getPage(PageType.Report)).getSelectedReportName());
        lytName.setStyleName(AdHocStyles.labelOnPageBG.getName());
        fileNameLabel = new Label();
        fileNameLabel.setStyleName(AdHocStyles.labelOnPageBG.getName());

        Column content = new Column();
        content.add(title);

        // Two columns, so each caption and its value must be added in pairs and in this order to
        // stay on one row.
        Grid grid = new Grid(2);
        grid.setInsets(new Insets(5));
        grid.add(versionTxt);
        grid.add(serverVersion);
        grid.add(lytTxt);
        grid.add(lytName);
        grid.add(fileTxt);
        grid.add(fileNameLabel);
        content.add(grid);

        downloadButton = new Button(msg.getMsg("info.download"));
        downloadButton.setStyleName(AdHocStyles.buttonSmall.getName());
        downloadButton.addActionListener(this);

        Row buttonRow = new Row();
        buttonRow.setInsets(new Insets(5));
        buttonRow.setLayoutData(centeredLayoutData);
        buttonRow.add(downloadButton);
        content.add(buttonRow);


        add(content);


        // request the current data file name and the xml data of the report 
        module.sendRequest(
                new Request(AHCommand.ReportInfo, new Page(PageType.CSVData, null, null), null),
                this,
                AHCommand.ReportInfo.name(), false);
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Every other event source is treated as the server response; a different source type
        // would throw a ClassCastException.
        if(e.getSource() == downloadButton) {
            // start an Echo2 download session if the download button was pressed 
            DownloadProvider downloadProvider = new ZipDownloadProvider();
            // The true flag asks Echo2 to deliver the data as a file download rather than showing
            // it inline.
            ApplicationInstance.getActive().enqueueCommand(new Download(downloadProvider, true));
        } else {
            // else we assume that the response contains the report data           
            IResponse response = (IResponse)e.getSource(); 
            // Assumes the response's current page carries a ReportInfoVO as its user choices.
            ReportInfoVO info = (ReportInfoVO) response.getCurrentPage().getUserChoices(); 
            
            // display the data 
            fileNameLabel.setText(info.getFileName());
            // A null value disables the download button. A later response with data does not
            // re-enable it.
            zippedXmlData = info.getZippedXmlData(); 
            if(zippedXmlData == null) {
                // download not possible with null data 
                downloadButton.setEnabled(false); 
            }
        }
    }
    
    /**
     * A DownloadProvider used for downloading the xml data of the 
     * current report. 
     */
    private class ZipDownloadProvider implements DownloadProvider 
    {

        /**
         * {@inheritDoc}
         */
        public String getContentType() 
        {
            // Matches the zipped bytes received from the server.
            return "application/zip"; 
        }

        /**
         * {@inheritDoc}
         */
        public String getFileName() 
        {
            // Uses the file name shown in the dialog, e.g. "sales.rpt" becomes
            // "sales.rpt_debug.zip".
            return fileNameLabel.getText() + "_debug.zip"; 
        }

        /**
         * {@inheritDoc}
         */
        public int getSize() 
        {
            // the size of the zipped data received from the server 
            return zippedXmlData.length; 
        }

        /**
         * {@inheritDoc}
         */
        public void writeFile(OutputStream out) throws IOException 
        {
            // write the zipped data to Echo2's output stream 
            out.write(zippedXmlData);  
        }
    }
}
