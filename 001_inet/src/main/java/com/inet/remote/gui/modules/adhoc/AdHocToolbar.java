/*
 * Builds the ad-hoc toolbar as a two-pane split: one pane holds a button per page type plus the
 * render (refresh) button, and the other holds the download, upload, store, delete, info and
 * optional help buttons. The owning AdhocPanel drives its state. updateButtonVisibility decides
 * which action buttons exist, updateToolbar shows, enables and highlights page buttons from the
 * lists it passes, and onLayoutChanged tracks the name a stored layout was saved under.
 * Action-button clicks either send requests through the controller and react in callbacks, or open
 * the upload, save, delete or info dialogs. Every other click, including page buttons and the
 * render button, is passed to the fallback listener.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportInfoVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.HeightDetermineButton;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.ReportInfoDialog;
import com.inet.remote.gui.modules.adhoc.page.AdHocPage;
import com.inet.remote.gui.modules.adhoc.page.ReportSelectPage;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.Separator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.TooManyListenersException;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.button.AbstractButton;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.DownloadProvider;
import nextapp.echo2.app.filetransfer.UploadEvent;
import nextapp.echo2.app.filetransfer.UploadListener;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.app.layout.ColumnLayoutData;
import nextapp.echo2.app.layout.RowLayoutData;
import nextapp.echo2.app.layout.SplitPaneLayoutData;

/**
 * This is the toolbar component for the ad-hoc panel controller.
 */
public class AdHocToolbar extends ContentPane implements ActionListener {

	/**
	 * The four public refresh-related icons are used by createRenderButton and setRefreshing to
	 * swap the render button's look while a refresh runs.
	 */
	@SuppressWarnings("hiding")
	public static final ImageReference refreshIcon = AdHocResources.getImage("toolbar/refresh.png");

	@SuppressWarnings("hiding")
	public static final ImageReference refreshRunIcon = AdHocResources.getImage("toolbar/refresh_run.gif");

	@SuppressWarnings("hiding")
	public static final ImageReference stopIcon = AdHocResources.getImage("toolbar/stop.png");

	@SuppressWarnings("hiding")
	public static final ImageReference refreshDisabledIcon = AdHocResources.getImage("toolbar/refresh_disabled.png");

	private final static ImageReference saveIcon = AdHocResources.getImage("save.png");

	private final static ImageReference saveDisabledIcon = AdHocResources.getImage("save_disabled.png");

	private final static ImageReference deleteIcon = AdHocResources.getImage("delete.png");

	private final static ImageReference deleteDisabledIcon = AdHocResources.getImage("delete_disabled.png");

	private final static ImageReference infoIcon = AdHocResources.getImage("info.png");

	private final static ImageReference helpIcon = AdHocResources.getImage("help_16.png");

	private final static ImageReference uploadIcon = AdHocResources.getImage("actions/upload_16.gif");

	private final static ImageReference uploadDisabledIcon = AdHocResources.getImage("actions/upload_16_disabled.gif");

	private final static ImageReference downloadIcon = AdHocResources.getImage("actions/download_16.gif");

	private final static ImageReference downloadDisabledIcon = AdHocResources.getImage("actions/download_16_disabled.gif");

	private final static ImageReference downloadReportIcon = AdHocResources.getImage("actions/download_rpt_16.gif");

	private final static ImageReference downloadReportDisabledIcon = AdHocResources.getImage("actions/download_rpt_16_disabled.gif");

	/**
	 * Holds the page buttons, a spacer label, the render button and the refreshing indicator;
	 * updateToolbar walks its children to update page buttons.
	 */
	private Row pageToolbarRow;

	private final Msg msg;

	/**
	 * Receives every click that actionPerformed does not handle itself, such as page navigation
	 * and render clicks; when null, such clicks are dropped.
	 */
	private ActionListener fallbackListener;

	private HeightDetermineButton renderButton;

	private Label refreshingLabel;

	private Row helperRow;

	private Button saveButton;

	private Button dumpSaveButton;

	private Button reportSaveButton;

	private Button dumpLoadButton;

	private Button infoButton;

	private Button helpButton;

	private final AdhocPanel controller;

	private Button deleteButton;

	/**
	 * Name to prefill in SaveDialog, remembered by onLayoutChanged while a stored layout is
	 * selected and cleared when another layout id takes over.
	 */
	private String storedReportName;

	/**
	 * Despite its name, this holds the layout id passed to onLayoutChanged, not a layout type; it
	 * decides whether storedReportName survives a later change.
	 */
	private int storedLayoutType;

	private SplitPane toolbarSplit;

	/**
	 * Constructor
	 *
	 * @param msg
	 *            the localised resource
	 * @param controller
	 *            the panel controller
	 */
	public AdHocToolbar(Msg msg, AdhocPanel controller) {
		// msg must be set before the button factories run, because they read tooltips from it.
		this.msg = msg;
		this.controller = controller;

		ContentPane content = new ContentPane();
		content.setStyleName(AdHocStyles.toolbarBgImage.getName());

		toolbarSplit = new SplitPane(SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT);
		toolbarSplit.setStyleName(AdHocStyles.toolbarHelperSplit.getName());
		pageToolbarRow = new Row();
		pageToolbarRow.setStyleName(AdHocStyles.toolbarRow.getName());

		SplitPaneLayoutData spLayout = new SplitPaneLayoutData();
		spLayout.setAlignment(new Alignment(Alignment.RIGHT, Alignment.BOTTOM));
		pageToolbarRow.setLayoutData(spLayout);

		helperRow = new Row();
		helperRow.setStyleName(AdHocStyles.toolbarHelperRow.getName());
		// helperRow is added before pageToolbarRow, so it takes the split pane's first pane;
		// swapping the adds would swap the two sides.
		toolbarSplit.add(helperRow);

		toolbarSplit.add(pageToolbarRow);

		content.add(toolbarSplit);
		// Page buttons are created first so pageToolbarRow is filled before the action buttons go
		// into helperRow.
		createPageButtons();
		createActionButtons();

		add(content);

	}

	/**
	 * All action buttons route to this toolbar's actionPerformed, which identifies them by object
	 * identity, so the fields must keep the exact instances added here.
	 */
	private void createActionButtons() {
		reportSaveButton = new Button(downloadReportIcon);
		reportSaveButton.setDisabledIcon(downloadReportDisabledIcon);
		reportSaveButton.addActionListener(this);
		reportSaveButton.setToolTipText(msg.getMsg("Action.saveReport"));
		helperRow.add(reportSaveButton);

		Separator sep = new Separator();
		helperRow.add(sep);

		dumpSaveButton = new Button(downloadIcon);
		dumpSaveButton.setDisabledIcon(downloadDisabledIcon);
		dumpSaveButton.addActionListener(this);
		dumpSaveButton.setToolTipText(msg.getMsg("Action.saveDump"));
		helperRow.add(dumpSaveButton);

		dumpLoadButton = new Button(uploadIcon);
		dumpLoadButton.setDisabledIcon(uploadDisabledIcon);
		dumpLoadButton.addActionListener(this);
		dumpLoadButton.setToolTipText(msg.getMsg("Action.loadDump"));
		helperRow.add(dumpLoadButton);

		sep = new Separator();
		helperRow.add(sep);

		saveButton = new Button(saveIcon);
		saveButton.setDisabledIcon(saveDisabledIcon);
		saveButton.addActionListener(this);
		saveButton.setToolTipText(msg.getMsg("store.save.btnSaveTooltip"));
		helperRow.add(saveButton);

		deleteButton = new Button(deleteIcon);
		deleteButton.setDisabledIcon(deleteDisabledIcon);
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText(msg.getMsg("store.save.btnDeleteTooltip"));
		helperRow.add(deleteButton);

		infoButton = new Button(infoIcon);
		infoButton.addActionListener(this);
		helperRow.add(infoButton);

		saveButton.setStyleName(AdHocStyles.buttonSmall.getName());
		deleteButton.setStyleName(AdHocStyles.buttonSmall.getName());
		infoButton.setStyleName(AdHocStyles.buttonSmall.getName());

		// The help button exists only for embedded templates; otherwise helpButton stays null. It
		// has no branch in actionPerformed, so its clicks reach the fallback listener.
		if(((MainRemoteApplication) ApplicationInstance.getActive()).getTemplateProvider().getCurrentTemplate().isEmbedded()){
		    helpButton = new Button(helpIcon);
		    helpButton.addActionListener(this);
		    helperRow.add(helpButton);
		    helpButton.setStyleName(AdHocStyles.buttonSmall.getName());
		}
	}


	/**
	 * Shows each action button according to the controller's feature flags and disables the save
	 * and download buttons; only updateToolbar enables them again, once the current page allows
	 * it.
	 */
	public void updateButtonVisibility() {
		reportSaveButton.setVisible(controller.isDownloadRptActive());
		reportSaveButton.setEnabled(false);

		dumpSaveButton.setVisible(controller.isDownloadDumpActive());
		dumpSaveButton.setEnabled(false);
		dumpLoadButton.setVisible(controller.isDownloadDumpActive());

		saveButton.setVisible(controller.isStoreActive());
		saveButton.setEnabled(false);
		deleteButton.setVisible(controller.isStoreActive());
	}

	public void addToolbarButton(Button button) {
		button.setStyleName(AdHocStyles.buttonToolbar.getName());

		pageToolbarRow.add(button);
	}

	/**
	 * creates the default page buttons and adds them to the toolbar
	 */
	protected void createPageButtons() {
		// Takes the first twelve PageType constants in declaration order, so the enum must have at
		// least twelve values or values()[i] throws. The index also names the icon files, for
		// example toolbar/3.png and toolbar/3_disabled.png.
		for (int i = 0; i <= 11; i++) {
			addPageButton(PageType.values()[i], i);
		}
		createRenderButton();
	}

	/**
	 * Button Factory
	 */
	private void addPageButton(PageType type, int idx) {
		// Creates a page button that starts hidden and disabled until updateToolbar lists its
		// type.
		ImageReference icon = AdHocResources.getImage("toolbar/" + idx + ".png");
		Button button = new Button(icon);
		button.setVisible(false);
		button.setEnabled(false);
		button.addActionListener(this);
		button.setDisabledIcon(AdHocResources.getImage("toolbar/" + idx + "_disabled.png"));
		// The enum name is stored as the action command so updateToolbar can map the button back
		// with PageType.valueOf.
		button.setActionCommand(type.name());
		button.setToolTipText(msg.getMsg("PageType." + type));

		button.setRenderId("page" + type.name());

		addToolbarButton(button);
	}

	/**
	 * Creates the refresh button
	 */
	private void createRenderButton() {

		// The render button's action command is not a PageType name, so updateToolbar skips it
		// through the caught IllegalArgumentException, and its visibility is handled separately.
		renderButton = new HeightDetermineButton(null);
		renderButton.setIcon(refreshIcon);
		renderButton.setDisabledIcon(refreshDisabledIcon);
		renderButton.setVisible(false);
		renderButton.setEnabled(true);
		renderButton.addActionListener(this);
		renderButton.setDisabledIcon(refreshDisabledIcon);
		renderButton.setActionCommand("ACTION_FINISH");
		renderButton.setToolTipText(msg.getMsg("toolbar.render"));
		renderButton.setRenderId("toolbarBtnRender");

		// Empty label given a 32-pixel cell, used as a gap between the page buttons and the render
		// button.
		Label l = new Label();
		RowLayoutData rl = new RowLayoutData();
		rl.setWidth(new Extent(32, Extent.PX));
		rl.setAlignment(new Alignment(Alignment.RIGHT, Alignment.CENTER));
		l.setLayoutData(rl);
		pageToolbarRow.add(l);

		addToolbarButton(renderButton);

		// Animated indicator placed after the render button and shown only while
		// setRefreshing(true) is in effect.
		refreshingLabel = new Label(refreshRunIcon);
		refreshingLabel.setVisible(false);
		pageToolbarRow.add(refreshingLabel);
	}

	/**
	 * While refreshing, the render button shows the stop icon and the running indicator is
	 * visible; false restores the refresh icon and hides the indicator.
	 */
	public void setRefreshing(boolean refreshing) {
		renderButton.setIcon(refreshing ? stopIcon : refreshIcon);
		refreshingLabel.setVisible(refreshing);

	}

	/**
	 * A null visibleItems or enabledItems list hides or disables every page button. The active
	 * type gets the highlighted style, and non-button children such as the spacer are ignored.
	 */
	public void updateToolbar(List<PageType> visibleItems, List<PageType> enabledItems, PageType active) {
		for (Component comp : pageToolbarRow.getComponents()) {
			if (comp instanceof AbstractButton) {
				try {
					// valueOf throws for any non-page command, for example the render button's
					// ACTION_FINISH, and the empty catch leaves that button untouched.
					PageType pt = PageType.valueOf(((AbstractButton) comp).getActionCommand());
					comp.setVisible(visibleItems != null && visibleItems.contains(pt));
					comp.setEnabled(enabledItems != null && enabledItems.contains(pt));
					((AbstractButton) comp).setStyleName(pt == active ? AdHocStyles.buttonToolbarActive.getName() : AdHocStyles.buttonToolbar.getName());
				} catch (IllegalArgumentException e) {
				}
			}
		}
		//check for refresh visibility 
		if (!renderButton.isVisible() && controller.getPage(PageType.Report) != null && controller.getPage(PageType.Report).getVO() != null) {
			// The render button only ever becomes visible here and is never hidden again by this
			// method, so it stays visible once a report page has a value object.
			renderButton.setVisible(true);
		}

		// On the Report page the action buttons depend on its value object; on any other page, or
		// with no current page, they follow the controller's flags.
		AdHocPage currentPage = controller.getCurrentPage();
		PageType currentPT = currentPage == null ? null : currentPage.getPageType();

		if (currentPT == PageType.Report) {
			VO vo = currentPage.getVO();
			// With a null value object on the Report page, save and download buttons keep whatever
			// enabled state they had before.
			if (vo != null) {
				saveButton.setEnabled(controller.isStoreActive());
				reportSaveButton.setEnabled(controller.isDownloadRptActive());
				dumpSaveButton.setEnabled(controller.isDownloadDumpActive());
			}

			// Delete is allowed only when the selected layout's number maps to the STORED layout
			// type, meaning a report the user saved earlier.
			if (vo instanceof NumberVO && AHConstants.LayoutType.getType(((NumberVO) vo).getNumber().intValue()) == AHConstants.LayoutType.STORED) {
				deleteButton.setEnabled(controller.isStoreActive());
			} else {
				deleteButton.setEnabled(false);
			}
		} else {
			saveButton.setEnabled(controller.isStoreActive());
			reportSaveButton.setEnabled(controller.isDownloadRptActive());
			dumpSaveButton.setEnabled(controller.isDownloadDumpActive());
			deleteButton.setEnabled(false);
		}

	}

	/**
	 * Download actions first commit the current page so the server sees the latest input, then
	 * send a request whose callback turns the response into a file download.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dumpSaveButton) {
			commitCurrentPage();
			// Asks for report info on a CSVData page. The callback expects a ReportInfoVO and
			// downloads its zipped XML as "<report name>.adhocsave"; nothing is offered when that
			// data is null.
			IRequest dumpRequest = new Request(AHCommand.ReportInfo, new Page(PageType.CSVData, null, null), null);
			ActionListener l = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					IResponse resp = (IResponse) e.getSource();
					ReportInfoVO vo = (ReportInfoVO) resp.getCurrentPage().getUserChoices();
					byte[] reportDump = vo.getZippedXmlData();
					if (reportDump != null) {
						String rptName = ((ReportSelectPage) controller.getPage(PageType.Report)).getSelectedReportName();
						DownloadData data = new DownloadData(rptName + "." + "adhocsave", "application/zip", reportDump);
						ApplicationInstance.getActive().enqueueCommand(new Download(data, true));
					}

				}
			};
			controller.sendRequest(dumpRequest, l, AHCommand.ReportInfo.name(), false);
		} else if (e.getSource() == reportSaveButton) {
			commitCurrentPage();
			// Requests an engine build. The callback reads the KEY_ENGINE_DATA property and
			// downloads it as "<report name>.rpt"; nothing happens if the property is absent.
			IRequest saveRequest = new Request(AHCommand.CreateEngine, null, new HashMap<>());
			ActionListener l = new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					IResponse resp = (IResponse) e.getSource();
					XMLSerializableByteArray ser = (XMLSerializableByteArray) resp.getProperties().get("KEY_ENGINE_DATA");
					if (ser != null) {
						byte[] engineData = ser.getValue();
						String rptName = ((ReportSelectPage) controller.getPage(PageType.Report)).getSelectedReportName();
						DownloadData data = new DownloadData(rptName + ".rpt", "application/clearreports.report", engineData);
						ApplicationInstance.getActive().enqueueCommand(new Download(data, true));
					}

				}
			};
			controller.sendRequest(saveRequest, l, AHCommand.ReportInfo.name(), false);
		} else if (e.getSource() == dumpLoadButton) {
			// Each dialog is a new window pane added to the default window's content, and it
			// removes itself with userClose.
			UploadDialog upDialog = new UploadDialog();
			ApplicationInstance.getActive().getDefaultWindow().getContent().add(upDialog);
		} else if (e.getSource() == saveButton) {
			commitCurrentPage();
			SaveDialog sdialog = new SaveDialog();
			ApplicationInstance.getActive().getDefaultWindow().getContent().add(sdialog);
		} else if (e.getSource() == deleteButton) {
			DeleteDialog ddialog = new DeleteDialog();
			ApplicationInstance.getActive().getDefaultWindow().getContent().add(ddialog);
		} else if (e.getSource() == infoButton) {
			ReportInfoDialog rpInfo = new ReportInfoDialog(controller, msg);
			rpInfo.setModal(true);
			ApplicationInstance.getActive().getDefaultWindow().getContent().add(rpInfo);
		} else if (fallbackListener != null) {
			fallbackListener.actionPerformed(e);
		}
	}

	/**
	 * Navigates to the current page again, so that its pending input is taken over.
	 */
	private void commitCurrentPage() {
		// Does nothing when no page is current, so a download may then send the server's existing
		// state.
		if (controller.getCurrentPage() != null) {
			controller.navigateTo(controller.getCurrentPage().getPageType());
		}
	}

	/**
	 * @param fallbackListener
	 *            the actionlistener that is informed, if this toolbar is
	 *            clicked, but does not process the event itself
	 */
	public void setFallbackListener(ActionListener fallbackListener) {
		this.fallbackListener = fallbackListener;
	}

	public HeightDetermineButton getRenderButton() {
		return renderButton;
	}

	/**
	 * Upload dialog
	 * 
	 */
	private class UploadDialog extends WindowPane implements UploadListener {

		/**
		 * Upload dialog with one UploadSelect; the upload arrives in fileUpload, or in
		 * invalidFileUpload when it is rejected.
		 */
		public UploadDialog() {
			setStyleName(AdHocStyles.windowDialog.getName());
			setTitle(msg.getMsg("loadDump.title"));
			setHeight(new Extent(145));
			setWidth(new Extent(500));
			Column content = new Column();
			content.setInsets(new Insets(10));
			content.setCellSpacing(new Extent(5));
			UploadSelect selectButton = new UploadSelect();
			selectButton.setStyleName(AdHocStyles.pageBackground.getName());
			selectButton.setHeight(new Extent(40));
			selectButton.setWidth(new Extent(99, Extent.PERCENT));
			try {
				selectButton.addUploadListener(this);
			} catch (TooManyListenersException ex) {
				//toomuch listeners
			}
			content.add(createLabel(msg.getMsg("loadDump.selectFile")));
			content.add(selectButton);
			add(content);
		}

		private Label createLabel(String string) {
			Label label = new Label(string);
			label.setStyleName(AdHocStyles.labelOnPageBG.getName());
			return label;
		}

		/**
		 * Copies the upload into memory in 16 KiB chunks and stops with an error once the running
		 * total passes 1048576 bytes. For example, 64 full chunks total exactly 1048576 and are
		 * accepted, but one more byte aborts the upload.
		 */
		public void fileUpload(UploadEvent event) {
			InputStream in = event.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream(event.getSize());
			long size = 0;
			byte[] buffer = new byte[16384];
			int n;
			try {
				while ((n = in.read(buffer)) >= 0) {
					size += n;
					if (size > 1048576L) {
						new MessageDialog(msg.getMsg("loadDump.error.title"), msg.getMsg("error.upload.tooLarge"), null, 2);
						return;
					}
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException ex) {
				new MessageDialog(msg.getMsg("loadDump.error.title"), msg.getMsg("loadDump.error.general", ex.getMessage()), ex, 2);
				try {
					event.getInputStream().close();
				} catch (IOException ex1) {
				}
				return;
			}
			// The bytes are sent as a ReportInfoVO on a ReportInfo page under the LoadDump
			// command.
			IRequest loadDump = new Request(AHCommand.LoadDump, new Page(PageType.ReportInfo, null, new ReportInfoVO(out.toByteArray(), "dump")),
					new HashMap<>());
			controller.sendRequest(loadDump, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The callback shows the result in this dialog first, then forwards the
					// response to the controller's usual listener so the panel applies the loaded
					// state.
					showResult();
					controller.getResponseListener().actionPerformed(e);
				}
			}, AHCommand.LoadDump.name(), false);

		}

		/**
		 * Replaces the dialog content with the result message and an OK button.
		 */
		private void showResult() {
			// Drops the upload controls and rebuilds the dialog; in the bottom-to-top split the
			// first child, the OK row, gets the 30-pixel bottom pane.
			removeAll();
			SplitPane doneLayout = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent(30));
			doneLayout.setStyleName(AdHocStyles.splitDefault.getName());
			Column left = new Column();
			left.setCellSpacing(new Extent(5));
			left.setInsets(new Insets(10));
			left.add(createLabel(msg.getMsg("loadDump.result")));

			Button okButton = new Button(msg.getMsg("OK"));
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					userClose();
				}
			});
			okButton.setStyleName(AdHocStyles.buttonSmall.getName());
			Row buttonRow = new Row();
			buttonRow.setCellSpacing(new Extent(5));
			ColumnLayoutData lData = new ColumnLayoutData();
			lData.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
			buttonRow.setLayoutData(lData);
			buttonRow.add(okButton);
			Column lb = new Column();
			lb.add(buttonRow);
			doneLayout.add(lb);
			doneLayout.add(left);
			add(doneLayout);
		}

		/**
		 * Only an empty upload is reported to the user; other rejected uploads are silently
		 * ignored here.
		 */
		public void invalidFileUpload(UploadEvent event) {
			if (event.getSize() == 0) {
				new MessageDialog(msg.getMsg("loadDump.error.title"), msg.getMsg(ErrorCodes.uploadEmpty.getI18nKey()), 2);
				try {
					event.getInputStream().close();
				} catch (IOException ex) {
				}
			}
		}

	}

	/**
	 * 
	 * Dialog to delete a stored report from the users data store
	 * 
	 */
	private class DeleteDialog extends WindowPane implements ActionListener {

		private Button confirmButton;

		private Button cancelButton;

		/**
		 * Builds the confirmation text from the selected report name, or "---" when the current
		 * page is not the Report page.
		 */
		public DeleteDialog() {
			setStyleName(AdHocStyles.windowDialog.getName());
			setTitle(msg.getMsg("store.save.delete.title"));
			setHeight(new Extent(140));
			setWidth(new Extent(460));

			Column content = new Column();
			content.setInsets(new Insets(5));
			content.setCellSpacing(new Extent(5));
			ColumnLayoutData cl = new ColumnLayoutData();
			cl.setAlignment(new Alignment(Alignment.LEFT, Alignment.CENTER));
			String name = "---";
			AdHocPage currentPage = controller.getCurrentPage();
			if (currentPage != null && currentPage.getPageType() == PageType.Report) {
				name = ((ReportSelectPage) currentPage).getSelectedReportName();
			}
			Label lb = new Label(msg.getMsg("store.save.delete.confirm", abbreviate(name)));
			lb.setStyleName(AdHocStyles.labelOnPageBG.getName());
			lb.setLayoutData(cl);
			content.add(lb);

			ColumnLayoutData cle = new ColumnLayoutData();
			cle.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));

			confirmButton = new Button(msg.getMsg("OK"));
			confirmButton.addActionListener(this);
			confirmButton.setStyleName(AdHocStyles.buttonSmall.getName());
			cancelButton = new Button(msg.getMsg("Cancel"));
			cancelButton.addActionListener(this);
			cancelButton.setStyleName(AdHocStyles.buttonSmall.getName());

			Column buttons = new Column();
			Row r = new Row();
			r.setCellSpacing(new Extent(5));
			r.setLayoutData(cle);
			r.add(confirmButton);
			r.add(cancelButton);
			buttons.add(r);

			Extent ex = new Extent(26);
			SplitPane spane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, ex);
			spane.add(buttons);
			spane.add(content);

			add(spane);
			// Focus starts on Cancel, so pressing Enter does not confirm the deletion right away.
			ApplicationInstance.getActive().setFocusedComponent(cancelButton);
		}

		/**
		 * Shortens names longer than 15 characters to 12 characters followed by "...".
		 */
		private String abbreviate(String string) {
			// For example, a 20-character name becomes its first 12 characters plus "...", 15
			// characters in all; null and names of up to 15 characters pass through unchanged.
			if (string == null || string.length() <= 15) {
				return string;
			}
			return string.substring(0, 12) + "...";
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == this.cancelButton) {
				userClose();
			} else if (e.getSource() == this.confirmButton) {
				// Sends RemoveSettings with the current page's type and value object, so the
				// current page is expected to be the stored report being shown.
				AdHocPage ahPage = controller.getCurrentPage();
				Page pageData = new Page(ahPage.getPageType(), ahPage.getVO(), null);
				IRequest saveReq = new Request(AHCommand.RemoveSettings, pageData, new HashMap<>());
				controller.sendRequest(saveReq, new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						IResponse resp = (IResponse) e.getSource();
						if (resp.isValidResponse()) {
							// Only a valid response closes the dialog, reloads the page and, if it
							// is the report selection page, selects the last stored report so the
							// deleted one is no longer chosen.
							userClose();
							controller.showPage(null, true);
							AdHocPage ahPage = controller.getCurrentPage();
							if (ahPage instanceof ReportSelectPage) {
                                ((ReportSelectPage) ahPage).selectLastStored();            
							}
						}

					}
				}, AHCommand.StoreSettings.name(), false);

			}
		}
	}

	/**
	 * 
	 * Dialog to save a report to the users data store
	 * 
	 */
	private class SaveDialog extends WindowPane implements ActionListener {

		private TextField nameField;

		private Button okButton;

		private Button cancelButton;

		private Button doneButton;

		private Column contentColumn;

		private Column buttonColumn;

		/**
		 * Prefills the name field with the name the current stored layout was saved under, so
		 * saving again overwrites it unless the user edits it.
		 */
		public SaveDialog() {
			setStyleName(AdHocStyles.windowDialog.getName());
			setTitle(msg.getMsg("store.saveDlg.title"));
			setHeight(new Extent(140));

			contentColumn = new Column();
			contentColumn.setInsets(new Insets(5));
			ColumnLayoutData cl = new ColumnLayoutData();
			cl.setAlignment(new Alignment(Alignment.LEFT, Alignment.CENTER));
			Label lb = new Label(msg.getMsg("store.saveDlg.request"));
			lb.setLayoutData(cl);
			lb.setStyleName(AdHocStyles.labelOnPageBG.getName());
			contentColumn.add(lb);

			ColumnLayoutData cle = new ColumnLayoutData();
			cle.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
			nameField = new TextField();
			nameField.setWidth(new Extent(99, Extent.PERCENT));
			nameField.setLayoutData(cle);
			// The text field's action event, fired when the user presses Enter, is treated the
			// same as clicking OK.
			nameField.addActionListener(this);
			nameField.setStyleName(AdHocStyles.textFieldDefault.getName());
			if (storedReportName != null) {
				nameField.setText(storedReportName);
			}

			ColumnLayoutData acle = new ColumnLayoutData();
			acle.setAlignment(new Alignment(Alignment.LEFT, Alignment.CENTER));
			okButton = new Button(msg.getMsg("OK"));
			okButton.setStyleName(AdHocStyles.buttonSmall.getName());
			okButton.addActionListener(this);
			cancelButton = new Button(msg.getMsg("Cancel"));
			cancelButton.setStyleName(AdHocStyles.buttonSmall.getName());
			cancelButton.addActionListener(this);

			buttonColumn = new Column();
			Row r = new Row();
			r.setCellSpacing(new Extent(5));
			r.setLayoutData(cle);
			r.add(okButton);
			r.add(cancelButton);
			contentColumn.add(nameField);
			buttonColumn.add(r);

			Extent ex = new Extent(26);
			SplitPane spane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, ex);
			spane.add(buttonColumn);
			spane.add(contentColumn);

			add(spane);
			ApplicationInstance.getActive().setFocusedComponent(nameField);
		}

		/**
		 * @see nextapp.echo2.app.event.ActionListener#actionPerformed(nextapp.echo2.app.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The three checks are independent ifs, but each compares against a different source,
			// so at most one branch runs per event.
			if (e.getSource() == this.cancelButton) {
				userClose();
			}

			if (e.getSource() == this.okButton || e.getSource() == this.nameField) {
				// The store name travels as the KEY_STORE_NAME request property; on a valid
				// response the dialog switches to its success view and the controller's
				// last-update marker is reset.
				IRequest saveReq = new Request(AHCommand.StoreSettings, null, new HashMap<>());
				saveReq.getProperties().put("KEY_STORE_NAME", new XMLSerializableString(nameField.getText()));
				controller.sendRequest(saveReq, new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						IResponse resp = (IResponse) e.getSource();
						if (resp.isValidResponse()) {
							showSuccess();
							controller.resetLastUpdate();
						}

					}
				}, AHCommand.StoreSettings.name(), false);
			}

			if (e.getSource() == this.doneButton) {
				// When closing after a successful save, the Report page is shown again so the
				// newly stored entry appears; on other pages the dialog simply closes.
				if (controller.getCurrentPage().getPageType() == PageType.Report) {
					controller.showPage(null, true);
				}
				userClose();
			}

		}

		/**
		 * Replaces the dialog content with the success message and an OK button.
		 */
		private void showSuccess() {
			// Replaces both columns in place, so the split layout stays; the new done button is
			// handled by the same actionPerformed.
			contentColumn.removeAll();
			buttonColumn.removeAll();
			ColumnLayoutData cl = new ColumnLayoutData();
			cl.setAlignment(new Alignment(Alignment.CENTER, Alignment.CENTER));
			Label l = new Label(msg.getMsg("store.saveDlg.success"));
			l.setLayoutData(cl);
			contentColumn.add(l);
			doneButton = new Button(msg.getMsg("OK"));
			doneButton.addActionListener(this);
			Row r = new Row();
			r.add(doneButton);
			r.setLayoutData(cl);
			buttonColumn.add(r);
			ApplicationInstance.getActive().setFocusedComponent(doneButton);
		}

	}

	/**
	 * @param layoutID
	 *            the id of the current layout
	 * @param type
	 *            the layout type
	 */
	public void onLayoutChanged(int layoutID, int type) {
		// For a STORED layout, remembers its report name and id. For any other layout the name is
		// cleared only when the id differs: after storing id 5 as "Sales", a non-stored change
		// with id 5 keeps "Sales", while id 7 clears it.
		if (AHConstants.LayoutType.getType(type) == AHConstants.LayoutType.STORED) {
			storedReportName = ((ReportSelectPage) controller.getPage(PageType.Report)).getSelectedReportName();
			storedLayoutType = layoutID;
		} else {
			if (storedLayoutType != layoutID) {
				storedReportName = null;
			}
		}

	}

	/**
	 * Provides data for Downloads to clients.
	 */
	private class DownloadData implements DownloadProvider {

		/**
		 * Serves a byte array held in memory as a download under the given file name and content
		 * type.
		 */
		private final String fileName;

		private final String contentType;

		private final byte[] data;

		public DownloadData(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}

		/**
		 * @see DownloadProvider#getContentType()
		 */
		public String getContentType() {
			return contentType;
		}

		/**
		 * @see DownloadProvider#getFileName()
		 */
		public String getFileName() {
			return fileName;
		}

		/**
		 * @see DownloadProvider#getSize()
		 */
		public int getSize() {
			// The reported size is the full array length, matching what writeFile writes in one
			// call.
			return data.length;
		}

		/**
		 * @see DownloadProvider#writeFile(OutputStream)
		 */
		public void writeFile(OutputStream out) throws IOException {
			out.write(data);
		}
	}

}
